/*
 * Posts the per-day step counts from a StepCountResult as the "steps" parameter of an authorized
 * request, and passes the response to the callback.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 端末の歩数の送信（walk/stepsCount）。応答は StepCountVO。
 */
public class StepCountRequest extends BaseApiRepository {

    public void upload(StepCountResult result, ResponseCallback<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("steps", result.getStepData());
        requestAuthorized(ApiEndpoints.getStepsCountUrl(), HttpRequest.HttpMethod.POST, null, params, null, callback);
    }
}
