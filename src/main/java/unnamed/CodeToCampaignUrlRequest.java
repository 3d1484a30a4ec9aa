/*
 * Requests the campaign URL for a scanned code. code and requestId go as GET parameters to the
 * codeCampaign URL endpoint through requestAuthorized, and the reply reaches the callback.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 読み取ったコードに対応するキャンペーンページのURL（codeCampaign/url）。
 */
public class CodeToCampaignUrlRequest extends BaseApiRepository {

    public void send(String code, String requestId, ResponseCallback<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("requestId", requestId);
        requestAuthorized(ApiEndpoints.getCodeCampaignUrl(), HttpRequest.HttpMethod.GET, null, params, null, callback);
    }
}
