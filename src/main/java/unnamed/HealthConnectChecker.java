package unnamed;

import android.content.Context;

import androidx.health.connect.client.HealthConnectClient;

/**
 * ヘルスコネクトが利用できるかを判定する。
 */
public final class HealthConnectChecker {

    public static final HealthConnectChecker INSTANCE = new HealthConnectChecker();

    private HealthConnectChecker() {
    }

    /**
     * True only when the Health Connect provider is installed and up to date on this device.
     */
    public boolean isAvailable(Context context) {
        return HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE;
    }
}
