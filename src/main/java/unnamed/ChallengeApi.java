/*
 * Sends three authorized GET requests for solo challenges, one each for the limited challenges,
 * the campaigns and the challenge status, and hands each response to the caller's callback.
 */
package unnamed;

/**
 * ひとりで挑戦するチャレンジのAPI。
 */
public class ChallengeApi extends BaseApiRepository {

    public void requestLimitedChallenges(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getSoloChallengeLimitedUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback);
    }

    public void requestCampaign(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getSoloCampaignsUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback);
    }

    public void requestChallengeStatus(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getSoloStatusUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback);
    }
}
