package unnamed;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

/**
 * レシート応募：撮影画像の送信（receipt/apply）。
 * The image goes as Base64 in the JSON body, with the X-Vm-CheckToken header built from the path.
 */
public class ReceiptSendRequest extends BaseApiRepository {

    public void send(byte[] imageBytes, String accessToken, ResponseCallback<ApiResponse> callback) {
        Map<String, Object> headers = new HashMap<>();
        headers.put("accessToken", accessToken);
        Map<String, Object> params = new HashMap<>();
        params.put("receiptImage", imageBytes == null ? null : Base64.encodeToString(imageBytes, Base64.NO_WRAP));
        requestAuthorizedWithSuffix(ApiEndpoints.getReceiptApplyUrl(), HttpRequest.HttpMethod.POST, headers, params,
                null, callback, "receipt/apply");
    }
}
