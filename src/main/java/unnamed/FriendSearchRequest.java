/*
 * Wraps each ticket present endpoint in one method that builds a parameter map and passes it, with
 * the URL and HTTP method, to an ApiClient request helper. Sender calls carry a location or the
 * chosen vmConnectionId, and receiver checks carry the one-time token that VmApp holds. The two
 * cancel calls share one URL.
 */
package unnamed;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * チケットプレゼント（友だち検索・受け渡し）のAPI。
 * The receiver's side follows the one-time token that its first search by location returned and
 * VmApp keeps.
 */
public class FriendSearchRequest extends ApiClient {

    /**
     * 送り手：位置情報で近くの受け手を探す。
     */
    public void search(Location location, ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        // A null location stores a null latlng value in the map rather than leaving the key out.
        params.put("latlng", toLatLng(location));
        // Only this call and fetchMessages use requestWithKey, each naming a response key
        // (results, messages). The others use requestAuthorized with null in that slot.
        requestWithKey(ApiEndpoints.getTicketReceiptListUrl(), HttpRequest.HttpMethod.POST, params, "results", callback);
    }

    /**
     * 受け手：位置情報を送って送り手を待つ。
     */
    public void searchByLocation(Location location, ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("latlng", toLatLng(location));
        requestAuthorized(ApiEndpoints.getTicketSendLocationUrl(), HttpRequest.HttpMethod.POST, params, null, callback);
    }

    /**
     * 受け手：送り手とつながったかを確認する。
     */
    public void search(ApiCallback4<ApiResponse> callback) {
        // The token is read from VmApp on every call rather than kept here, so whichever token
        // VmApp holds at that moment is sent.
        requestAuthorized(ApiEndpoints.getTicketCheckMatchingUrl(), HttpRequest.HttpMethod.POST, oneTimeTokenParams(), null, callback);
    }

    /**
     * 送り手：選んだ受け手とチケットをつなぐ。
     */
    public void connectFriend(String ticketsId, String vmConnectionId, ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("ticketsId", ticketsId);
        params.put("vmConnectionId", vmConnectionId);
        requestAuthorized(ApiEndpoints.getTicketSelectReceiptUrl(), HttpRequest.HttpMethod.POST, params, null, callback);
    }

    public void fetchMessages(ApiCallback4<ApiResponse> callback) {
        requestWithKey(ApiEndpoints.getTicketMessageUrl(), HttpRequest.HttpMethod.GET, null, "messages", callback);
    }

    public void sendPresent(String messageId, String vmConnectionId, ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("messageId", messageId);
        params.put("vmConnectionId", vmConnectionId);
        requestAuthorized(ApiEndpoints.getTicketSendUrl(), HttpRequest.HttpMethod.POST, params, null, callback);
    }

    /**
     * 受け手：受け取りを確認する。
     */
    public void checkReceipt(ApiCallback4<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getTicketCheckReceiptUrl(), HttpRequest.HttpMethod.POST, oneTimeTokenParams(), null, callback);
    }

    /**
     * 送り手：つないだ受け手との接続を取り消す。結果は待たない。
     */
    public void cancelConnection(String vmConnectionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("vmConnectionId", vmConnectionId);
        // A new ApiCallbacks instance takes the response, so the caller receives neither a result
        // nor an error.
        requestAuthorized(ApiEndpoints.getTicketCancelUrl(), HttpRequest.HttpMethod.POST, params, null, new ApiCallbacks());
    }

    /**
     * 受け手：待ち受けをやめる。結果は待たない。
     */
    public void release(String oneTimeToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("oneTimeToken", oneTimeToken);
        // Same URL as cancelConnection, but the body carries oneTimeToken instead of
        // vmConnectionId.
        requestAuthorized(ApiEndpoints.getTicketCancelUrl(), HttpRequest.HttpMethod.POST, params, null, new ApiCallbacks());
    }

    private static Map<String, Object> oneTimeTokenParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("oneTimeToken", VmApp.getInstance().getOneTimeToken());
        return params;
    }

    /**
     * "lat,lng" の形式。位置がない場合は null（送らない）。
     */
    public static String toLatLng(Location location) {
        // String concatenation of the two doubles, so latitude 35.5 and longitude 139.25 give
        // "35.5,139.25".
        return location == null ? null : location.getLatitude() + "," + location.getLongitude();
    }
}
