package jp.co.galrevik.cocacolasdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.UUID;

/**
 * CCVMBLELeScanのインターフェイス
 */
interface ICCVMBLELeScan {

    /**
     * スキャンのモード
     */
    class ScanMode {
        /**
         * Sentinel outside the ScanSettings mode values, for a scan mode that could not be
         * determined.
         */
        public static final int SCAN_MODE_UNKNOWN = -9999;
        /**
         * The other modes reuse the ScanSettings constants, so their values can be passed to the
         * platform scanner unchanged.
         */
        public static final int SCAN_MODE_LOW_POWER = ScanSettings.SCAN_MODE_LOW_POWER;
        public static final int SCAN_MODE_BALANCED = ScanSettings.SCAN_MODE_BALANCED;
        public static final int SCAN_MODE_LOW_LATENCY = ScanSettings.SCAN_MODE_LOW_LATENCY;
    }

    /**
     * スキャン開始
     *
     * @param context     アプリケーションのコンテキスト
     * @param adapter     BLE アダプタ
     * @param mode        スキャンのモード
     * @param scanPattern スキャンのパターン
     * @throws CCVMBLEException CCVMBLEException
     */
    void startScan(Context context, BluetoothAdapter adapter, int mode, @Nullable List<UUID> scanPattern) throws CCVMBLEException;

    /**
     * スキャン終了
     *
     * @param adapter BLE アダプタ
     */
    void stopScan(BluetoothAdapter adapter);
}
