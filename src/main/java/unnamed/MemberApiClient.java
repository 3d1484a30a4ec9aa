/*
 * Sends the new PIN as the single parameter "pinCode" in an authorized POST to the user-info
 * update endpoint, with the outcome passed to the given callback.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 会員情報の変更（旧API）。
 */
public class MemberApiClient extends ApiClient {

    /**
     * アプリのPINコードを変更する。
     */
    public void changePin(String pinCode, ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("pinCode", pinCode);
        requestAuthorized(ApiEndpoints.getUpdateUserInfoUrl(), HttpRequest.HttpMethod.POST, params, null, callback);
    }
}
