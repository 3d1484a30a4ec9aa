/*
 * Runs a BLE scan through BluetoothLeScanner after checking the adapter, the location or scan
 * permissions and scanner availability, and turns each failure into a CCVMBLEException code.
 * Service UUIDs, when given, become one ScanFilter each. Each result's device, RSSI and raw
 * advertisement bytes go to the CCVMBLELeScanCallback with a wall-clock timestamp. The same
 * ScanCallback field is passed to both startScan and stopScan, so the scanner can match the stop
 * to the running scan.
 */
package jp.co.galrevik.cocacolasdk.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

class CCVMBLELeScanLollipop implements ICCVMBLELeScan {

    private static final boolean DLOG = false;
    private static final String TAG = "CCVMBLELeScanLollipop";

    private CCVMBLELeScanCallback mCallback;

    public CCVMBLELeScanLollipop(CCVMBLELeScanCallback callback) {
        mCallback = callback;
    }

    @Override
    public void startScan(Context context,
                          BluetoothAdapter adapter,
                          int scanMode,
                          @Nullable List<UUID> serviceUUIDs) throws CCVMBLEException {

        // Error check
        if (null == adapter) {
            throw new CCVMBLEException(3); // STATE_UNSUPPOETED
        } else if (adapter.isEnabled() == false) { // error
            throw new CCVMBLEException(1); // STATE_POWEREDOFF
        }

        // Throws only when all three permissions are denied, so any single granted one lets the
        // scan proceed. For example, coarse location granted with fine location and scan denied
        // passes.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            throw new CCVMBLEException(2); // STATE_UNAUTHORIZED
        }

        // A null scanner is reported with the same code as a missing adapter.
        if (adapter.getBluetoothLeScanner() == null) {
            throw new CCVMBLEException(3); // STATE_UNSUPPOETED
        }

        List<ScanFilter> listFilter = null;

        // Android matches a result if it passes any one filter, so more UUIDs widen the scan. A
        // null list sends no filters, and so does an empty one, since no filter is added.
        if (serviceUUIDs != null) {
            listFilter = new ArrayList<>();
            for (UUID serviceUUID : serviceUUIDs) {
                ScanFilter.Builder builder = new ScanFilter.Builder();
                builder.setServiceUuid(new ParcelUuid(serviceUUID));
                ScanFilter filter = builder.build();
                listFilter.add(filter);
            }
        }

        ScanSettings settings = new ScanSettings.Builder().setScanMode(scanMode).build();

        try {
            // Any exception from starting the scan, whatever its cause, is reported as code 1.
            adapter.getBluetoothLeScanner().startScan(listFilter, settings, mLeScanCallback);
        } catch (Exception e) {
            throw new CCVMBLEException(1); // STATE_POWEREDOFF
        }
    }

    @Override
    public void stopScan(BluetoothAdapter adapter) {

        // With no adapter or scanner there is nothing to stop. Errors from stopping are swallowed,
        // so this method does not throw.
        if (null == adapter || adapter.getBluetoothLeScanner() == null) {
            return;
        }

        try {
            adapter.getBluetoothLeScanner().stopScan(mLeScanCallback);
        } catch (Exception e) {

        }
    }

    // MARK: - Private properties

    private ScanCallback mLeScanCallback =
            new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // An exception while handling one result is printed and only that result is skipped;
            // the scan itself keeps running.
            try {
                printScanLog(callbackType, result);
                // Skip records that carry more than one manufacturer data entry
                byte[] recodes = null;
                // A result with no scan record is still forwarded, with null bytes.
                if (result.getScanRecord() != null) {
                    recodes = result.getScanRecord().getBytes();
                    if (result.getScanRecord().getManufacturerSpecificData().size() > 1) {
                        return;
                    }
                }

                mCallback.onScanResult(result.getDevice(),
                        result.getRssi(),
                        recodes,
                        new Date().getTime());

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private void printScanLog(int callbackType, ScanResult scanResult) {
    }
}
