/*
 * Loads the image of a receipt already submitted: an authorized GET sends the receipt id as
 * "userReceiptId", and requestBitmapAuthorized hands the result to the callback as a Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * 応募済みレシートの画像（receipt_info/image）。
 */
public class ReceiptApiClient extends BaseApiRepository {

    public void getSentImage(String userReceiptId, ResponseCallback<Bitmap> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userReceiptId", userReceiptId);
        requestBitmapAuthorized(ApiEndpoints.getReceiptImageUrl(), HttpRequest.HttpMethod.GET, null, params, callback);
    }
}
