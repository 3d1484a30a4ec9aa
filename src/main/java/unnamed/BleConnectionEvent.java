package unnamed;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacolasdk.CCError;

/**
 * Result of a digital ticket read from the card: the SDK's tickets with the read error (Request),
 * and the ticket details the backend returned for them (Response).
 */
public interface BleConnectionEvent {
    void onResult(Request request, Response response);

    final class Request {
        public final List<CCDTicket> tickets;
        @Nullable
        public final CCError error;

        public Request(List<CCDTicket> tickets, @Nullable CCError error) {
            this.tickets = tickets;
            this.error = error;
        }

        public List<CCDTicket> getTickets() {
            return tickets;
        }

        @Nullable
        public CCError getError() {
            return error;
        }
    }

    final class Response {
        public final ArrayList<TicketInfo> items;

        public Response(ArrayList<TicketInfo> items) {
            this.items = items;
        }

        public ArrayList<TicketInfo> getItems() {
            return items;
        }

        public ArrayList<TicketInfo> getTickets() {
            return items;
        }
    }
}
