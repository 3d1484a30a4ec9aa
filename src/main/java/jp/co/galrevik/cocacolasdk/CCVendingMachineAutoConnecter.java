/*
 * Connects automatically to the nearest discovered vending machine, using a stored card, /PMNR,
 * user ID, charge type and charge mode. start registers a local broadcast receiver for the
 * nearest-machine-changed action and makes one immediate attempt. Each later broadcast triggers
 * another attempt through connectIfNeeds, until stop unregisters the receiver. connectIfNeeds
 * works through the shared CCVendingMachineManager and notifies the optional callback before it
 * requests a connection, and again once the manager accepts it.
 */
package jp.co.galrevik.cocacolasdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 自動販売機に自動接続します。
 */
public class CCVendingMachineAutoConnecter {
    // パラメータ
    private CCCard mCard;
    private int mMyNumber;
    private long mUserId;
    private int mChargeType;
    private int mChargeMode;

    private boolean mIsRunning;
    private Context mContext;
    private CCVendingMachineAutoConnecterCallback mCallback;

    /**
     * Registered only between start and stop. Each intent carrying the nearest-machine-changed
     * action leads to a fresh connectIfNeeds call.
     */
    private final BroadcastReceiver mVMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("jp.co.galrevik.cocacolasdk.ACTION_DID_CHANGE_NEAREST_DISCOVER_VM")) {
                connectIfNeeds();
            }
        }
    };

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param card     カード
     * @param myNumber /PMNR
     */
    @Deprecated
    public CCVendingMachineAutoConnecter(Context context, CCCard card, int myNumber) throws CCException {
        // Deprecated form, which fills in user ID 0, charge type 0 and charge mode 1.
        init(context, card, myNumber, 0, 0, 1);
    }

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param card     カード
     * @param myNumber /PMNR
     * @param userId   ユーザID
     */
    public CCVendingMachineAutoConnecter(Context context, CCCard card, int myNumber, long userId) throws CCException {
        init(context, card, myNumber, userId, 0, 1);
    }

    /**
     * コンストラクタ
     *
     * @param context    コンテキスト
     * @param card       カード
     * @param myNumber   /PMNR
     * @param userId     ユーザID
     * @param chargeType /CHRGTYPE
     * @param chargeMode /CHRGMODE
     */
    public CCVendingMachineAutoConnecter(Context context, CCCard card, int myNumber, long userId, int chargeType, int chargeMode) throws CCException {
        init(context, card, myNumber, userId, chargeType, chargeMode);
    }

    /**
     * Stores the context first, then validates card, /PMNR and user ID through their setters. If
     * any of them fails, the constructor throws an invalid-parameter error, and the short-circuit
     * || means the later setters are not reached. Charge type and mode are stored without checks.
     */
    private void init(Context context, CCCard card, int myNumber, long userId, int chargeType, int chargeMode) throws CCException {
        mContext = context;

        if (!setCard(card) || !setMyNumber(myNumber) || !setUserId(userId)) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }

        setChargeType(chargeType);
        setChargeMode(chargeMode);
    }

    /**
     * Returns without action in five cases: the manager is not running, it is already connecting,
     * there is no nearest machine, the machine is not disconnected, or its advertise info is
     * missing or reports it as linked. It does not read mIsRunning.
     * willConnectionRequestVendingMachine fires before manager.connect; willConnectVendingMachine
     * fires only when connect returns true.
     */
    public void connectIfNeeds() {
        CCVendingMachineManager manager = CCVendingMachineManager.sharedVMManager(mContext);
        if (!manager.isRunning()) return;
        if (manager.isConnectingVendingMachine()) return;

        CCVendingMachine vm = manager.getNearestDiscoverVM();
        if (vm == null) return;
        if (vm.getState() != CCVendingMachine.CCVendingMachineStateDisconnected) return;
        if (vm.getAdvertiseInfo() == null) return;
        if (vm.getAdvertiseInfo().isLinked()) return;

        if (mCallback != null) {
            mCallback.willConnectionRequestVendingMachine(this, vm);
        }

        if (!manager.connect(vm, mCard, mMyNumber, mUserId, mChargeType, mChargeMode)) return;

        if (mCallback != null) {
            mCallback.willConnectVendingMachine(this, vm);
        }
    }

    /**
     * カードを取得します。
     *
     * @return カード
     */
    public CCCard getCard() {
        return mCard;
    }

    public int getChargeMode() {
        return mChargeMode;
    }

    public int getChargeType() {
        return mChargeType;
    }

    /**
     * /PMNR を取得します。
     *
     * @return /PMNR
     */
    public int getMyNumber() {
        return mMyNumber;
    }

    /**
     * ユーザIDを取得します。
     *
     * @return ユーザID
     */
    public long getUserId() {
        return mUserId;
    }

    /**
     * 実行中かどうか判定します。
     *
     * @return true:実行中/false:停止中
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * コールバックを設定します。
     *
     * @param callback コールバック
     */
    public void setCallback(CCVendingMachineAutoConnecterCallback callback) {
        mCallback = callback;
    }

    /**
     * カードを設定します。
     *
     * @param card カード
     * @return 結果(true:成功/false:失敗)
     */
    public boolean setCard(CCCard card) {
        if (card == null) return false;
        mCard = card;
        return true;
    }

    public void setChargeMode(int chargeMode) {
        mChargeMode = chargeMode;
    }

    public void setChargeType(int chargeType) {
        mChargeType = chargeType;
    }

    /**
     * /PMNR を設定します。
     *
     * @param myNumber /PMNR
     * @return 結果(true:成功/false:失敗)
     */
    public boolean setMyNumber(int myNumber) {
        // Accepts 0 to 99999 and the single negative value -1. For example, -1 and 99999 are
        // stored, while -2 and 100000 return false and keep the previous value.
        if ((myNumber < 0 && myNumber != -1) || 99999 < myNumber) return false;
        mMyNumber = myNumber;
        return true;
    }

    /**
     * ユーザIDを設定します。
     *
     * @param userId ユーザID
     * @return 結果(true:成功/false:失敗)
     */
    public boolean setUserId(long userId) {
        // Accepts 0 to 999999999999 (twelve digits); any value outside that range keeps the old
        // value and returns false.
        if (userId < 0 || 999999999999L < userId) return false;
        mUserId = userId;
        return true;
    }

    /**
     * 自動接続を開始します。
     *
     * @return 結果(true:成功/false:失敗)
     */
    public boolean start() {
        // Repeats the setter range checks, so start returns false if the stored values are out of
        // range. When the connecter is already running, it returns true without registering the
        // receiver again.
        if (mCard == null) return false;
        if (mMyNumber < 0 && mMyNumber != -1 || 99999 < mMyNumber) return false;
        if (mUserId < 0 || 999999999999L < mUserId) return false;
        if (mIsRunning) return true;
        mIsRunning = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.galrevik.cocacolasdk.ACTION_DID_CHANGE_NEAREST_DISCOVER_VM");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mVMReceiver, filter);

        connectIfNeeds();

        return true;
    }

    /**
     * 自動接続を終了します。
     */
    public void stop() {
        // Clears the running flag and unregisters the receiver, so later broadcasts start no new
        // attempts. A connection that was already requested is not touched here.
        mIsRunning = false;

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mVMReceiver);
    }

    /**
     * このクラスのコールバックを定義
     * <p>
     * 自動販売機自動接続クラスのコールバックです。
     */
    public interface CCVendingMachineAutoConnecterCallback {
        /**
         * 接続しようとしていることを通知します。
         *
         * @param connecter      自動販売機自動接続クラス
         * @param vendingMachine 自動販売機
         */
        void willConnectVendingMachine(CCVendingMachineAutoConnecter connecter, CCVendingMachine vendingMachine);

        /**
         * 接続リクエストしようとしていることを通知します。
         *
         * @param connecter      自動販売機自動接続クラス
         * @param vendingMachine 自動販売機
         */
        void willConnectionRequestVendingMachine(CCVendingMachineAutoConnecter connecter, CCVendingMachine vendingMachine);
    }

}
