package jp.co.galrevik.cocacolasdk.ble;

import android.bluetooth.BluetoothDevice;

/**
 * The timestamp is wall-clock milliseconds taken when the result is forwarded, not a time from the
 * scan itself.
 */
interface CCVMBLELeScanCallback {
    /**
     * Scan error notification.
     * @param errorCode Scan error code<br>
     */
    void onScanFailed(int errorCode);

    /**
     * Scan results notification.<br>
     * @param device Discovered peripheral.
     * @param rssi Rssi
     * @param scanRecord Advertisement data.
     * @param timestamp　result discovered time in milliseconds
     */
    void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord,long timestamp);

}
