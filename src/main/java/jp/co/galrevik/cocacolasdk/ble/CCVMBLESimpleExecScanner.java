/*
 * Keeps one LE scan running through ICCVMBLELeScan and remembers its mode and UUID filter. A
 * repeated request with the same settings leaves the running scan alone. A request with other
 * settings stops the old scan before starting the new one.
 */
package jp.co.galrevik.cocacolasdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.UUID;

/**
 * Runs the LE scan as is, without restarts (Nougat and later keep a scan alive by themselves).
 * A change of mode or UUID filter stops the running scan and starts a new one.
 */
class CCVMBLESimpleExecScanner implements ICCVMBLEExecScanner {

    /**
     * Holds -1 until the first start. It is set before each start attempt and kept by stopScan, so
     * it holds the last requested mode even after a failed start or a stop.
     */
    private int mCurrentScanMode = -1;
    @Nullable
    private List<UUID> mCurrentUUIDs = null;
    private boolean mScanning = false;

    private ICCVMBLELeScan mBLELeScan;
    private CCVMBLELeScanCallback mCallback;

    public CCVMBLESimpleExecScanner(ICCVMBLELeScan bleLeScan, CCVMBLELeScanCallback callback) {
        mBLELeScan = bleLeScan;
        mCallback = callback;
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
    public void startScan(Context context, BluetoothAdapter adapter, int scanMode, @Nullable List<UUID> uuids) {
        // Lists compare element by element in order, so a filter [A, B] followed by [B, A]
        // restarts the scan; null matches only null.
        if (mScanning && mCurrentScanMode == scanMode
                && (uuids == null ? mCurrentUUIDs == null : uuids.equals(mCurrentUUIDs))) {
            return;
        }

        if (mScanning) {
            mBLELeScan.stopScan(adapter);
            mScanning = false;
        }

        mCurrentScanMode = scanMode;
        mCurrentUUIDs = uuids;

        try {
            mBLELeScan.startScan(context, adapter, scanMode, uuids);
            mScanning = true;
        } catch (CCVMBLEException ex) {
            // The failure goes to the callback and mScanning stays false, so the next request
            // tries again.
            mCallback.onScanFailed(ex.getError());
        }
    }

    @Override
    public void stopScan(BluetoothAdapter adapter) {
        // With a null adapter the platform stop is skipped, but the state is still cleared, so the
        // next startScan always starts a scan.
        if (adapter != null) {
            mBLELeScan.stopScan(adapter);
        }

        mScanning = false;
        mCurrentUUIDs = null;
    }
}
