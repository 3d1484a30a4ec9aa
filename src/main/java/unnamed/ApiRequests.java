/*
 * Sends three authorized requests through requestAuthorized, each passing the caller's callback,
 * which receives the ApiResponse.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ApiRequests extends BaseApiRepository {
    /**
     * Only getDialogs passes this as the fifth argument of requestAuthorized; the other two
     * requests pass null there.
     */
    public static final String[] DIALOG_TYPES = new String[]{
            "dialogs"
    };

    public void joinWithInvitation(String inviteCode, String partnerToken,
                                   ResponseCallback<ApiResponse> callback) {
        HashMap<String, Object> headers = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        // The invitation code and the partner token are sent as request parameters under the keys
        // invitationCode and symbol.
        params.put("invitationCode", inviteCode);
        params.put("symbol", partnerToken);

        requestAuthorized(ApiEndpoints.getInvitationBonusUrl(),
                HttpRequest.HttpMethod.POST, headers, params, null, callback);
    }

    public void postForm(ResponseCallback<ApiResponse> callback, Map<String, Object> map) {
        // The caller's map is sent as the parameters as given, with null headers.
        requestAuthorized(ApiEndpoints.getCompensateStampUrl(),
                HttpRequest.HttpMethod.POST, null, map, null, callback);
    }

    public void getDialogs(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getStampDialogUrl(),
                HttpRequest.HttpMethod.GET, new HashMap<String, Object>(),
                new HashMap<String, Object>(), DIALOG_TYPES, callback);
    }
}
