/*
 * Reads and writes the daily step goal at one endpoint. fetchTargets sends a GET with target in
 * the array argument, and setTarget sends a POST whose only parameter is targetSteps.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 1日の目標歩数（walk/target）。
 */
public class WalkGoalApi extends BaseApiRepository {

    /**
     * 選べる目標歩数の一覧。
     */
    public void fetchTargets(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getWalkTargetUrl(), HttpRequest.HttpMethod.GET, null, null, new String[]{"target"}, callback);
    }

    public void setTarget(long targetSteps, ResponseCallback<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("targetSteps", targetSteps);
        requestAuthorized(ApiEndpoints.getWalkTargetUrl(), HttpRequest.HttpMethod.POST, null, params, null, callback);
    }
}
