/*
 * Turns the digital tickets read from the card into one backend request, and its reply into
 * TicketInfo objects. fetchTickets joins the serials, sends a GET through the inherited
 * requestWithKey, and maps each entry of the reply's list with toTicketInfo. Errors and
 * maintenance both end in Callback.onFailure. Companion.fetch builds a fresh fetcher per call, so
 * no request state is shared between calls.
 */
package unnamed;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.cocacoladigitalticket.CCDTicket;

/**
 * Asks the backend (wapi/getUserTicket) for the details of the digital tickets read from the
 * card. The serials go as one "#"-joined parameter; each entry of "tickets" becomes a TicketInfo.
 */
public final class TicketFetcher extends ApiClient {
    public static final Companion Companion = new Companion();

    public interface Callback {
        void onFailure(int statusCode, int errorCode, @Nullable AsyncRequestTask task);

        void onSuccess(@NonNull ArrayList<TicketInfo> tickets);
    }

    public void fetchTickets(List<CCDTicket> tickets, final Callback callback) {
        // Each serial is followed by "#", so serials 11 and 22 give "11#22#".
        StringBuilder serials = new StringBuilder();
        for (CCDTicket ticket : tickets) {
            serials.append(ticket.getTicketSerial());
            serials.append("#");
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ticketSerials", serials.toString());
        requestWithKey(ApiEndpoints.getUserTicketUrl(), HttpRequest.HttpMethod.GET, params, "tickets", new ApiCallback4<ApiResponse>() {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                ArrayList<TicketInfo> list = new ArrayList<>();
                // A reply with no list still succeeds, with an empty list.
                if (response.getList() != null) {
                    for (Map<String, String> entry : response.getList()) {
                        list.add(toTicketInfo(entry));
                    }
                }
                callback.onSuccess(list);
            }

            @Override
            public void onError(int statusCode, int errorCode, AsyncRequestTask task) {
                callback.onFailure(statusCode, errorCode, task);
            }

            @Override
            public void onMaintenance(jp.co.galrevik.vmapp.api.model.MaintenanceType maintenanceType) {
                // Maintenance is reported as a failure with status 503, error code -1 and no task,
                // so callers must accept a null task.
                callback.onFailure(503, -1, null);
            }
        });
    }

    /**
     * Fields that are missing or not numbers become null rather than failing the whole entry;
     * withDetails then fills the display fields from the same map.
     */
    static TicketInfo toTicketInfo(Map<String, String> entry) {
        return new TicketInfo(entry.get("ticketImage"), entry.get("expirationDatetime"), toInteger(entry.get("type")),
                toInteger(entry.get("category")), toInteger(entry.get("presentFlg")), toLong(entry.get("ticketsId")),
                toLong(entry.get("trialTicketId")), entry.get("serial"), entry.get("name")).withDetails(entry);
    }

    /**
     * For example "16" gives 16, while null or "1.5" give null; toLong below works the same way
     * for Long values.
     */
    @Nullable
    private static Integer toInteger(@Nullable String value) {
        try {
            return value == null ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    private static Long toLong(@Nullable String value) {
        try {
            return value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The activity is the screen that asked; the answer goes to the callback whether or not it
         * is still shown.
         */
        public void fetch(List<CCDTicket> tickets, @Nullable Activity activity, Callback callback) {
            new TicketFetcher().fetchTickets(tickets, callback);
        }
    }
}
