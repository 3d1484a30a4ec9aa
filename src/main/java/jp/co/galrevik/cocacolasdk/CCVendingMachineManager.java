/*
 * Finds nearby vending machines and manages a connection to one, as a lazily created singleton
 * that wraps a region manager and a BLE central manager. Callbacks from both managers and from
 * each connected machine feed updateNearestVM, which refreshes the button-capable list and the
 * nearest controllable machine, then reports changes as local broadcasts on the application
 * context. start and stop register and unregister a Bluetooth state receiver that stops or
 * restarts both managers as the adapter turns off or on. Connecting pauses discovery, and the
 * machine's disconnect or failure callback restarts it unless the manager is in background mode.
 * Background handling only pauses scanning and sets flags, because background scanning is reported
 * as unavailable.
 */
package jp.co.galrevik.cocacolasdk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 自動販売機の検索、管理を行うクラス
 */

public class CCVendingMachineManager {

    /**
     * Action names of the local broadcasts sent through LocalBroadcastManager on the application
     * context, so only receivers registered with that manager in the same app get them.
     */
    public static final String ACTION_DID_CHANGE_BUTTON_AVAILABLE	    = "jp.co.galrevik.cocacolasdk.ACTION_DID_CHANGE_BUTTON_AVAILABLE";
    public static final String ACTION_DID_CHANGE_NEAREST_DISCOVER_VM	= "jp.co.galrevik.cocacolasdk.ACTION_DID_CHANGE_NEAREST_DISCOVER_VM";
    public static final String ACTION_DID_START_DISCOVER                = "jp.co.galrevik.cocacolasdk.ACTION_DID_START_DISCOVER";
    public static final String ACTION_DID_ENTER_REGION	                = "jp.co.galrevik.cocacolasdk.ACTION_DID_ENTER_REGION";
    public static final String ACTION_DID_EXIT_REGION	                = "jp.co.galrevik.cocacolasdk.ACTION_DID_EXIT_REGION";
    public static final String ACTION_DID_START_GEOFENCE                = "jp.co.galrevik.cocacolasdk.ACTION_DID_START_GEOFENCE";
    public static final String ACTION_DID_OCCUR_ERROR_GEOFENCE	        = "jp.co.galrevik.cocacolasdk.ACTION_DID_OCCUR_ERROR_GEOFENCE";
    public static final String ACTION_DID_OCCUR_UNUSED_BLE              = "jp.co.galrevik.cocacolasdk.ACTION_DID_OCCUR_UNUSED_BLE";

    /**
     * Extra keys for those broadcasts: enter-region carries an int[] of IDs, a timestamp in
     * seconds as a double and a type; a nearest change carries a ParcelUuid, serial number and
     * type only when a machine is present; both error actions carry an int under the
     * unused-BLE-state key.
     */
    public static final String EXTRA_VENDING_MACHINE 	                    = "jp.co.galrevik.cocacolasdk.EXTRA_VENDING_MACHINE";
    public static final String EXTRA_VENDINGMACHINEIDS 	                    = "jp.co.galrevik.cocacolasdk.EXTRA_VENDINGMACHINEIDS";
    public static final String EXTRA_VENDINGMACHINE_TYPE 	                = "jp.co.galrevik.cocacolasdk.EXTRA_VENDINGMACHINE_TYPE";
    public static final String EXTRA_VENDINGMACHINE_SERIALNUMBER            = "jp.co.galrevik.cocacolasdk.EXTRA_VENDINGMACHINE_SERIALNUMBER";
    public static final String EXTRA_TIMESTAMP	                            = "jp.co.galrevik.cocacolasdk.EXTRA_TIMESTAMP";
    public static final String EXTRA_BUTTON_AVAILABLE                       = "jp.co.galrevik.cocacolasdk.EXTRA_BUTTON_AVAILABLE";
    public static final String EXTRA_ERROR                                  = "jp.co.galrevik.cocacolasdk.EXTRA_ERROR";
    public static final String EXTRA_UNUSED_BLESTATE                        = "jp.co.galrevik.cocacolasdk.EXTRA_UNUSED_BLESTATE";


    private static String TAG = CCVendingMachineManager.class.getSimpleName();

    private static boolean DLOG;

    /**
     * Created on the first sharedVMManager call and reused for the life of the process.
     */
    private static CCVendingMachineManager sInstance = null;

    /**
     * 近距離モード(BLE検索状態)かどうかを返却
     * <p>常にfalseを返却
     * @return 近距離モード(BLE検索状態)かどうか
     */
    public boolean isBackgroundMode() {
        return false;
    }

    /**
     * 自動販売機の操作が開始されているかを返却
     * <p>自動販売機の操作が開始されているとtrueを返却
     * @return 自動販売機の操作が開始されているか
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * 自動販売機の検索開始/停止されているかを返却
     * <p>自動販売機の検索が開始されているとtrueを返却
     * @return 自動販売機の検索開始/停止されているか
     */
    public boolean isStarting() {
        return mRegionManager.isStarting();
    }

    /**
     * 自動販売機の領域内に存在しているかを返却
     * <p>自動販売機の領域内に存在しているとtrueを返却
     * @return 自動販売機の領域内に存在しているか
     */
    public boolean isEntering() {
        return mRegionManager.isEntering();
    }

    /**
     * 自動販売機を操作しているかをを返却
     * <p>自動販売機を操作しているとtrueを返却
     * @return 自動販売機を操作しているか
     */
    public boolean isConnectingVendingMachine() {
        return mCentralManager.isConnectingVendingMachine();
    }

    /**
     * 自動販売機へのボタン操作が可能かどうかを返却
     * <p>自動販売機へのボタン操作が可能な場合はtrueを返却
     * @return 自動販売機へのボタン操作が可能かどうか
     */
    public boolean isButtonAvailable() {
        // True when the list built by updateButtonConnectVMs holds at least one machine; connect
        // and the BLE-unusable callback empty it.
        return mButtonConnectDiscoverVMs.size() > 0 ? true : false;
    }

    /**
     * 自動販売機の操作を開始
     */
    public void start() {
        start(false);
    }

    /**
     * 自動販売機の操作を開始
     * @param background 近距離モードでの開始
     */
    public void start(boolean background) {
        mIsBackground = background;
        // The flag keeps the receiver from being registered twice, and lets stop skip
        // unregistering, which would otherwise throw IllegalArgumentException for a receiver that
        // isn't registered.
        if (mBluetoothReceiverRegistered == false) {
            mContext.registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            mBluetoothReceiverRegistered = true;
        }
        // isBackgroundScanAvailable returns false, so start(true) always takes this branch: it
        // marks the manager running and paused without starting either manager, and a later
        // setBackgroundStatus(false) starts them because mBackgroundPaused is set.
        if (isBackgroundScanAvailable() == false && background) {
            mIsBackground = true;
            mBackgroundPaused = true;
            mIsRunning = true;
            return;
        }
        // A foreground start clears the background flag before starting the region and central
        // managers.
        mIsBackground = false;
        mRegionManager.start(mContext);
        mCentralManager.start(mContext);
        mIsRunning = true;
    }
    /**
     * 自動販売機の操作を終了
     */
    public void stop() {
        // Disconnecting comes before stopping the central manager so an open connection is closed
        // while that manager still runs.
        mIsRunning = false;
        if (mCentralManager.isConnectingVendingMachine()) {
            mCentralManager.disconnectVendingMachine();
        }
        mCentralManager.stop(mContext);
        // Refreshes the button list and nearest machine from the list left after stopping, then
        // clears the nearest field directly so the next update starts from no machine.
        updateNearestVM();
        mNearestDiscoverVM = null;
        mRegionManager.stop(mContext);
        if (mBluetoothReceiverRegistered) {
            mContext.unregisterReceiver(mBluetoothReceiver);
            mBluetoothReceiverRegistered = false;
        }
        mIsBackground = false;
        mBackgroundPaused = false;
    }

    /**
     * 背景モードかどうかを変更
     * <p>このメソッドは、アプリのライフサイクル(前景表示、アイドル中停止)を制御すようと想定。
     * @param background 背景モードかどうか
     */
    public void setBackgroundStatus(boolean background) {
        updateBackgroundStatus(background);
    }

    /**
     * 自動販売機への接続依頼
     * <p>ＤＩＳＣＯＶＥＲ済みの自動販売機へ接続依頼します。
     *    接続中に別の自動販売機への接続はできません。
     * @param vm 接続する自動販売機
     * @param card 接続に使用するカード
     * @return 接続の試みがエラーになった場合はfalse、接続中はtrue
     */
    public boolean connect(CCVendingMachine vm, CCCard card) {
        // With no purchase count the display is null, the deposit is 0, and cash and electronic
        // are passed as 2 and 1.
        return connect(vm, card, null, 0, 2, 1);
    }

    /**
     * 自動販売機への接続依頼
     * <p>DISCOVER済みの自動販売機へ接続依頼します。
     * 接続中に別の自動販売機への接続はできません。
     * @param vm 接続する自動販売機
     * @param card 接続に使用するカード
     * @param buy 購入個数(0~99999、-1で表示なし)
     * @return 接続の試みがエラーになった場合はfalse、接続中はtrue
     */
    public boolean connect(CCVendingMachine vm, CCCard card, int buy) {
        // Deposit defaults to 0 here, and the next overload passes 1 for both cash and electronic.
        return connect(vm, card, buy, 0);
    }

    /**
     * 自動販売機への接続依頼
     * <p>DISCOVER済みの自動販売機へ接続依頼します。
     * 接続中に別の自動販売機への接続はできません。
     * @param vm 接続する自動販売機
     * @param card 接続に使用するカード
     * @param buy 購入個数(0~99999、-1で表示なし)
     * @param deposit(0~999999999999)　一時デポジット額(円)の利用
     * @return 接続の試みがエラーになった場合はfalse、接続中はtrue
     */
    public boolean connect(CCVendingMachine vm, CCCard card, int buy, long deposit) {
        return connect(vm, card, buy, deposit, 1, 1);
    }

    /**
     * 自動販売機への接続依頼
     * <p>DISCOVER済みの自動販売機へ接続依頼します。
     * 接続中に別の自動販売機への接続はできません。
     * @param vm 接続する自動販売機
     * @param card 接続に使用するカード
     * @param buy 購入個数(0~99999、-1で表示なし)
     * @param deposit 一時デポジット額(円)(0~999999999999)の利用
     * @param ca 現金決済
     * @param el 電子マネー決済
     * @return 接続の試みがエラーになった場合はfalse、接続中はtrue
     */
    public boolean connect(CCVendingMachine vm, CCCard card, int buy, long deposit, int ca, int el) {
        // && binds tighter than ||, so only -1 is accepted among negatives: -1 and 99999 pass,
        // while -2 and 100000 return false before anything is sent.
        if (buy < 0 && buy != -1 || 99999 < buy) {
            return false;
        }
        if (deposit < 0 || 999999999999L < deposit) {
            return false;
        }
        // -1 becomes six blank segments; any other count becomes six right-aligned digits.
        CCVMSevenSegmentDisplay display = buy == -1 ? sevenSegmentDisplayEmpty() : sevenSegmentDisplayFromUInt32(buy);
        return connect(vm, card, display, deposit, ca, el);
    }

    private boolean connect(CCVendingMachine vm, CCCard card, @Nullable CCVMSevenSegmentDisplay buySevenSegmentDisplay, long currentWaitingDeposit, int cash, int electronic) {

        // A null machine or card returns false with no state changed.
        if (vm == null || card == null) {
            return false;
        }
        // Discovery is paused once the request is handed on, and the machine's inner callback
        // restarts it on disconnect or failure; true means only that the request was passed to the
        // central manager.
        mCentralManager.connectVendingMachine(vm, card, buySevenSegmentDisplay, currentWaitingDeposit, cash, electronic);
        mCentralManager.pause();
        vm.setInnerCallback(mVendingMachineInnerCallback);
        // Clearing the button list here broadcasts button-available false if it was true before.
        resetButtonConnectVMs();
        return true;
    }

    /**
     * 自動販売機からの切断依頼
     * <p>接続中の自動販売機から切断します。
     * 接続していない場合は呼び出しても何もおきません。
     * @throws CCException 切断依頼に失敗した場合
     */
    public void requestDisconnect() throws CCException {
        CCVendingMachine vm = mCentralManager.getConnectVendingMachine();
        if (vm != null) {
            int state = vm.getState();
            // A disconnect prompt is sent only in states 1 or 2; in any other state the call just
            // logs.
            if (state == 2 || state == 1) {
                CCLog.d("接続中の状態");
                mCentralManager.getConnectVendingMachine().promptRequestDisconnect(null);
            } else {
                CCLog.d("切断中の状態");
            }
        }
    }

    /**
     * 自動販売機の一覧を更新
     * <p>自動販売機の一覧を更新します。
     */
    public void requestDiscoverVM() {
        // While a machine is connected, discovery stays paused by connect and is not restarted
        // here.
        if (mCentralManager.isConnectingVendingMachine() == false) {
            mCentralManager.start(mContext);
        }
    }

    /**
     * 接続中の自動販売機へ機器操作を依頼
     * <p>接続していない場合は何もしません。
     */
    public void requestDeviceOperation() throws CCException {
        if (mCentralManager.getConnectVendingMachine() == null) {
            return;
        }
        mCentralManager.getConnectVendingMachine().requestDeviceOperation();
    }

    /**
     * 接続中の自動販売機へ機器操作を依頼
     * <p>引数は使用しません。
     */
    public void requestDeviceOperation(int buy) throws CCException {
        // buy is ignored; the call is the same as the no-argument overload.
        requestDeviceOperation();
    }

    /**
     * 自動販売機の情報の取得
     * <p>DISCOVER一覧の自動販売機情報を取得します。
     * @return 自動販売機の情報
     */
    public List<CCVendingMachine> getDiscoverVMs() {
        return mCentralManager.getVendingMachines();
    }

    /**
     * 自動販売機の情報の取得
     * <p>DISCOVER一覧と一致する識別IDの自動販売機情報を取得。無ければnull
     * @param identifier getDiscoverVMsで取得したCCVendingMachineのidentifier
     * @return 自動販売機の情報
     */
    public CCVendingMachine getDiscoverVM(UUID identifier) {
        // Linear search by identifier; the first match is returned.
        for (CCVendingMachine vm: getDiscoverVMs()) {
            if (vm.getIdentifier().compareTo(identifier) != 0) {
                continue;
            }
            return vm;
        }
        return null;
    }

    /**
     * 自動販売機の情報の取得
     * <p>ボタン操作可の自動販売機のうち、最も近い自動販売機を取得
     * @return 自動販売機の情報
     */
    @Nullable
    public CCVendingMachine getButtonConnectVM() {
        return nearestButtonConnnectDiscoverVM();
    }

    /**
     * 自動販売機の情報の取得
     * <p>最も近い自動販売機を取得
     * @return 自動販売機の情報
     */
    public CCVendingMachine getNearestDiscoverVM() {
        return mNearestDiscoverVM;
    }

    private boolean mIsRunning;
    private boolean mIsBackground = false;
    private boolean mBackgroundPaused = false;
    private boolean mButtonAvailable;
    private boolean mBluetoothReceiverRegistered = false;
    private ArrayList<CCVendingMachine> mButtonConnectDiscoverVMs;
    private CCVendingMachine mNearestDiscoverVM;

    private Context mContext;
    private CCVMRegionManager mRegionManager;
    private CCVMCentralManager mCentralManager;

    /**
     * Region events become broadcasts; onStart, onStartFailed and onOccurError use mContext with
     * no null check, so the manager must have been obtained through sharedVMManager first.
     */
    private CCVMRegionManager.CCVMRegionManagerCallback mRegionManagernManagerCallcack = new CCVMRegionManager.CCVMRegionManagerCallback() {
        @Override
        public void onStart(CCVMRegionManager m) {
            Intent intent = new Intent();
            intent.setAction(ACTION_DID_START_GEOFENCE);
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
        }

        @Override
        public void onEnterRegion(CCVMRegionManager m, List<Integer> vendingMachineIds, int vendingMachineType) {
            // Copied into an int[] because the intent carries the IDs as a primitive array extra.
            int[] vendingMachineIds_ = new int[vendingMachineIds.size()];
            for (int i=0; i<vendingMachineIds.size(); i++) {
                vendingMachineIds_[i] = vendingMachineIds.get(i);
            }
            Intent intent = new Intent();
            intent.setAction(ACTION_DID_ENTER_REGION);
            intent.putExtra(EXTRA_VENDINGMACHINEIDS, vendingMachineIds_);
            // Milliseconds divided by 1000.0 gives fractional seconds, so 1500 ms becomes 1.5.
            intent.putExtra(EXTRA_TIMESTAMP, Calendar.getInstance().getTime().getTime() / 1000.0);
            intent.putExtra(EXTRA_VENDINGMACHINE_TYPE, vendingMachineType);
            if (mContext != null) {
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
            }
        }

        @Override
        public void onExitRegion(CCVMRegionManager m) {
            Intent intent = new Intent();
            intent.setAction(ACTION_DID_EXIT_REGION);
            if (mContext != null) {
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
            }
        }

        @Override
        public void onStartFailed(CCVMRegionManager m, int reason) {
            Intent intent = new Intent();
            intent.setAction(ACTION_DID_OCCUR_ERROR_GEOFENCE);
            intent.putExtra(EXTRA_UNUSED_BLESTATE, reason);
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
        }

        @Override
        public void onOccurError(CCVMRegionManager m, int reason) {
            Intent intent = new Intent();
            intent.setAction(ACTION_DID_OCCUR_ERROR_GEOFENCE);
            intent.putExtra(EXTRA_UNUSED_BLESTATE, reason);
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
        }
    };

    /**
     * Discovery, update and loss events all go through updateNearestVM, so the button list and
     * nearest machine are recomputed on every change.
     */
    private CCVMCentralManager.CCVMCentralManagerCallback mCentralManagerCallback = new CCVMCentralManager.CCVMCentralManagerCallback() {
        @Override
        public void onStart(CCVMCentralManager m) {
            Intent intent = new Intent();
            intent.setAction(ACTION_DID_START_DISCOVER);
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
        }

        @Override
        public void onUpdateDiscoveredVM(CCVMCentralManager m, CCVendingMachine vm) {
            updateNearestVM();
        }

        // When BLE can't be used, the lists are refreshed, the button list is emptied, the region
        // manager is told, and the state code is broadcast.
        @Override
        public void onOccurUnusedBLE(CCVMCentralManager m, int state) {
            updateNearestVM ();
            resetButtonConnectVMs();
            mRegionManager.onBLEError();
            Intent intent = new Intent();
            intent.setAction(ACTION_DID_OCCUR_UNUSED_BLE);
            intent.putExtra(EXTRA_UNUSED_BLESTATE, state);
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
        }

        @Override
        public void onDiscoverVM(CCVMCentralManager m, CCVendingMachine vm) {
            updateNearestVM();
        }

        @Override
        public void onLostVMs(CCVMCentralManager m, List<CCVendingMachine> vms) {
            updateNearestVM();
        }
    };

    private CCVendingMachine.CCVendingMachineInnerCallback mVendingMachineInnerCallback = new CCVendingMachine.CCVendingMachineInnerCallback() {
        @Override
        public void onDisconnect(CCVendingMachine vm) {
            // In background mode a nearest-change broadcast with no extras is sent only if a
            // nearest machine was set, and the field is cleared; in the foreground discovery is
            // restarted instead.
            if (mIsBackground) {
                if (mNearestDiscoverVM != null) {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_DID_CHANGE_NEAREST_DISCOVER_VM);
                    LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
                }
                mNearestDiscoverVM = null;
            } else {
                mCentralManager.start(mContext);
            }
        }

        @Override
        public void onFailToConnect(CCVendingMachine vm) {
            // A failed connection gets the same handling as a disconnect, so discovery resumes
            // either way.
            onDisconnect(vm);
        }
    };

    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    // If Bluetooth comes on while in background mode, only the paused flag is set,
                    // so both managers start when setBackgroundStatus(false) is called.
                    case BluetoothAdapter.STATE_ON:
                        if (mIsBackground) {
                            mBackgroundPaused = true;
                        } else {
                            mRegionManager.start(mContext);
                            mCentralManager.start(mContext);
                        }
                        break;
                    // When the adapter turns off, both managers stop, the lists are refreshed, and
                    // the nearest machine is cleared without a separate broadcast.
                    case BluetoothAdapter.STATE_OFF:
                        mRegionManager.stop(mContext);
                        mCentralManager.stop(mContext);
                        updateNearestVM();
                        mNearestDiscoverVM = null;
                        break;
                }
                return;
            }
        }
    };

    /**
     * The constructor wires both manager callbacks; mContext stays unset until sharedVMManager
     * assigns it.
     */
    private CCVendingMachineManager() {
        mRegionManager = new   CCVMRegionManager();
        mRegionManager.setCallback(mRegionManagernManagerCallcack);
        // The central manager gets a one-element list holding this fixed service UUID.
        UUID serviceUuid = UUID.fromString("0A37B48B-BC03-42F6-972F-34A3259DA6EF");
        List<UUID> serviceUuids = new ArrayList<>();
        serviceUuids.add(serviceUuid);
        mCentralManager = new   CCVMCentralManager(serviceUuids);
        mCentralManager.setCallback(mCentralManagerCallback);
        mButtonConnectDiscoverVMs = new ArrayList<>();
        mButtonAvailable = false;
    }

    /**
     * Always false, which fixes the paths taken in start and updateBackgroundStatus.
     */
    private boolean isBackgroundScanAvailable() {
        return false;
    }

    /**
     * Returns the machine with the highest averageOfRSSI, keeping the earlier one on a tie, or
     * null when the list is empty; the null check makes the first machine win whatever the seed
     * value. For RSSI values -70, -55 and -55 the second machine is returned.
     */
    @Nullable
    private CCVendingMachine nearestButtonConnnectDiscoverVM() {
        CCVendingMachine nearestVM = null;
        int nearestRssi = 0;
        for (CCVendingMachine vm: mButtonConnectDiscoverVMs) {
            int rssi = vm.averageOfRSSI();
            if (nearestVM != null && nearestRssi >= rssi)
                continue;
            nearestVM = vm;
            nearestRssi = rssi;
        }
        return nearestVM;
    }

    private void resetButtonConnectVMs() {
        // The button list is emptied in any case, but a false broadcast goes out only if buttons
        // were available before.
        boolean oldButtonAvailable = mButtonAvailable;
        mButtonConnectDiscoverVMs.clear();;
        mButtonAvailable = false;
        if (oldButtonAvailable) {
            Intent intent = new Intent();
            intent.setAction(ACTION_DID_CHANGE_BUTTON_AVAILABLE);
            intent.putExtra(EXTRA_BUTTON_AVAILABLE, mButtonAvailable);
            if (mContext != null) {
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Six segments built with 0, used when the purchase count is -1.
     */
    private CCVMSevenSegmentDisplay sevenSegmentDisplayEmpty() {
        List<CCVMSevenSegment> segments = new ArrayList<>();
        for (int i=0; i<6; i++) {
            segments.add(new CCVMSevenSegment(0));
        }
        CCVMSevenSegmentDisplay empty = new CCVMSevenSegmentDisplay(segments);
        return empty;
    }

    /**
     * Each digit maps to a fixed segment pattern, and positions to the left of the number get the
     * pattern for 0. For 42 the string has length 2, so i from 0 to 3 pad, and i=4 and i=5 take
     * "4" and "2".
     */
    private CCVMSevenSegmentDisplay sevenSegmentDisplayFromUInt32(int buy) {
        String value = String.format(Locale.getDefault(), "%d", buy);
        List<CCVMSevenSegment> segments = new ArrayList<>();
        for (int i=0; i<6; i++) {
            CCVMSevenSegment segment;
            // True for the last value.length() positions, which hold the number's digits from most
            // to least significant.
            if (6 - value.length() <= i) {
                String c = value.substring(i - (6 - value.length()), i - (6 - value.length()) + 1);
                int digit = 0;
                try {
                    digit = Integer.parseInt(c, 10);
                } catch (java.lang.NumberFormatException e) {
                }
                switch (digit) {
                    case 0: segment = CCVMSevenSegment.segment(0x3f); break;
                    case 1: segment = CCVMSevenSegment.segment(0x06); break;
                    case 2: segment = CCVMSevenSegment.segment(0x5b); break;
                    case 3: segment = CCVMSevenSegment.segment(0x4f); break;
                    case 4: segment = CCVMSevenSegment.segment(0x66); break;
                    case 5: segment = CCVMSevenSegment.segment(0x6d); break;
                    case 6: segment = CCVMSevenSegment.segment(0x7d); break;
                    case 7: segment = CCVMSevenSegment.segment(0x27); break;
                    case 8: segment = CCVMSevenSegment.segment(0x7f); break;
                    case 9: segment = CCVMSevenSegment.segment(0x6f); break;
                    default:
                        segment = CCVMSevenSegment.segment();
                        break;
                }
            } else {
                // 上位の桁は0で埋める
                segment = new CCVMSevenSegment(0x3f);
            }
            // Each new segment is put at the front, which reverses the order: 42 yields [2, 4, 0,
            // 0, 0, 0], least significant digit first.
            segments.add(0, segment);
        }
        CCVMSevenSegmentDisplay display = new CCVMSevenSegmentDisplay(segments);
        return display;
    }

    /**
     * 管理オブジェクトの取得
     * @param context アプリケーションコンテキスト
     * @return 管理オブジェクト
     */
    public static CCVendingMachineManager sharedVMManager(Context context) {
        // Every call replaces the stored context, and all later broadcasts and manager calls use
        // the latest one.
        if (sInstance == null) {
            sInstance = new CCVendingMachineManager();
        }
        sInstance.mContext = context;
        return sInstance;
    }

    /**
     * The availability check returns false, so it never ends the method early; a repeated value is
     * ignored.
     */
    private void updateBackgroundStatus(boolean background) {
        if (isBackgroundScanAvailable()) {
            return;
        }
        if (mIsBackground == background) {
            return;
        }
        // Going to the background only pauses work that is running: central discovery is paused,
        // the region manager is stopped, and the paused flag records what to resume.
        if (background) {
            if (mIsRunning) {
                mCentralManager.pause();
                mRegionManager.stop(mContext);
                mBackgroundPaused = true;
            }
        } else {
            if (mBackgroundPaused) {
                mRegionManager.start(mContext);
                // Discovery is not resumed while connected, because connect paused it and the
                // disconnect callback restarts it.
                if (!this.isConnectingVendingMachine()) {
                    mCentralManager.start(mContext);
                }
            }
        }
        mIsBackground = background;
    }

    /**
     * Uses each machine's enter and leave change flags to add or remove it from the button list,
     * matched by identifier so a machine is never added twice. An empty discovery list empties the
     * button list.
     */
    private void updateButtonConnectVMs() {
        List<CCVendingMachine> vendingMachines = getDiscoverVMs();
        if (vendingMachines.size() > 0) {
            for (CCVendingMachine vm: vendingMachines) {
                boolean found = false;
                for (CCVendingMachine b: mButtonConnectDiscoverVMs) {
                    if (b.getIdentifier().equals(vm.getIdentifier())) {
                        found = true;
                        break;
                    }
                }
                // Enter is checked first, so a machine flagged for both enter and leave is only
                // added.
                if (vm.isButtonControlEnterChanged()) {
                    if (!found) {
                        mButtonConnectDiscoverVMs.add(vm);
                    }
                } else if (vm.isButtonControlLeaveChanged()) {
                    if (found) {
                        mButtonConnectDiscoverVMs.remove(vm);
                    }
                }
            }
        } else {
            mButtonConnectDiscoverVMs.clear();
        }
        boolean oldButtonAvailable = mButtonAvailable;
        int buttonConnect = mButtonConnectDiscoverVMs.size();
        if (buttonConnect > 0) {
            mButtonAvailable = true;
        } else if (buttonConnect == 0) {
            mButtonAvailable = false;
        }
        // A broadcast goes out only on a change: going from 0 to 1 machine sends true, from 1 to 2
        // sends nothing, and from 1 to 0 sends false.
        if (oldButtonAvailable != mButtonAvailable) {
            Intent intent = new Intent();
            intent.setAction(ACTION_DID_CHANGE_BUTTON_AVAILABLE);
            intent.putExtra(EXTRA_BUTTON_AVAILABLE, mButtonAvailable);
            if (mContext != null) {
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * The nearest machine is the controllable one with the highest averageOfRSSI, ties going to
     * the earlier one, and a broadcast goes out only when the nearest machine's identifier
     * changes.
     */
    private void updateNearestVM() {
        updateButtonConnectVMs();
        CCVendingMachine newDiscoverVM = null;
        int minRssi = 0;
        List<CCVendingMachine> vendingMachines = getDiscoverVMs();
        for (CCVendingMachine vm: vendingMachines) {
            // Machines that can't be controlled are skipped here but can still be in the button
            // list.
            if (!vm.canControl()) {
                continue;
            }
            int rssi = vm.averageOfRSSI();
            if (newDiscoverVM != null && minRssi >= rssi) {
                continue;
            }
            newDiscoverVM = vm;
            minRssi = rssi;
        }
        if (mNearestDiscoverVM == null && newDiscoverVM == null) { //変化無し
            return;
        }
        // Identifiers are compared as strings, so a new object for the same machine doesn't count
        // as a change.
        if (TextUtils.equals(mNearestDiscoverVM != null ? mNearestDiscoverVM.getIdentifier().toString() : "",
                newDiscoverVM != null ? newDiscoverVM.getIdentifier().toString() : "")) {
            return;
        }
        mNearestDiscoverVM = newDiscoverVM;
        Intent intent = new Intent();
        intent.setAction(ACTION_DID_CHANGE_NEAREST_DISCOVER_VM);
        // When the nearest machine is cleared, the broadcast carries no extras.
        if (mNearestDiscoverVM != null) {
            intent.putExtra(EXTRA_VENDING_MACHINE, new ParcelUuid(mNearestDiscoverVM.getIdentifier()));
            intent.putExtra(EXTRA_VENDINGMACHINE_SERIALNUMBER, mNearestDiscoverVM.getAdvertiseInfo().getSerialNumber());
            intent.putExtra(EXTRA_VENDINGMACHINE_TYPE, mNearestDiscoverVM.getAdvertiseInfo().getType());
        }
        if (mContext != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
        }
    }
}
