package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.vmapp.api.model.DrinkTicketVo;

/**
 * Turns the digital tickets read from the card into the wallet's drink ticket list: the backend
 * (wapi/getUserTicket) describes each ticket, and the answer reaches the callback as a response
 * whose body is a DrinkTicketVo ({"ticket":[{"ticketSerial","expirationDatetime"}]}).
 */
public final class DrinkTicketProcessor {

    public void process(@NonNull List<CCDTicket> tickets, @NonNull final ApiCallback callback) {
        new TicketFetcher().fetchTickets(tickets, new TicketFetcher.Callback() {
            @Override
            public void onFailure(int statusCode, int errorCode, @Nullable AsyncRequestTask task) {
                callback.onError(statusCode, errorCode, task);
            }

            @Override
            public void onSuccess(@NonNull ArrayList<TicketInfo> infos) {
                List<DrinkTicketVo.Ticket> list = new ArrayList<>();
                for (TicketInfo info : infos) {
                    list.add(new DrinkTicketVo.Ticket(info.ticketsId, info.expirationDatetime));
                }
                ApiResponse response = new ApiResponse();
                response.setBody(new Gson().toJson(new DrinkTicketVo(list)));
                callback.onResponse(200, response);
            }
        });
    }
}
