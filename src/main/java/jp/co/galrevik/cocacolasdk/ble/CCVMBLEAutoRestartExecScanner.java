/*
 * Wraps a low-level LE scanner so that a running scan is stopped and started again on a timer
 * whose period depends on the scan mode. startScan records the mode, UUID filter, context and
 * adapter, then executeScan starts the scan and posts mRestartRunnable. Each run of that runnable
 * stops the scan and calls restartScan, which calls executeScan again, so the cycle repeats until
 * stopScan removes the pending runnable and clears the stored state. A failure to start or restart
 * is passed to the callback's onScanFailed.
 */
package jp.co.galrevik.cocacolasdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.UUID;

class CCVMBLEAutoRestartExecScanner implements ICCVMBLEExecScanner {

    private static final String TAG = "CCVMBLEAutoRestartExecScanner";

    private static final boolean DLOG_SCAN = false;

    /**
     * Restart periods in milliseconds: 500 for low latency and 2500 for balanced;
     * getRestartInterval gives 2000 for every other mode.
     */
    private static final int RESTART_INTERVAL_HIGH = 500;
    private static final int RESTART_INTERVAL_MID = 2500;
    private static final int RESTART_INTERVAL_LOW = 2000;

    @Nullable
    private Handler mScanRestartHandler;

    @Nullable
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Stays -1 until the first startScan; executeScan and every restart reuse this stored mode.
     */
    private int                 mCurrentScanMode  = -1;
    private List<UUID>          mCurrentUUIDs     = null;
    private boolean             mScanning         = false;
    private Context             mContext;

    private ICCVMBLELeScan mBLELeScan;
    private CCVMBLELeScanCallback mCallback;

    private CCVMBLEAutoRestartExecScanner() {}

    public CCVMBLEAutoRestartExecScanner(ICCVMBLELeScan bleLeScan, CCVMBLELeScanCallback callback) {
        throw new RuntimeException("Not supported android version N.");
    }

    /**
     * Starts the scan with the stored settings, then replaces any pending restart with a new one,
     * so only one restart chain is ever queued. new Handler() binds to the calling thread's
     * Looper, so that thread must have one.
     */
    private void executeScan(Context context) throws CCVMBLEException {
        mBLELeScan.startScan(context, mBluetoothAdapter, mCurrentScanMode, mCurrentUUIDs);
        setScanning(true);
        if (mScanRestartHandler != null) {
            mScanRestartHandler.removeCallbacks(mRestartRunnable);
        }
        mScanRestartHandler = new Handler();
        mScanRestartHandler.postDelayed(mRestartRunnable, getRestartInterval(mCurrentScanMode));
    }

    /**
     * Example: SCAN_MODE_LOW_LATENCY gives 500 ms, so the scan restarts twice a second;
     * SCAN_MODE_BALANCED gives 2500 ms; any other mode, including the initial -1, gives 2000 ms.
     */
    private static long getRestartInterval(int scanMode) {
        switch (scanMode) {
            case ScanSettings.SCAN_MODE_BALANCED:
                return RESTART_INTERVAL_MID;
            case ScanSettings.SCAN_MODE_LOW_LATENCY:
                return RESTART_INTERVAL_HIGH;
            default:
                return 2000L;
        }
    }

    /**
     * Runs on the handler after the interval. It stops the current scan only when an adapter is
     * still stored, then restarts with the stored mode and UUIDs.
     */
    private Runnable mRestartRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScanRestartHandler != null) {
                if (mBLELeScan != null && mBluetoothAdapter != null) {
                    mBLELeScan.stopScan(mBluetoothAdapter);
                }
                CCVMBLEAutoRestartExecScanner.this.restartScan();
            }
        }
    };

    /**
     * Both comparisons return false while not scanning, so startScan always starts a stopped scan,
     * even when the settings are identical.
     */
    private boolean isEqualsScanMode(int scanMode) {
        if (!mScanning) {
            return false;
        }

        return mCurrentScanMode == scanMode;
    }

    /**
     * A null filter matches only a null stored filter; otherwise List.equals compares the elements
     * in order.
     */
    private boolean isEqualsUUID(@Nullable List<UUID> UUIDs) {
        if (!isScanning()) {
            return false;
        }
        if (UUIDs == null) {
            if (mCurrentUUIDs == null) {
                return true;
            }
        } else if (UUIDs.equals(mCurrentUUIDs)) {
            return true;
        }

        return false;
    }

    /**
     * Reports a failed restart to the callback when one is set. executeScan throws before it posts
     * the next runnable, so a failure here ends the restart cycle.
     */
    private void restartScan() {
        try {
            CCVMBLEAutoRestartExecScanner.this.executeScan(mContext);
        } catch (CCVMBLEException ex) {
            if (mCallback != null) {
                mCallback.onScanFailed(ex.getError());
            }
        }
    }

    private void setScanning(boolean flag) {
        mScanning = flag;
    }

    @Override
    public int getScanningScanMode() {
        return mCurrentScanMode;
    }

    @Override
    public boolean isScanning() {
        return mScanning;
    }

    @Override
    public void startScan(Context context,
                          BluetoothAdapter adapter,
                          int scanMode,
                          @Nullable List<UUID> uuids){
        // A repeat request with the same mode and UUIDs during a scan returns at once, so callers
        // can call this often without resetting the restart timer.
        if (isEqualsScanMode(scanMode) && isEqualsUUID(uuids)) {
            return;
        }

        // Stored before executing so that later restarts reuse these settings.
        mCurrentScanMode = scanMode;
        mCurrentUUIDs = uuids;
        mContext = context;
        mBluetoothAdapter = adapter;

        try {
            executeScan(context);
        } catch (CCVMBLEException ex) {
            mCallback.onScanFailed(ex.getError());
        }
    }

    @Override
    public void stopScan(BluetoothAdapter adapter) {
        // Removing the pending runnable first keeps a queued restart from starting the scan again
        // after this stop.
        if (mScanRestartHandler != null) {
            mScanRestartHandler.removeCallbacks(mRestartRunnable);
        }
        if (adapter != null) {
            mBLELeScan.stopScan(adapter);
        }

        // Clearing the flag and the filter makes the next startScan run even with the same
        // arguments; mCurrentScanMode is kept, so getScanningScanMode still reports the last mode.
        setScanning(false);
        mBluetoothAdapter = null;
        mCurrentUUIDs = null;
    }
}
