/*
 * getUserInfo and releaseThirdParty go through requestAuthorized. revertUserInfo instead posts
 * appId, pinCode, osType and registrationId through legacyClient.requestWithEntryKey. legacyClient
 * is an anonymous ApiClient subclass, created once for each UserApi instance.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * ユーザー情報のAPI。引き継ぎ（revertUserInfo）だけは旧API。
 */
public class UserApi extends BaseApiRepository {

    public final ApiClient legacyClient = new ApiClient() {
    };

    public void getUserInfo(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getUserInfoUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback);
    }

    /**
     * 外部アカウント（LINE・Apple など）との連携を解除する。
     */
    public void releaseThirdParty(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getThirdPartyUnlinkUrl(), HttpRequest.HttpMethod.POST, null, null, null, callback);
    }

    /**
     * 機種変更：アプリIDとPINで元のユーザー情報を復元する。アクセストークンは送らない。
     */
    public void revertUserInfo(String appId, String pinCode, int osType, String registrationId, ApiCallback4<ApiResponse> callback) {
        // Null arguments are put into the map as they are, since HashMap accepts null values.
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("pinCode", pinCode);
        params.put("osType", osType);
        params.put("registrationId", registrationId);
        legacyClient.requestWithEntryKey(ApiEndpoints.getRevertUserInfoUrl(), HttpRequest.HttpMethod.POST, params, null, callback);
    }
}
