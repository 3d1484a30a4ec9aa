/*
 * Loads the vending-machine charge settings on each call to fetchChargeSettings:
 * VmChargeSettingsApi sends the request, and the callback writes the response body into VmApp, all
 * through the one shared INSTANCE.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 自販機チャージの設定を取得して VmApp に保存する（VmApp.getChargeSettings で読む）。
 */
public final class ChargeSettingsManager {

    private static final ChargeSettingsManager INSTANCE = new ChargeSettingsManager();

    public static ChargeSettingsManager getInstance() {
        return INSTANCE;
    }

    public void fetchChargeSettings() {
        new VmChargeSettingsApi().fetchVmChargeSettings(null, new ApiCallbacks() {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                VmApp.getInstance().setChargeSettingsJson(response.getBody());
            }
        });
    }
}
