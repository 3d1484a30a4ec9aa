/*
 * Receives the reply to the points-by-purchase request sent by
 * ProductInfoFetcher.fetchPointsByPurchase and reports to its PointsListener. The body is parsed
 * with Gson into PointsByPurchaseInfo, and the point list is forwarded only when its result is 0.
 * Transport errors call onFailure, and wallet maintenance is kept from the base handler.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.wallet.PointsByPurchaseInfo;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import org.json.JSONException;

public final class PointsByPurchaseCallback extends BaseActivityTask {
    private final ProductInfoFetcher.PointsListener listener;

    public PointsByPurchaseCallback(BaseActivity activity, ProductInfoFetcher.PointsListener listener) {
        super(activity, activity);
        this.listener = listener;
    }

    @Override
    public void onError(int state, HttpAsyncTask task) {
        Logger2.info("API通信中エラーが発生しました。");
        listener.onFailure();
    }

    @Override
    public void onMaintenance(MaintenanceType type) {
        // Every maintenance type except WALLET goes to the base handling.
        if (type != MaintenanceType.WALLET) {
            super.onMaintenance(type);
        }
    }

    @Override
    public void onResponse(int state, ApiResponse response) {
        try {
            // Keeps JSONException catchable; the parser does not declare it
            if (false) {
                throw (JSONException) null;
            }
            PointsByPurchaseInfo pointsByPurchaseInfo = new Gson().fromJson(
                    response.getBody(), PointsByPurchaseInfo.class);

            // Any other result value, like a parse failure, ends without calling either listener
            // method.
            if (pointsByPurchaseInfo.getResult() == 0) {
                listener.onSuccess(pointsByPurchaseInfo.getProductPointlist());
            }
        } catch (JSONException | JsonParseException e) {
            Logger2.error("Error: failed to parse JSON " + e);
        }
    }
}
