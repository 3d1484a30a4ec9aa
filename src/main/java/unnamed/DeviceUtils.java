/*
 * Reads three device settings through the application context held by VmApp. The location and
 * Bluetooth checks answer false instead of failing when their system service is missing.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 端末の設定の状態（位置情報、Bluetooth、データセーバー）。
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** 位置情報サービスがオンか。 */
    public static boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) VmApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }

    /** Bluetooth がオンか。 */
    public static boolean isBluetoothEnabled() {
        BluetoothManager manager = (BluetoothManager) VmApp.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // getAdapter gives null on a device without Bluetooth, and that case counts as off.
        return adapter != null && adapter.isEnabled();
    }

    /** データセーバーでこのアプリのバックグラウンド通信が制限されているか。 */
    public static boolean isDataSaverEnabled() {
        // VmApp reports whether background data is allowed; data saver counts as on when it is
        // not.
        return !VmApp.isBackgroundDataAllowed(VmApp.getAppContext());
    }
}
