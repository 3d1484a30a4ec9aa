package jp.co.galrevik.cocacolasdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.UUID;

/**
 * Runs one merged scan for CCVMBLEScanManager. Start failures are reported through the scan
 * callback's onScanFailed, not thrown.
 */
interface ICCVMBLEExecScanner {

    /**
     * Scan mode of the last started scan.
     */
    int getScanningScanMode();

    boolean isScanning();

    /**
     * Starts the scan, or restarts it when the mode or the UUID filter changed.
     */
    void startScan(Context context, BluetoothAdapter adapter, int scanMode, @Nullable List<UUID> uuids);

    void stopScan(BluetoothAdapter adapter);
}
