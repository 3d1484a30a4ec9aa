/*
 * Handles the reply to the device and product info upload sent by ProductInfoFetcher.fetchVmInfo
 * by logging success or failure only; maintenance notices reach the base handling only for
 * MaintenanceType.ALL.
 */
package unnamed;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.ui.BaseActivity;

public final class VmInfoCallback extends BaseActivityTask {
    public VmInfoCallback(BaseActivity activity) {
        super(activity, activity);
    }

    @Override
    public void onResponse(int state, ApiResponse response) {
        Logger2.debug("Success vmInfo API");
    }

    @Override
    public void onError(int state, HttpAsyncTask task) {
        Logger2.info("False vmInfo API");
    }

    @Override
    public void onMaintenance(MaintenanceType type) {
        if (MaintenanceType.ALL == type) {
            super.onMaintenance(type);
        }
    }
}
