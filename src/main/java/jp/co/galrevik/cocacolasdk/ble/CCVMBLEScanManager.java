/*
 * Shares one BLE scan among several callers, each identified by a string key.
 * scanForPeripheralsWithServices opens the Bluetooth adapter on first use, registering a state
 * receiver, then records the caller's ScanRequest under its key and calls executeScan. executeScan
 * merges all requests into one scanner start, using the highest scan mode and the union of service
 * UUID filters, or no filter at all if any request has none. Results pass through a fixed
 * forwarder to whichever callback was supplied last. stopScan removes a key, rescans only when the
 * effective mode changes, and stops the scan and closes the adapter when the last request is
 * removed.
 */
package jp.co.galrevik.cocacolasdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class CCVMBLEScanManager {
    private static final String TAG = "CCVMBLEScanManager";
    private static final boolean DLOG = false;
    private static final boolean DLOG_SCAN = false;
    /**
     * Null until open runs and again after close; isOpened checks the adapter only.
     */
    private @Nullable BluetoothManager mBluetoothManager;
    private @Nullable BluetoothAdapter mBluetoothAdapter;

    private Context mContext;
    /**
     * Tracks the Bluetooth state receiver so that close unregisters it only once.
     */
    private boolean mRegistered;

    /**
     * Created lazily by the first executeScan and reused for every later start.
     */
    private ICCVMBLEExecScanner mBLEExecScanner;
    private CCVMBLELeScanCallback mBLELeScanCallback;

    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            }
        }
    };

    /**
     * Returns true, so the constructor always builds CCVMBLELeScanLollipop and createScanner
     * always returns CCVMBLESimpleExecScanner.
     */
    private static final boolean isNougatOrLater() {
        return true;
    }

    /**
     * A null service list means no filter, and it disables filtering for the whole merged scan.
     */
    public static class ScanRequest {
        private int mScanMode;
        private @Nullable List<UUID> mServicesOrNull;

        public ScanRequest(int scannode, final @Nullable List<UUID> servicesOrNull) {
            super();
            mScanMode = scannode;
            mServicesOrNull = servicesOrNull;
        }

        public int getScanMode() { return mScanMode; }
        public @Nullable List<UUID> getServicesOrNull() { return mServicesOrNull; }
    };

    /**
     * One request per key; requesting again with the same key replaces the earlier request.
     */
    private Map<String, ScanRequest> mScanRequestMap;

    private ICCVMBLELeScan mBLELeScan;

    /**
     * Given to the low-level scanner once, at construction. It reads mBLELeScanCallback on every
     * event, so replacing or clearing that field redirects or drops results without rebuilding the
     * scanner.
     */
    private CCVMBLELeScanCallback mLeScanCallback = new CCVMBLELeScanCallback() {
        @Override
        public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord, final long scanNanos) {
            if (mBLELeScanCallback != null) {
                mBLELeScanCallback.onScanResult(device, rssi, scanRecord, scanNanos);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (mBLELeScanCallback != null) {
                mBLELeScanCallback.onScanFailed(errorCode);
            }
        }
    };

    private ICCVMBLEExecScanner createScanner() {

        if (mBLELeScan == null) {
            throw new IllegalStateException("LeScan is null");
        }

        if (mBLELeScanCallback == null) {
            throw new IllegalStateException("ScanCallback is null");
        }

        if (isNougatOrLater()) {
            return new CCVMBLESimpleExecScanner(mBLELeScan, mBLELeScanCallback);
        }
        else {
            return new CCVMBLEAutoRestartExecScanner(mBLELeScan, mBLELeScanCallback);
        }
    }

    public CCVMBLEScanManager(Context context, CCVMBLELeScanCallback scancallback) {
        super();

        mBLELeScan = null;

        // Nougat以降はScanCallbackを使う
        if (isNougatOrLater()) {
            mBLELeScan = new CCVMBLELeScanLollipop(mLeScanCallback);
        }

        mBLELeScanCallback = scancallback;
        mScanRequestMap = new HashMap<>();

        mContext = context;

        mRegistered = false;
    }

    private boolean isOpened() {
        return (mBluetoothAdapter != null);
    }

    private void open(Context context) throws CCVMBLEException {
        // The receiver is registered before the lookups so that close can unregister it when
        // either lookup fails; both failures throw code 3.
        context.registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        mRegistered = true;

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

            if (mBluetoothManager == null) {
                close();
                throw new CCVMBLEException(3);
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            close();
            throw new CCVMBLEException(3);
        }
    }

    /**
     * Close can be called repeatedly; it unregisters only while registered and then clears both
     * Bluetooth references, so the next scan request reopens.
     */
    private void close() {
        if (mRegistered) {
            mContext.unregisterReceiver(mBluetoothReceiver);
            mRegistered = false;
        }

        mBluetoothAdapter = null;
        mBluetoothManager = null;
    }

    private void executeScan(Context context) {
        // Quietly does nothing when no requests are pending or the scanner or adapter is missing.
        if (mScanRequestMap.isEmpty()) {
            return;
        }

        if ((mBLELeScan == null) || (mBluetoothAdapter == null)) {
            return;
        }

        // servicesの組合わせを作成
        Set<UUID> merged_services = new HashSet<>();
        // Example: A with {u1} and B with {u1,u2} give the filter {u1,u2}; if C also has null, the
        // union is dropped and the scan runs unfiltered.
        for (Map.Entry<String, ScanRequest> entry : mScanRequestMap.entrySet()) {
            if (entry.getValue().getServicesOrNull() == null) {
                merged_services = null;
                break;
            }

            merged_services.addAll(entry.getValue().getServicesOrNull());
        }

        List<UUID> services = (merged_services == null) ? null : Arrays.asList(merged_services.toArray(new UUID[merged_services.size()]));

        int scanmode = getCurrentScanMode();

        if (mBLEExecScanner == null) {
            mBLEExecScanner = createScanner();
        }

        // Called every time the checks above pass, including while a scan is already running.
        mBLEExecScanner.startScan(context, mBluetoothAdapter, scanmode, services);
    }

    private int getCurrentScanMode() {
        // Takes the largest mode over all requests, starting from 0: modes 0 and 2 give 2, and an
        // empty map gives 0.
        int scanmode = 0;
        for (Map.Entry<String, ScanRequest> entry : mScanRequestMap.entrySet()) {
            if (scanmode < entry.getValue().getScanMode()) {
                scanmode = entry.getValue().getScanMode();
            }
        }

        return scanmode;
    }

    private  int getScanningScanMode() {
        return (mBLEExecScanner == null) ? -9999 : mBLEExecScanner.getScanningScanMode();
    }

    public boolean isScanning() {
        return (mBLEExecScanner == null) ? false : mBLEExecScanner.isScanning();
    }

    public void scanForPeripheralsWithServices(final String key, ScanRequest scanrequest, CCVMBLELeScanCallback scancallback) throws CCVMBLEException {
        if (!isOpened()) {
            open(mContext);
        }

        // The old request is removed before the adapter checks, so a call that then throws also
        // drops this key's earlier request.
        if (mScanRequestMap.containsKey(key)) {
            mScanRequestMap.remove(key);
        }

        if (mBluetoothAdapter == null) {
            close();
            throw new CCVMBLEException(0);
        }

        // A disabled adapter closes the manager and throws code 1; the request is not added.
        if (!mBluetoothAdapter.isEnabled()) {
            close();
            throw new CCVMBLEException(1);
        }

        // Replaces the forwarding target for the results of every key, not only this one.
        mBLELeScanCallback = scancallback;

        // リクエストを増やす
        mScanRequestMap.put(key, scanrequest);

        executeScan(mContext);
    }

    public void stopScan(final String key) {
        ScanRequest request = mScanRequestMap.get(key);
        // Unknown keys are ignored.
        if (request == null) {
            return;
        }

        // Only the mode is compared. With A=1 and B=2, stopping B changes 2 to 1 and rescans,
        // while stopping A keeps 2 and does not; a change in the service union alone does not
        // trigger a rescan.
        int before = getCurrentScanMode();

        mScanRequestMap.remove(key);

        // When nothing is scanning, the request is only removed and the adapter stays open.
        if (isScanning()) {
            if (mScanRequestMap.size() == 0) {
                // The callback is cleared before stopping, so results arriving late are dropped by
                // the forwarder.
                mBLELeScanCallback = null;
                mBLEExecScanner.stopScan(mBluetoothAdapter);

                close();
            }
            else {
                int current = getCurrentScanMode();

                if (before != current) {
                    executeScan(mContext);
                }
            }
        }
    }
}
