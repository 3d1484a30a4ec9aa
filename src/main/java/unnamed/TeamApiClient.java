/*
 * Sends team challenge requests through the authorized request path of BaseApiRepository. Each
 * method picks one ApiEndpoints URL and HTTP method and puts at most one parameter into a fresh
 * map. That map goes in the fourth argument of requestAuthorized for POST and GET alike, and the
 * response goes to the caller's callback.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.HttpRequest.HttpMethod;

public class TeamApiClient extends BaseApiRepository {

    /**
     * Posts the encrypted member id to the change-leader URL. A null id is still put in the map,
     * because HashMap accepts null values.
     */
    public void addMemberByEncryptedId(String encryptedMemberId, ResponseCallback<ApiResponse> callback) {
        final Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("encryptedMemberId", encryptedMemberId);
        requestAuthorized(ApiEndpoints.getChallengeTeamChangeLeaderUrl(), HttpMethod.POST, null, bodyParams, null, callback);
    }

    public void createTeam(String teamName, ResponseCallback<ApiResponse> callback) {
        final Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("teamName", teamName);
        requestAuthorized(ApiEndpoints.getChallengeTeamCreateUrl(), HttpMethod.POST, null, bodyParams, null, callback);
    }

    /**
     * The role is boxed into an Integer and posted to the exit URL.
     */
    public void setMemberRole(int role, ResponseCallback<ApiResponse> callback) {
        final Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("role", role);
        requestAuthorized(ApiEndpoints.getChallengeTeamExitUrl(), HttpMethod.POST, null, bodyParams, null, callback);
    }

    /**
     * GET calls without parameters pass null instead of an empty map.
     */
    public void fetchOverview(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getChallengeTeamBingoUrl(), HttpMethod.GET, null, null, null, callback);
    }

    public void fetchProfile(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getChallengeTeamHistoryUrl(), HttpMethod.GET, null, null, null, callback);
    }

    public void fetchTeamDetail(String teamId, ResponseCallback<ApiResponse> callback) {
        final Map<String, Object> queryParams = new HashMap<>();
        // A null or empty teamId is left out, so the request is sent with an empty map rather than
        // null, unlike the parameterless GETs above.
        if (!TextUtils.isEmpty(teamId)) {
            queryParams.put("teamId", teamId);
        }

        requestAuthorized(ApiEndpoints.getChallengeTeamInfoUrl(), HttpMethod.GET, null, queryParams, null, callback);
    }

    public void fetchStatus(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getChallengeTeamInviteCodeUrl(), HttpMethod.GET, null, null, null, callback);
    }

    public void fetchHistory(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getChallengeTeamNoticesUrl(), HttpMethod.GET, null, null, null, callback);
    }

    public void fetchByMonth(String targetMonth, ResponseCallback<ApiResponse> callback) {
        final Map<String, Object> queryParams = new HashMap<>();
        // targetMonth follows the same rule. For example, an empty string yields an empty query
        // map, and the ranking URL is requested without it.
        if (!TextUtils.isEmpty(targetMonth)) {
            queryParams.put("targetMonth", targetMonth);
        }

        requestAuthorized(ApiEndpoints.getChallengeTeamRankingUrl(), HttpMethod.GET, null, queryParams, null, callback);
    }

    /**
     * POST bodies are always built, even from a null or empty teamId, unlike the GET filters.
     */
    public void joinTeam(String teamId, ResponseCallback<ApiResponse> callback) {
        final Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("teamId", teamId);
        requestAuthorized(ApiEndpoints.getChallengeTeamJoinUrl(), HttpMethod.POST, null, bodyParams, null, callback);
    }

    public void removeMember(String encryptedMemberId, ResponseCallback<ApiResponse> callback) {
        final Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("encryptedMemberId", encryptedMemberId);
        requestAuthorized(ApiEndpoints.getChallengeTeamRemoveUrl(), HttpMethod.POST, null, bodyParams, null, callback);
    }

    public void updateTeamName(String teamName, ResponseCallback<ApiResponse> callback) {
        final Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("teamName", teamName);
        requestAuthorized(ApiEndpoints.getChallengeTeamUpdateUrl(), HttpMethod.POST, null, bodyParams, null, callback);
    }


}
