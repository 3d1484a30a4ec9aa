/*
 * Tracks whether the device is inside the beacon region for vending machines, and which machines
 * are currently in range. start creates a CCVMBLELocationManager and begins monitoring.
 * didStartMonitoringForRegion then reports onStart, and didFailWithError reports onStartFailed or
 * onOccurError. didDetermineState follows entry to and exit from the whole region.
 * didDetermineDetailState tracks individual beacons as machine IDs in mBeaconList, writes enter
 * and exit logs, and fires onEnterRegion once per region entry. stop logs an exit for each machine
 * still listed. All fields are shared without locking.
 */
package jp.co.galrevik.cocacolasdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.co.galrevik.cocacolasdk.ble.CCVMBLEBeaconRegion;
import jp.co.galrevik.cocacolasdk.ble.CCVMBLELocationManager;

/**
 * 自販機取得処理<br>
 * note : This class is NOT thread safe.
 */
class CCVMRegionManager implements CCVMBLELocationManager.CCVMBLELocationManagerListener {

    /**
     * Beacon 検出領域
     */
    private CCVMBLEBeaconRegion mMonitoringRegion;
    /**
     * Non-null only between start and stop or detach; isStarting reports exactly this.
     */
    private CCVMBLELocationManager mLocationManager;
    private CCVMRegionManagerCallback mCallback;
    /**
     * Whole-region inside flag: set on state 1, cleared on exit, stop or detach.
     */
    private boolean mEntering;
    /**
     * Gates onEnterRegion so it fires for the first detail beacon after each region entry only;
     * every region entry or exit resets it.
     */
    private boolean mFirstDetailEntering = false;
    /**
     * True from start until monitoring is confirmed or fails; didFailWithError uses it to pick
     * onStartFailed or onOccurError.
     */
    private boolean mStartRequest;
    /**
     * When set, the next didDetermineState report is treated as a real transition even if
     * mEntering already matches it.
     */
    private boolean mErrorOccurred;
    /**
     * Machine IDs currently in range, kept without duplicates; stop uses it to log exits for
     * machines never reported as left.
     */
    private List<Integer> mBeaconList = new ArrayList<>();
    /**
     * Set by start and kept after stop or detach; detail reports and exit logging are ignored
     * while it is null.
     */
    private Context mContext;

    /**
     * デフォルトコンストラクタ<br>
     * メソッド内で自販機の検出領域を生成している。<br>
     */
    public CCVMRegionManager() {
        // Fixed proximity UUID for the monitored region; its string form doubles as the region
        // identifier.
        final UUID uuid = UUID.fromString("F1FB2A7C-C58A-4F7C-A24E-88607B447AD9");
        // 自販機の Region 生成
        mMonitoringRegion =  new CCVMBLEBeaconRegion(uuid, uuid.toString());

        // 全ての Detect の状態取得
        mMonitoringRegion.setNotifyOnEntry(true);
        mMonitoringRegion.setNotifyOnExit(true);
    }

    /**
     * ビーコンの Major / Minor から自販機IDを取得する。
     *
     * @param major BLE Beacon Major(下位8bitのみ使用)
     * @param minor BLE Beacon Minor
     * @return 自販機ID
     */
    private int getVendingMachineIdOfBeacon(final int major, final int minor) {
        // Only the low 8 bits of major form the ID, e.g. major 0x0134 becomes 0x34, combined with
        // the full minor.
        final int tmpMajor = major & 0xFF;
        final int tmpMinor = minor;
        return CCVMAdvertiseInfo.getVendingMachineId(tmpMajor, tmpMinor);
    }

    /**
     * ビーコンの Major から自動販売機種別を取得する。
     *
     * @param major BLE Beacon Major
     * @return 自動販売機種別
     */
    private int getVendingMachineTypeOfBeacon(final int major) {
        // The type comes from the full, unmasked major value.
        return CCVMAdvertiseInfo.getVendingMachineType(major);
    }

    /**
     * 自動販売機検出終了時のログ更新を行う。 ({@link CCLogManager#updateVendingMachineRegionExit(Context, int, Date)})
     *
     * @param minor 自販機ID
     * @param date 時間
     */
    private void updateVendingMachineRegionExitBeacon(final int minor, final Date date) {
        // No context means start was never called, so the log update is skipped.
        if (mContext != null) {
            CCLogManager.sharedManager().updateVendingMachineRegionExit(mContext, minor, date);
        }
    }

    /**
     * 購入処理デタッチ
     * @param context アプリケーションコンテキスト
     */
    public void detach(final Context context) {
        // Unlike stop, this releases the manager without stopMonitoringForRegion. It leaves
        // mBeaconList and mContext as they are and fires no onExitRegion.
        if (mLocationManager != null) {
            mLocationManager.detachMonitoringForRegion();
            mLocationManager = null;
        }
        mEntering = false;
        mFirstDetailEntering = false;
        mStartRequest = false;
    }

    @Override
    public void didDetermineDetailState(final CCVMBLELocationManager manager, final int state,
            final CCVMBLEBeaconRegion region, final int major, final int minor) {
        CCLog.d("didDetermineDetailState:" + state);
        switch (state) {
            // State 1: a specific beacon is in range.
            case 1:
                // 領域内
                if (mContext != null) {
                    // 自販機のグループIDを取得
                    final int vendingMachineId = getVendingMachineIdOfBeacon(major, minor);
                    final int vendingMachineType = getVendingMachineTypeOfBeacon(major);
                    // The contains check keeps IDs unique, but the enter log below is still
                    // written on every report.
                    if (mBeaconList.contains(vendingMachineId) == false) {
                        mBeaconList.add(vendingMachineId);
                    }
                    CCLogManager.sharedManager().updateVendingMachineRegionEnter(mContext, vendingMachineId, Calendar.getInstance().getTime());
                    // Only the first beacon after region entry reaches the callback, as a
                    // one-element list; later beacons are just listed and logged.
                    if (mFirstDetailEntering == false) {
                        // ここが一番初めに DETAIL に入ったときのことを考慮
                        mFirstDetailEntering = true;
                        // 自販機の Detail に入った
                        if (mCallback != null) {
                            mCallback.onEnterRegion(this, Arrays.asList(vendingMachineId), vendingMachineType);
                        }
                    }
                }
                break;

            case 2:
                // 領域外
                if (mContext != null) {
                    // 自販機のグループIDを取得
                    final int vendingMachineId = getVendingMachineIdOfBeacon(major, minor);
                    // The Integer cast selects remove(Object). Passing a bare int would call
                    // remove(int index) and remove by position instead.
                    if (mBeaconList.contains(vendingMachineId)) {
                        mBeaconList.remove((Integer) vendingMachineId);
                    }
                    CCLogManager.sharedManager().updateVendingMachineRegionExit(mContext, vendingMachineId, Calendar.getInstance().getTime());
                }
                break;
        }
    }

    @Override
    public void didDetermineState(final CCVMBLELocationManager manager, final int state,
            final CCVMBLEBeaconRegion region) {
        CCLog.d("didDetermineState:" + state);
        switch (state) {
            case 1:
                // A pending error forces re-entry handling even if mEntering was already true.
                // Resetting mFirstDetailEntering lets the next detail beacon fire onEnterRegion
                // again.
                if (isEntering() == false || mErrorOccurred) {
                    // 領域内に入った
                    mEntering = true;
                    mFirstDetailEntering = false;
                }
                mErrorOccurred = false;
                break;

            case 2:
            // States 2 and 0 are both handled as being outside. onExitRegion fires only when
            // leaving an inside state or after an error.
            case 0:
                if (isEntering() || mErrorOccurred) {
                    // 領域外に出た
                    mEntering = false;
                    mFirstDetailEntering = false;
                    if (mCallback != null) {
                        mCallback.onExitRegion(this);
                    }
                }
                mErrorOccurred = false;
                break;
            // Any other state changes nothing except clearing the error flag.
            default:
                mErrorOccurred = false;
                break;
        }
    }

    @Override
    public void didFailWithError(final CCVMBLELocationManager manager, final int error) {
        CCLog.d("didFailWithError");
        // Captured before stop, because stop clears mStartRequest.
        boolean wasStartRequest = mStartRequest;
        // モニタリング停止
        stop(mContext);
        // エラーが発生したので(領域外の場合でも)、Enter/Exit通知へ遷移させるためにExitしたことにする。
        mErrorOccurred = true;
        // A failure before didStartMonitoringForRegion counts as a start failure; anything later
        // is a runtime error.
        if (wasStartRequest) {
            // 初期化時のエラー
            mStartRequest = false;
            if (mCallback != null) {
                mCallback.onStartFailed(this, error);
            }
        } else {
            // otherwise
            if (mCallback != null) {
                mCallback.onOccurError(this, error);
            }
        }
    }

    @Override
    public void didStartMonitoringForRegion(final CCVMBLELocationManager manager,
            final CCVMBLEBeaconRegion region) {
        CCLog.d("didStartMonitoringForRegion");
        // Start is confirmed, so later failures go to onOccurError.
        mStartRequest = false;
        if (mCallback != null) {
            mCallback.onStart(this);
        }
    }

    /**
     * 領域内に入っているか
     *
     * @return true：領域内/ false：領域外
     */
    public boolean isEntering() {
        return mEntering;
    }

    /**
     * Monitoring が動作中か。
     *
     * @return true：動作中 / false：停止中
     */
    public boolean isStarting() {
        return mLocationManager != null ? true : false;
    }

    /**
     * エラー発生を記録する
     */
    public void onBLEError() {
        // Lets the owner force the next state report to be handled as a transition, as
        // didFailWithError does.
        mErrorOccurred = true;
    }

    /**
     * コールバックの設定 (イベント監視用)
     *
     * @param callback コールバック
     */
    public void setCallback(final CCVMRegionManagerCallback callback) {
        mCallback = callback;
    }

    /**
     * Monitoring 開始。
     *
     * @param context アプリケーションコンテキスト
     */
    public void start(final Context context) {
        // Calling start again while running does nothing except replace the context. A fresh start
        // clears leftover machine IDs.
        if (mLocationManager == null) {
            mLocationManager = new CCVMBLELocationManager(context, this);
            mLocationManager.startMonitoringForRegion(mMonitoringRegion);
            mStartRequest = true;
            mBeaconList.clear();
        }
        mContext = context;
    }

    /**
     * Monitoring を停止する。
     *
     * @param context アプリケーションコンテキスト
     */
    public void stop(final Context context) {
        if (mLocationManager != null) {
            // Stop then detach, and null the field so the next start builds a new manager.
            mLocationManager.stopMonitoringForRegion(mMonitoringRegion);
            mLocationManager.detachMonitoringForRegion();
            mLocationManager = null;
        }
        // Only when inside: each listed machine gets an exit log with its own timestamp, the list
        // is emptied, and onExitRegion fires once.
        if (mEntering) {
            // 残っている自販機のExit指定
            for (Integer vendingMachineId : mBeaconList) {
                updateVendingMachineRegionExitBeacon(vendingMachineId, Calendar.getInstance().getTime());
            }
            mBeaconList.clear();
            // 領域外に出た
            mEntering = false;
            mFirstDetailEntering = false;
            if (mCallback != null) {
                mCallback.onExitRegion(CCVMRegionManager.this);
            }
        }
        mEntering = false;
        mStartRequest = false;
    }

    /**
     * CCVMRegionManagerCallback
     */
    public abstract static class CCVMRegionManagerCallback {
        /**
         * Monitoring が開始された場合に通知される。
         *
         * @param regionManager 領域マネージャー
         */
        public void onStart(CCVMRegionManager regionManager) {
        }

        /**
         * Monitoring が開始失敗した場合に通知される。
         *
         * @param regionManager 領域マネージャー
         * @param error BLE ライブラリエラー
         */
        public void onStartFailed(CCVMRegionManager regionManager, int error) {
        }

        /**
         * エリア外からエリア内に入った場合に通知される。
         *
         * @param regionManager 領域マネージャー
         * @param vendingMachineIdList 対象自動販売機のID
         * @param vendingMachineType 自動販売機種別
         */
        public void onEnterRegion(CCVMRegionManager regionManager, final List<Integer> vendingMachineIdList, int vendingMachineType) {
        }

        /**
         * エリア内からエリア外に出た場合に通知される。
         *
         * @param regionManager 領域マネージャー
         *
         */
        public void onExitRegion(CCVMRegionManager regionManager) {
        }

        /**
         * Monitoringが動作中に失敗した場合に通知される。
         *
         * @param regionManager 領域マネージャー
         * @param error BLE ライブラリエラー
         */
        public void onOccurError(CCVMRegionManager regionManager, int error) {
        }
    }
}
