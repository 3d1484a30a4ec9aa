/*
 * Wraps the personal-data listener for the request sent by WalletInfoCache.getPersonalInfo. A
 * response is saved as the personal cache and then forwarded. Errors and maintenance notices pass
 * straight through and are not cached.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;

import kotlin.Pair;

public final class BingoNoticeCallback extends BaseActivityTask {
    public final BaseActivityTask callback;
    public final WalletInfoCache walletInfoCache;

    public BingoNoticeCallback(Activity activity, PayListener payListener, WalletInfoCache cache, BaseActivityTask callback) {
        super(activity, payListener);
        this.walletInfoCache = cache;
        this.callback = callback;
    }

    @Override
    public void onError(int statusCode, HttpAsyncTask asyncRequestTask) {
        this.callback.onError(statusCode, asyncRequestTask);
    }

    @Override
    public void onMaintenance(MaintenanceType maintenanceType) {
        this.callback.onMaintenance(maintenanceType);
    }

    @Override
    public void onResponse(int statusCode, ApiResponse apiResponse) {
        Intrinsics.checkNotNullParameter(apiResponse, "response");
        Logger2.debug("bingoNotice.onResponse");
        // The response is stored before the listener is told, so the listener already finds it
        // cached. Only onResponse stores, so a failed request leaves the cache empty and the next
        // getPersonalInfo call sends a request again.
        this.walletInfoCache.setPersonalCache(new Pair<>(statusCode, apiResponse));
        this.callback.onResponse(statusCode, apiResponse);
    }
}
