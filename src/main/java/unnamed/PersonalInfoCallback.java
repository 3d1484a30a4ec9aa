/*
 * Passes each result of the location-based personal-info request to the wrapped listener, adding
 * null checks and a debug log. Unlike BingoNoticeCallback it stores nothing, so location lookups
 * never fill or read WalletInfoCache's personal cache.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;

public final class PersonalInfoCallback extends BaseActivityTask {
    public final BaseActivityTask callback;

    public PersonalInfoCallback(Activity activity, PayListener payListener, BaseActivityTask baseActivityTask) {
        super(activity, payListener);
        this.callback = baseActivityTask;
    }

    @Override
    public void onError(int statusCode, HttpAsyncTask asyncRequestTask) {
        Intrinsics.checkNotNullParameter(asyncRequestTask, "asyncRequestTask");
        this.callback.onError(statusCode, asyncRequestTask);
    }

    @Override
    public void onMaintenance(MaintenanceType maintenanceType) {
        Intrinsics.checkNotNullParameter(maintenanceType, "maintenanceType");
        this.callback.onMaintenance(maintenanceType);
    }

    @Override
    public void onResponse(int statusCode, ApiResponse apiResponse) {
        Intrinsics.checkNotNullParameter(apiResponse, "response");
        Logger2.debug("personalInfo.onResponse.");
        // The status code is forwarded untouched, so the listener must judge success itself.
        this.callback.onResponse(statusCode, apiResponse);
    }
}
