/*
 * Runs a BLE scan through BluetoothAdapter's startLeScan and stopLeScan, and passes each found
 * device to the given CCVMBLELeScanCallback with a wall-clock timestamp. The mStated flag turns a
 * second startScan during a running scan into a no-op, and stopScan acts only after a successful
 * start. The same adapter callback object is used for both calls, so stopLeScan can match the scan
 * that is running.
 */
package jp.co.galrevik.cocacolasdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;
import java.util.UUID;

class CCVMBLELeScanJellybeanMR2 implements  ICCVMBLELeScan {

    private CCVMBLELeScanCallback mCallback;
    private boolean mStated;

    public CCVMBLELeScanJellybeanMR2(CCVMBLELeScanCallback callback) {
        mCallback = callback;
    }

    @Override
    public void startScan(Context context,
                          BluetoothAdapter adapter,
                          int scanMode,
                          @Nullable List<UUID> serviceUUIDs) throws CCVMBLEException {

        // Error check
        if (null == adapter) {
            // The adapter checks run on every call, even while a scan is already running. A later
            // call with Bluetooth off therefore throws.
            throw new CCVMBLEException(3); // STATE_UNSUPPOETED
        } else if (adapter.isEnabled() == false) { //Is error
            throw new CCVMBLEException(1); // STATE_POWEREDOFF
        }

        if (!mStated) {
            boolean result = true;

            try {
                // A thrown exception and a false return are both reported as code 3.
                result = adapter.startLeScan(null, mLeScanCallback);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            if (!result) {
                throw new CCVMBLEException(3); // STATE_UNSUPPOETED
            }

            mStated = true;
        }
    }

    @Override
    public void stopScan(BluetoothAdapter adapter) {

        if (mStated) {
            if (null != adapter) {
                try {
                    adapter.stopLeScan(mLeScanCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared even when the adapter is null, so the next startScan tries a fresh start.
            mStated = false;
        }
    }

    // MARK: - Private properties

    /**
     * BluetoothAdapter.LeScanCallback compatible class
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The timestamp is taken when the result is delivered, in milliseconds since the
            // epoch.
            mCallback.onScanResult(device, rssi, scanRecord, new Date().getTime());
        }
    };
}
