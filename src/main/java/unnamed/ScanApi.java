/*
 * Posts target checks and survey answers as authorized requests whose parameters carry the target
 * name, plus the answer code for the survey.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * カメラで読み取った対象（マーク）のAPI。応答の result で結果を返す。
 */
public class ScanApi extends BaseApiRepository {

    /**
     * 対象のポイントが今日獲得できるかを確認する。
     */
    public void checkTarget(String targetName, ResponseCallback<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("targetName", targetName);
        // The map is the fourth argument; the header slot and the final slot stay null, as in
        // sendResult.
        requestAuthorized(ApiEndpoints.getScanTargetCheckUrl(), HttpRequest.HttpMethod.POST, null, params, null, callback);
    }

    /**
     * 読み取り後のアンケートの回答を送る。
     */
    public void sendResult(String targetName, int result, ResponseCallback<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("targetName", targetName);
        // The int answer code is boxed into the map next to the target name.
        params.put("result", result);
        requestAuthorized(ApiEndpoints.getScanSurveyUrl(), HttpRequest.HttpMethod.POST, null, params, null, callback);
    }
}
