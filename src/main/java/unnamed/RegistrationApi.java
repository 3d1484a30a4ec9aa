/*
 * Sends registration and login requests through the inherited requestAuthorized, each as a POST
 * with a parameter map. Every method builds a fresh map, puts the values it received unchanged and
 * passes the callback on, so replies arrive only through that callback.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.SnsType;

/**
 * 会員登録・連携のAPI（旧API）。
 */
public class RegistrationApi extends ApiClient {

    /**
     * 端末の会員登録（wapi/createUser）。応答で appId, pinCode, accessToken などを受け取る。
     */
    public void register(int loginType, String birthday, String registrationId, ApiCallback4<ApiResponse> callback) {
        // No value is checked here; a null birthday or registration ID goes into the map like any
        // other value.
        Map<String, Object> params = new HashMap<>();
        params.put("loginType", loginType);
        params.put("birthday", birthday);
        params.put("registrationId", registrationId);
        requestAuthorized(ApiEndpoints.getCreateUserUrl(), HttpRequest.HttpMethod.POST, params, null, callback);
    }

    /**
     * 接続確認番号の変更。応答で新しい pinCode と vmConnectionId を受け取る。
     */
    public void changeVmConnectionId(String vmConnectionId, ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("vmConnectionId", vmConnectionId);
        // Uses the user-info update endpoint with only the new ID, so no other user field is sent.
        requestAuthorized(ApiEndpoints.getUpdateUserInfoUrl(), HttpRequest.HttpMethod.POST, params, null, callback);
    }

    /**
     * LINEアカウントでのログイン（user/login、連携種別 2 = LINE の ID で）。
     */
    public void lineLogin(String lineMid, String displayName, String pictureUrl, String birthday, ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        // The login type comes from the SnsType constant rather than a literal number, and the
        // LINE user ID is sent as thirdPartyId.
        params.put("thirdPartyType", SnsType.LINE.getSnsTypeValue());
        params.put("thirdPartyId", lineMid);
        params.put("displayName", displayName);
        params.put("pictureUrl", pictureUrl);
        params.put("birthday", birthday);
        requestAuthorized(ApiEndpoints.getUserLoginUrl(), HttpRequest.HttpMethod.POST, params, null, callback);
    }
}
