/*
 * Sends an authorized GET to the same user info URL that UserApi.getUserInfo uses, with no body,
 * parameters or keys.
 */
package unnamed;

/**
 * ウォレット利用者情報（user/info）。
 */
public class UserDataApiClient extends BaseApiRepository {

    public void fetchUserData(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getUserInfoUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback);
    }
}
