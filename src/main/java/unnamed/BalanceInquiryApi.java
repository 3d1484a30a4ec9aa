/*
 * Requests the wallet balance with an authorized GET carrying the inquiryType parameter.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * ウォレット残高照会のAPI。
 */
public class BalanceInquiryApi extends BaseApiRepository {

    /**
     * 照会種別：残高とポイントを合わせて照会する。
     */
    public static final String INQUIRY_TYPE = "1";

    /**
     * Uses INQUIRY_TYPE, so the balance and points are queried together.
     */
    public void request(ResponseCallback<ApiResponse> callback) {
        request(INQUIRY_TYPE, callback);
    }

    public void request(String inquiryType, ResponseCallback<ApiResponse> callback) {
        // A new map is built for each call.
        Map<String, Object> params = new HashMap<>();
        params.put("inquiryType", inquiryType);
        requestAuthorized(ApiEndpoints.getBalanceInquiryUrl(), HttpRequest.HttpMethod.GET, null, params, null, callback);
    }
}
