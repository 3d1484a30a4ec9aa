/*
 * Controls one vending machine reached over BLE: it tracks the connection state, runs a multi-step
 * authorization sequence, and passes client events on to the registered callbacks and receivers.
 * The CCVMBLEP2PClient created in onPeripheralWillConnect sends the requests. Its replies arrive
 * in mP2PClientCallback, which calls nextAuthorizeSequence with the next state; card-server steps
 * run through asynchronous listeners that check canContinueAuthorizeSequence before they act.
 * mAuthorizeState is the shared state: errorAuthorizeSequenceWithServerResponseList sets Error,
 * clearSessionData resets it to Unknown on disconnect, and late replies are dropped once it leaves
 * the running states. RSSI samples pushed through setRSSI feed either fixed-threshold ratio checks
 * or learned checks that decide whether the phone is within control or button range. Most client
 * calls require the Connected state, which isConnected enforces by throwing.
 */
package jp.co.galrevik.cocacolasdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import androidx.annotation.Nullable;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 自販機の制御を行うクラスです。<br>
 * CCVendingMachineは {@link CCVendingMachine.CCVendingMachineCallback} を介して自販機からの応答を通知します。
 */
public class CCVendingMachine {
    /**
     * 自販機とのBluetooth接続/切断状態を表す定数 ( {@link #getState} ) の値として使われます。<br>
     * 切断 / Disconnected
     */
    public static final int CCVendingMachineStateDisconnected = 0;
    /**
     * 自販機とのBluetooth接続/切断状態を表す定数 ( {@link #getState} ) の値として使われます。<br>
     * 接続中 / Connecting
     */
    public static final int CCVendingMachineStateConnecting = 1;
    /**
     * 自販機とのBluetooth接続/切断状態を表す定数 ( {@link #getState} ) の値として使われます。<br>
     * 接続済み / Connected
     */
    public static final int CCVendingMachineStateConnected = 2;
    /**
     * 自販機とのBluetooth接続/切断状態を表す定数 ( {@link #getState} ) の値として使われます。<br>
     * 切断中 / Disconnecting
     */
    public static final int CCVendingMachineStateDisconnecting = 3;

    /**
     * 自販機認証シーケンス状態を表す定数の値として使われます。
     */
    public static final int CCVendingMachineInternalAuthorizeStateUnknown = 0;
    /**
     * Internal authorization steps stored in mAuthorizeState and switched on by
     * nextAuthorizeSequence; the numbers are compared, never ordered, and the run order is not
     * numeric, since ConnectProcessing (13) and GetRetryDeviceInfoProcessing (14) are entered from
     * device-info and connect replies.
     */
    public static final int CCVendingMachineInternalAuthorizeStateInitial = 1;
    public static final int CCVendingMachineInternalAuthorizeStateAuthenticationPrepareing = 2;
    public static final int CCVendingMachineInternalAuthorizeStateAuthenticationProcessing = 3;
    public static final int CCVendingMachineInternalAuthorizeStateGetDeviceInfoProcessing = 4;
    public static final int CCVendingMachineInternalAuthorizeStateGetCokeOnIdProcessing = 5;
    public static final int CCVendingMachineInternalAuthorizeStateCalcOftenUseVM = 6;
    public static final int CCVendingMachineInternalAuthorizeStateGetCokeONPassword = 7;
    public static final int CCVendingMachineInternalAuthorizeStateVMDataDownloading = 8;
    public static final int CCVendingMachineInternalAuthorizeStatePrepareCardEmulationProcessing = 9;
    public static final int CCVendingMachineInternalAuthorizeStateBTCapabilityProcessing = 10;
    public static final int CCVendingMachineInternalAuthorizeStateFinished = 11;
    public static final int CCVendingMachineInternalAuthorizeStateError = 12;
    public static final int CCVendingMachineInternalAuthorizeStateConnectProcessing = 13;
    public static final int CCVendingMachineInternalAuthorizeStateGetRetryDeviceInfoProcessing = 14;

    /**
     * 振動時間(ミリ秒)
     */
    private static final int VIBRATOR_TIME_MSEC = 500;

    /**
     * 振動時の待ち時間
     */
    private static final int VIBRATOR_TIME_WAIT_MSEC = 100;

    /**
     * 振動用
     */
    private Vibrator mVibrator;

    /**
     * 移動平均に使うRSSIサンプル数
     */
    private final int REQUIRED_RSSI_COUNT = 10;

    /**
     * 制御範囲に入ったとみなすRSSI値
     */
    private final int CONTROLAREA_REQUIRED_RSSI = -75;

    /**
     * Set in onPeripheralWillConnect and dropped in clearSessionData; several sequence steps call
     * methods on it without a null check, so they need a prior onPeripheralWillConnect.
     */
    private CCCard mCard;
    private long mUserId;
    /**
     * Session obtained in the AuthenticationPrepareing step and reused by the later card-server
     * helpers that read the often-used VM list, purchase dates and password.
     */
    private CCReaderEmulationSession mCardSession;
    /**
     * The card entry whose COID matched the machine's; its CokeONPW is sent to the relay server in
     * the VMDataDownloading step.
     */
    private CCOftenUseVM mCurrentOftenUseVM;
    private CCVMRemote mRemote;
    /**
     * List read from the card server; CalcOftenUseVM searches it for the machine's COID, and when
     * it holds 64 entries one of the least-used entries is chosen as the slot to write.
     */
    private List<CCOftenUseVM> mOftenUseVMList;
    /**
     * Block number chosen by CalcOftenUseVM, then read by the GetCokeONPassword step to fetch the
     * matching card entry.
     */
    private long mIndividualMachineBlockNo;
    /**
     * True when the machine's COID was found in the often-used list; it picks the write flag sent
     * to the machine and decides whether onRegisterIndividualMachineInfo or the 0x01/0x06 card
     * completion continues the sequence.
     */
    boolean mIndividualMachineExists;
    /**
     * Error stored when a disconnect starts, reported once by the disconnect or fail-to-connect
     * handler and then cleared.
     */
    private CCError mFailedError;
    /**
     * Counts every setRSSI call and is never reset in this class.
     */
    private int mRSSISequenceCount;
    private int mRSSI;
    /**
     * Receivers are kept once each, because the register methods skip entries already in the list.
     */
    private List<CCCardEmulationReceiver> mCardEmulationStartReceivers = new ArrayList<>();
    private List<CCCardEmulationCompletionReceiver> mCardEmulationCompletionReceivers = new ArrayList<>();
    List<CCPIOReceiver> mPioReceivers = new ArrayList<>();
    private CCVendingMachineInnerCallback mInnerCallback;
    /**
     * Set when the disconnect came from promptRequestDisconnect on an authorized client; passed to
     * onDisconnect as 1 or 0.
     */
    private boolean mUserDisconnect;
    /**
     * Set by onPeripheralWillDisconnect when the state never reached Connected, so the next
     * disconnect is reported as onFailToConnect instead of onDisconnect.
     */
    private boolean mFailToConnect;
    private UUID mIdentifier;
    private Date mUpdateDate = new Date();
    private boolean mNextGeneration = false;
    private boolean mAdaptiveAdvertising;
    /**
     * First RSSI sample of this object, with 0 meaning none yet; saved to the learning manager
     * when an adaptive connection completes.
     */
    int mFirstRSSI;
    /**
     * Result of the latest canControl call, refreshed on every setRSSI.
     */
    private boolean mEnteringControlArea;

    /**
     * Used to drop the link directly when the client is not authorized or when the machine asks
     * for disconnection.
     */
    CCVMCentralManager mCentralManager;
    CCVMAdvertiseInfo mAdvertiseInfo;
    CCVendingMachineCallback mCallback;
    URL mRelayServerURL;
    CCVMBLEP2PClient mClient;
    private CCVMPeripheral mPeripheral;
    CCVMCapability mCapability;
    CCVMDeviceInfo mDeviceInfo;
    CCVMInfo mInfo;
    /**
     * Product code recorded by selectProduct or sendCommand, logged as the purchase on a
     * successful 0x01/0x03 completion, and reset to 0 after that log or on a selection error.
     */
    long mPurchasedCCJCProductCode;
    int mDepositAmount;
    /**
     * One of the four CCVendingMachineState constants; a new instance starts at 0, which is
     * Disconnected.
     */
    int mState;
    /**
     * Committed charge type and mode; they change only in onPeripheralWillConnect, in the
     * ConnectProcessing step, and when onChargeMode commits the requested values.
     */
    int mChargeType;
    int mChargeMode;
    int mAuthorizeState;
    /**
     * Requested charge values held until the client's onChargeMode reply commits them; afterwards
     * they go back to mode 1 and type 0.
     */
    int mRequestingChargeType;
    int mRequestingChargeMode;
    /**
     * Set by cancelChargeMode so the matching onChargeMode reply commits the values without
     * calling the public callback.
     */
    boolean mRequestingChargeModeCancel;
    /**
     * Seed read from the machine; together with the card's one-time hardware number it is needed
     * before the BLE authorization request can be built.
     */
    byte[] mAuthSeedData;
    /**
     * ID read from the machine's individual-machine info; the VMDataDownloading step requires it
     * to render as 48 hex characters.
     */
    byte[] mCokeONID;
    Context mContext;
    /**
     * Display shown on old-CA machines right after connection; while it is non-null, connection
     * completes in onSetLEDStatus instead of onConnect.
     */
    CCVMSevenSegmentDisplay mMyNumberSevenSegmentDisplay;

    /**
     * 認証シーケンスが進行中か
     *
     * @return 認証シーケンス中かどうか
     */
    final boolean isAuthorizeSequenceProcessing() {
        // Unknown means no sequence was started or the session was cleared, while Finished and
        // Error end a run; every other value, Initial included, counts as running.
        return (mAuthorizeState != CCVendingMachineInternalAuthorizeStateFinished)
                && (mAuthorizeState != CCVendingMachineInternalAuthorizeStateError)
                && (mAuthorizeState != CCVendingMachineInternalAuthorizeStateUnknown);
    }

    /**
     * Weaker guard for asynchronous card-server listeners, which stop only after clearSessionData
     * resets the state to Unknown; after Error or Finished they still run, but their follow-up
     * calls to nextAuthorizeSequence or the error handler return at once because no sequence is
     * running.
     */
    private boolean canContinueAuthorizeSequence() {
        return mAuthorizeState != CCVendingMachineInternalAuthorizeStateUnknown;
    }

    /**
     * 仮想カードサーバーとの通信が完了したことを通知します。<br>
     * Notifies that the communication with the virtual card server is complete.
     *
     * @param systemId     シリアル通信識別(spi)
     * @param serviceId    カード用途識別(sci)
     * @param delay        遅延の有無
     * @param error        エラー発生時のみエラーを返す。それ以外はnilを返す。
     */
    final void completeCardEmulationSystemId(int systemId, int serviceId, boolean delay, @Nullable CCError error) {
        // The 0x01/0x03 pair without error is treated as a purchase: the phone vibrates for the
        // count CCSDK.vibrationCount(1) gives, the machine id and the recorded product code are
        // logged with the current time, and the code is reset so a later completion does not log
        // the same product.
        if (systemId == 0x01 && serviceId == 0x03 && error == null) {
            vibration(CCSDK.vibrationCount(1));
            if (mAdvertiseInfo != null) {
                // Machine id is derived from the advertised major and minor values, so nothing is
                // logged when no advertise info was set.
                int machineId = CCVMAdvertiseInfo.getVendingMachineId(mAdvertiseInfo.getMajor(), mAdvertiseInfo.getMinor());
                CCLogManager.sharedManager().purchased(mContext, machineId, mPurchasedCCJCProductCode, new Date());
            } // end if
            mPurchasedCCJCProductCode = 0;
        } // end if
        // Every completion receiver whose system and service ids both match is called, for
        // purchases and for any other pair, with the error passed unchanged.
        for (CCCardEmulationCompletionReceiver receiver : mCardEmulationCompletionReceivers) {
            if (receiver.getSystemId() == systemId && receiver.getServiceId() == serviceId) {
                receiver.onCompleteCardEmulation(this, delay, error);
            } // end if
        } // end for
    }

    /**
     * 認証シーケンスを指定の状態へ進めます。<br>
     * 認証シーケンス実行中でない場合は何もしません。<br>
     * 処理を開始できた場合は状態を更新し、trueを返します。
     */
    final boolean nextAuthorizeSequence(int state) {
        CCLog.dfmt("nextAuthorizeSequence state=%d", state);
        // Checks the current state, not the target, so after Finished or Error only authorize(),
        // which sets Initial, lets steps run again.
        if (!isAuthorizeSequenceProcessing()) {
            // 認証シーケンス実行中ではない(切断中も含む)ので次のシーケンスに遷移しない。
            CCLog.dfmt("nextAuthorizeSequence ignore");
            return false;
        }
        // mAuthorizeState is written only at the end and only when the step reports it started; a
        // failing step calls the error handler, which sets Error, and leaves this false so Error
        // is not overwritten with the target state.
        boolean statusUpdate = false;
        switch (state) {
            case CCVendingMachineInternalAuthorizeStateInitial: {
                statusUpdate = true;
                break;
            }
            case CCVendingMachineInternalAuthorizeStateBTCapabilityProcessing: {
                // BT機能を取得
                try {
                    // Reply arrives in onCapability, which stores the capability and moves to
                    // Finished.
                    mClient.readCapability();
                    statusUpdate = true;
                } catch (CCException e) {
                    errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), e.getError());
                }
                break;
            }
            case CCVendingMachineInternalAuthorizeStateAuthenticationPrepareing: {
                // 仮想カードサーバーとのSDK認証
                CCLog.dfmt("仮想カードサーバーとのSDK認証開始 %s", mCard);
                // Two requests run at once here: the card-server reader emulation followed by the
                // OTHWID issue, and the seed read from the machine. Both end by requesting
                // AuthenticationProcessing, which acts only once the hardware number and
                // mAuthSeedData are both present, so whichever finishes second starts the BLE
                // authorization.
                mCard.prepareReaderEmulationWithHandler(new CCCard.OnReaderEmulationWithSessionListener() {
                    @Override
                    public void onReaderEmulationWithSession(@Nullable CCReaderEmulationSession session, @Nullable CCError error) {
                        if (!canContinueAuthorizeSequence()) {
                            return;
                        }
                        CCLog.dfmt("仮想カードサーバーとのSDK認証終了 %s", mCard);
                        // SDK認証完了時のイベント
                        if (error != null) {
                            errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
                        } else {
                            // Session kept for the later card-server helpers in
                            // GetCokeOnIdProcessing, CalcOftenUseVM and GetCokeONPassword.
                            mCardSession = session;
                            CCLog.dfmt("仮想カードサーバーにOTHWID発行要求 %s", mCard);
                            mCard.publishOnetimeHardwareNoWithSession(session, new CCCard.OnPublishOnetimeHardwareNoWithSessionListener() {
                                @Override
                                public void onPublishOnetimeHardwareNoWithSession(@Nullable byte[] hardwareNo, @Nullable CCError error) {
                                    if (!canContinueAuthorizeSequence()) {
                                        return;
                                    }
                                    CCLog.dfmt("仮想カードサーバーにOTHWID発行 %s", mCard);
                                    if (error != null) {
                                        errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
                                    } else {
                                        // OTHWID発行後、次のシーケンスに進む
                                        nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateAuthenticationProcessing);
                                    }
                                }
                            });
                        }
                    }
                });
                // 本体へのSeed読み取り要求
                try {
                    // Reply arrives in onAuthorizeSeed, which stores the seed and requests
                    // AuthenticationProcessing.
                    mClient.readSeed();
                    statusUpdate = true;
                } catch (CCException e) {
                    errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), e.getError());
                }
                break;
            }
            case CCVendingMachineInternalAuthorizeStateAuthenticationProcessing: {
                // BLE認証
                if (mCard.getOneTimeHardwareNo() != null && mAuthSeedData != null) {
                    try {
                        long userId;
                        // Only new-CA or next-generation machines receive the real user id; all
                        // others are sent 0.
                        if (mClient.isNewCA() || mAdvertiseInfo.isNextGeneration()) {
                            userId = mUserId;
                        } else {
                            userId = 0;
                        }
                        CCVMAuth auth = new CCVMAuth(mAuthSeedData);
                        // Reply arrives in mP2PClientCallback.onAuthorize, which moves on to
                        // GetDeviceInfoProcessing.
                        mClient.authorization(auth, userId, mCard.getOneTimeHardwareNo());
                        statusUpdate = true;
                    } catch (CCException e) {
                        errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), e.getError());
                    }
                }
                break;
            }
            // Both states send the same read; onReadDeviceInfo uses the current mAuthorizeState to
            // tell a first read from a retry and choose the next step.
            case CCVendingMachineInternalAuthorizeStateGetDeviceInfoProcessing:
            case CCVendingMachineInternalAuthorizeStateGetRetryDeviceInfoProcessing: {
                // 機器情報を読み取る
                try {
                    mClient.readDeviceInfo();
                    statusUpdate = true;
                } catch (CCException e) {
                    errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), e.getError());
                }
                break;
            }
            case CCVendingMachineInternalAuthorizeStateGetCokeOnIdProcessing: {
                // 自販機LTEタイプを判定
                if (!isModelLTE()) {
                    errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), CCErrorHelper.makeUnknownError());
                    break;
                }
                // 仮想カードサーバーから仮想カードIDとよく使う自販機リストを取得
                CCLog.dfmt("仮想カードサーバーから仮想カードIDとよく使う自販機リスト取得開始 %s", mCard);
                // Again two requests run at once: the often-used VM list from the card server and
                // the individual-machine info from the machine. Both then request CalcOftenUseVM,
                // which does nothing until mCokeONID and mOftenUseVMList are both set, so the
                // second arrival does the work.
                CCCardOftenUseVMReaderEmulationHelper.getOftenUseVendingMachinesWithSession(mCard, mCardSession, new CCCardOftenUseVMReaderEmulationHelper.OnGetOftenUseVMsListener() {
                    @Override
                    public void onGetOftenUseVMs(@Nullable List<CCOftenUseVM> oftenUseVMList, @Nullable CCError error) {
                        if (!canContinueAuthorizeSequence()) {
                            return;
                        }
                        CCLog.dfmt("仮想カードサーバーから仮想カードIDとよく使う自販機リスト取得終了 %s", mCard);
                        if (error != null) {
                            errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
                        } else {
                            mOftenUseVMList = oftenUseVMList;
                            nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateCalcOftenUseVM);
                        }
                    }
                });
                // 本体へ個別自販機情報要求
                try {
                    // Reply arrives in onReadIndividualMachineInfo, which stores mCokeONID and the
                    // relay URL before requesting CalcOftenUseVM.
                    mClient.readIndividualMachineInfo();
                    statusUpdate = true;
                } catch (CCException e) {
                    errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), e.getError());
                }
                break;
            }
            case CCVendingMachineInternalAuthorizeStateCalcOftenUseVM: {
                // 本体から取得したCokeONIDのCOIDがよく使う自販機リストにあるかを判定する
                if (mCokeONID != null && mOftenUseVMList != null) {
                    try {
                        // The COID derived from the machine's ID is searched linearly; the first
                        // entry with the same COID supplies the block number, and a conversion
                        // failure ends the sequence.
                        long mCOID = CCUtil.COIDWithCokeOnID(mCokeONID);
                        mIndividualMachineExists = false;
                        for (int i = 0; i < mOftenUseVMList.size(); i++) {
                            if (mOftenUseVMList.get(i).getCOID() == mCOID) {
                                mIndividualMachineExists = true;
                                mIndividualMachineBlockNo = mOftenUseVMList.get(i).getBlockNo();
                                break;
                            }
                        }
                    } catch (CCException e) {
                        errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), e.getError());
                        break;
                    }

                    // When the COID was not found, a block must be chosen for the machine; when
                    // found, the existing block is reused in the final branch.
                    boolean isValueChanged = mIndividualMachineExists;
                    if (!isValueChanged) {
                        // A list of exactly 64 entries gets a slot chosen among its least-used
                        // entries; any other size gets a new block number past the list.
                        if (mOftenUseVMList.size() == 64) {
                            //処理の効率化のため、カードから自販機毎の個別の購買回数情報を取得する前に
                            //購買回数が最も少ないものを求め、その中から更新日時が最も古いものを求めます。
                            Collections.sort(mOftenUseVMList, new Comparator<CCOftenUseVM>() {
                                @Override
                                public int compare(CCOftenUseVM lhs, CCOftenUseVM rhs) {
                                    return (int) (lhs.getPurchaseCount() - rhs.getPurchaseCount());
                                }
                            });
                            // Collects every entry tied with the lowest count, stopping at the
                            // first higher count; for example counts 1, 1, 3 give two candidates.
                            List<CCOftenUseVM> oledestCandidates = new ArrayList<>();
                            if (mOftenUseVMList.size() >= 1) {
                                oledestCandidates.add(mOftenUseVMList.get(0));
                            }
                            for (int i = 1; i < mOftenUseVMList.size(); i++) {
                                CCOftenUseVM vm = mOftenUseVMList.get(i);
                                if (vm.getPurchaseCount() == oledestCandidates.get(0).getPurchaseCount()) {
                                    oledestCandidates.add(vm);
                                } else {
                                    break;
                                }
                            }
                            // With a tie, purchase dates are fetched from the card server and the
                            // oldest candidate is chosen; statusUpdate is set before that reply
                            // arrives.
                            if (oledestCandidates.size() > 1) {
                                CCLog.dfmt("仮想カードサーバーから購買回数更新日時のリスト取得開始 %s", mCard);
                                final List<CCOftenUseVM> finalOldestCandidates = oledestCandidates;
                                CCCardPurchaseDateReaderEmulationHelper.getPurchaseDatesWithSession(mCard, mCardSession, new CCCardPurchaseDateReaderEmulationHelper.OnGetPurchaseDatesListener() {
                                    @Override
                                    public void onGetPurchaseDates(@Nullable List<CCPurchaseDate> purchaseDates, @Nullable CCError error) {
                                        if (!canContinueAuthorizeSequence()) {
                                            return;
                                        }
                                        CCLog.dfmt("仮想カードサーバーから購買回数更新日時のリスト取得終了 %s", mCard);
                                        if (error != null) {
                                            errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
                                        } else if (mOftenUseVMList.size() != purchaseDates.size()) {
                                            try {
                                                long machineId = finalOldestCandidates.get(0).getBlockNo();
                                                mIndividualMachineBlockNo = machineId;
                                                // Write flag is 0x01 when the machine's COID was not
                                                // in the list and 0x00 when it was.
                                                byte write = !mIndividualMachineExists ? (byte) 0x01 : (byte) 0x00;
                                                mClient.registerIndividualMachineInfo(write, (short) machineId);
                                            } catch (CCException e) {
                                                errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), e.getError());
                                            }
                                        } else {
                                            // Keeps only the dates whose block numbers belong to
                                            // candidates, then sorts them oldest first; for
                                            // example candidates 5 and 9 with block 9 bought
                                            // earlier select block 9.
                                            List<CCPurchaseDate> filteredPurchaseDates = new ArrayList<>(finalOldestCandidates.size());
                                            for (CCOftenUseVM oldestCandidate : finalOldestCandidates) {
                                                for (CCPurchaseDate pd : purchaseDates) {
                                                    if (pd.getBlockNo() == oldestCandidate.getBlockNo()) {
                                                        filteredPurchaseDates.add(pd);
                                                    }
                                                }
                                            }
                                            Collections.sort(filteredPurchaseDates, new Comparator<CCPurchaseDate>() {
                                                @Override
                                                public int compare(CCPurchaseDate lhs, CCPurchaseDate rhs) {
                                                    return lhs.getPurchaseDate().compareTo(rhs.getPurchaseDate());
                                                }
                                            });
                                            CCPurchaseDate oldestDate = filteredPurchaseDates.get(0);
                                            long machineId = oldestDate.getBlockNo();
                                            mIndividualMachineBlockNo = machineId;
                                            try {
                                                byte write = !mIndividualMachineExists ? (byte) 0x01 : (byte) 0x00;
                                                mClient.registerIndividualMachineInfo(write, (short) machineId);
                                            } catch (CCException e) {
                                                errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), e.getError());
                                            }
                                        }
                                    }
                                });
                                statusUpdate = true;
                            } else if (oledestCandidates.size() == 1) {
                                long machineId = oledestCandidates.get(0).getBlockNo();
                                mIndividualMachineBlockNo = machineId;
                                try {
                                    byte write = !mIndividualMachineExists ? (byte) 0x01 : (byte) 0x00;
                                    mClient.registerIndividualMachineInfo(write, (short) machineId);
                                } catch (CCException e) {
                                    errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), e.getError());
                                    break;
                                }
                            }
                            statusUpdate = true;
                            break;
                        } else {
                            // A list shorter than 64 gets the new block number size + 2; for
                            // example 10 entries give block 12.
                            long maxNumber = mOftenUseVMList.size() + 2;
                            mIndividualMachineBlockNo = maxNumber;
                            try {
                                byte write = !mIndividualMachineExists ? (byte) 0x01 : (byte) 0x00;
                                mClient.registerIndividualMachineInfo(write, (short) maxNumber);
                                statusUpdate = true;
                                break;
                            } catch (CCException e) {
                                errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), e.getError());
                                break;
                            }
                        }
                    } else {
                        // COID found: the known block is re-registered with write flag 0x00, and
                        // onRegisterIndividualMachineInfo continues to GetCokeONPassword.
                        try {
                            byte write = mIndividualMachineExists ? (byte) 0x00 : (byte) 0x01;
                            mClient.registerIndividualMachineInfo(write, (short) mIndividualMachineBlockNo);
                            statusUpdate = true;
                        } catch (CCException e) {
                            errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), e.getError());
                        }
                    }
                }
                break;
            }
            case CCVendingMachineInternalAuthorizeStateGetCokeONPassword: {
                // 仮想カードサーバーからよく使う自販機リストのブロック番号に対応するCOIDとCokeONPWを取得
                long blockNo = mIndividualMachineBlockNo;
                CCLog.dfmt("仮想カードサーバーからCOIDとCokeONPW取得開始 %s", mCard);
                CCCardOftenUseVMReaderEmulationHelper.readCokeOnPassWordWithSession(mCard, mCardSession, blockNo, new CCCardOftenUseVMReaderEmulationHelper.OnGetOftenUseVMListener() {
                    @Override
                    public void onGetOftenUseVM(@Nullable CCOftenUseVM oftenUseVM, @Nullable CCError error) {
                        try {
                            if (!canContinueAuthorizeSequence()) {
                                return;
                            }
                            CCLog.dfmt("仮想カードサーバーからCOIDとCokeONPW取得終了 %s", mCard);
                            if (error != null) {
                                errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
                            } else {
                                // よく使う自販機カードのCOIDと本体から読み取ったCOIDが異なる場合のエラーを出す
                                long mCOID = CCUtil.COIDWithCokeOnID(mCokeONID);
                                // The card entry must carry the same COID as the machine; a
                                // mismatch ends the sequence with an invalid-response error.
                                if (mCOID == oftenUseVM.getCOID()) {
                                    mCurrentOftenUseVM = oftenUseVM;
                                    // CokeONPWのダウンロード完了
                                    nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateVMDataDownloading);
                                } else {
                                    error = CCErrorHelper.makeInvalidResponseError();
                                    errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
                                }
                            } // end if
                        } catch (CCException e) {
                            errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), e.getError());
                        }
                    }
                });
                statusUpdate = true;
                break;
            }
            case CCVendingMachineInternalAuthorizeStateVMDataDownloading: {
                // Requires mCokeONID to render as exactly 48 hex characters; otherwise the
                // sequence ends with a null error and the method returns false without a state
                // update.
                String cokeONIDHex = CCUtil.bytesToString(mCokeONID);
                if (cokeONIDHex.length() == 48) {
                    // Password is sent as upper-case hex together with the ID hex to the relay
                    // server stored from individual-machine info.
                    String cokeONPWHex = CCUtil.bytesToString(mCurrentOftenUseVM.getCokeONPW()).toUpperCase();
                    URL relayServerURL = mRelayServerURL;
                    // The remote is kept in mRemote so readInfo and readProducts can later answer
                    // from it instead of asking the machine.
                    CCLog.dfmt("中継サーバーからデータ取得開始 %s", mRemote = new CCVMRemote(relayServerURL, cokeONIDHex, cokeONPWHex));
                    CCLog.dfmt("CokeON URL %s", relayServerURL);
                    mRemote.updateData(null, new CCVMRemote.OnUpdateDataListener() {
                        @Override
                        public void onUpdateData(@Nullable String newCokeONId, @Nullable CCError error) {
                            if (!canContinueAuthorizeSequence()) {
                                return;
                            }
                            CCLog.dfmt("中継サーバーからデータ取得開始 %s", mRemote);
                            if (error != null) {
                                errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
                            } else {
                                // Capability and info come from the relay server here, so this
                                // path reaches Finished without the BTCapability step.
                                mCapability = mRemote.getCapability();
                                mInfo = mRemote.getInfo();
                                nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateFinished);
                            } // end if
                        } // end callback
                    });
                } else {
                    errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), null);
                    return false;
                } // end if
                statusUpdate = true;
                break;
            }
            // Reply arrives in onPrepareCardEmulation, which moves on to BTCapabilityProcessing.
            case CCVendingMachineInternalAuthorizeStatePrepareCardEmulationProcessing: {
                // 本体へカードエミュレーションの準備完了要求
                try {
                    mClient.prepareCardEmulation();
                    statusUpdate = true;
                } catch (CCException e) {
                    errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), e.getError());
                }
                break;
            }
            // Success is reported through the same onAuthorize callback as errors, with the
            // capability and an empty response list.
            case CCVendingMachineInternalAuthorizeStateFinished: {
                // 認証シーケンスが完了したことをコールバックで通知
                CCLog.d("認証シーケンスが完了しました。");
                if (mCallback != null) {
                    mCallback.onAuthorize(this, mCapability, new ArrayList<CCVMServerResponse>(), null);
                }
                statusUpdate = true;
                break;
            }
            case CCVendingMachineInternalAuthorizeStateConnectProcessing: {
                // 新CAへの接続要求
                try {
                    if (mCallback != null) {
                        // The public callback may change the charge type using the device info; by
                        // default it returns the value unchanged.
                        mChargeType = mCallback.chargeTypeForDeviceInfo(this, mDeviceInfo, mChargeType);
                    }
                    // A false return from the client ends the sequence with an unknown error; the
                    // asynchronous reply arrives in onConnect(client, error).
                    if (!mClient.connectUserId(mUserId, mCard.getOneTimeHardwareNo(), mChargeType, mChargeMode)) {
                        errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), CCErrorHelper.makeUnknownError());
                        break;
                    } else {
                        statusUpdate = true;
                    }
                } catch (CCException e) {
                    errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), e.getError());
                    break;
                }
                break;
            }
            case CCVendingMachineInternalAuthorizeStateUnknown: {
                return false;
            }

        } // end switch
        if (statusUpdate) {
            // 最後に認証状態を更新する
            mAuthorizeState = state;
        } // end if
        return statusUpdate;
    }

    /**
     * カードエミュレーションの終了を通知します。<br>
     * Notifies completion of card emulation.
     */
    final void notifyEndCardEmulation() {
        // Start and end notices both go to the list filled by registerCardEmulationStartReceiver.
        for (CCCardEmulationReceiver receiver : mCardEmulationStartReceivers) {
            receiver.onEndCardEmulation(this);
        } // end for
    }

    /**
     * カードエミュレーションの開始を通知します。<br>
     * Notifies start of card emulation.
     */
    final void notifyStartCardEmulation() {
        for (CCCardEmulationReceiver receiver : mCardEmulationStartReceivers) {
            receiver.onStartCardEmulation(this);
        } // end for
    }

    /**
     * 認証シーケンスのエラーをコールバックで通知し、状態をエラーにします。
     */
    final void errorAuthorizeSequenceWithServerResponseList(List<CCVMServerResponse> serverResponseList, CCError error) {
        CCLog.d("認証シーケンスでエラーが発生しました。");
        // Only the first error of a running sequence is reported; once Error is set, errors from
        // the other parallel request return here without a callback.
        if (!isAuthorizeSequenceProcessing()) {
            // 認証シーケンス実行中ではない(切断中も含む)ので通知しない。
            return;
        } // end if
        if (mCallback != null) {
            // Capability is passed as null on every error.
            mCallback.onAuthorize(this, null, serverResponseList, error);
        }
        mAuthorizeState = CCVendingMachineInternalAuthorizeStateError;
    }

    /**
     * 移動平均
     */
    public int averageOfRSSI() {
        // Averages the last REQUIRED_RSSI_COUNT (10) samples, or fewer if the history is shorter,
        // and rounds; for example -70, -71, -73 total -214, and -214/3 = -71.33 rounds to -71.
        // With an empty history the count is 0, the float division gives NaN, and Math.round
        // returns 0.
        List<Integer> rssiHistory = mPeripheral.getRSSIHistory();
        int end = rssiHistory.size() - 1;
        int requiredRssiSpan = REQUIRED_RSSI_COUNT;
        int start = Math.max(end - requiredRssiSpan + 1, 0);
        if (start < 0) {
            return -999;
        }

        int total = 0;
        for (int ii = end; start <= ii; ii--) {
            total += rssiHistory.get(ii);
        } // end for
        int count = (end - start + 1);
        float average = (float) total / count;

        return Math.round(average);
    }

    public void authorize() throws CCException {
        // isConnected either returns true or throws a disconnect error, so callers of these guards
        // get an exception rather than a silent return when not connected.
        if (!isConnected()) {
            return;
        }
        // If the client refuses to start, the state returns to Unknown and the exception is
        // passed on to the caller.
        mAuthorizeState = CCVendingMachineInternalAuthorizeStateInitial;
        try {
            mClient.authorize();
        } catch (CCException e) {
            mAuthorizeState = CCVendingMachineInternalAuthorizeStateUnknown;
            throw e;
        }
    }

    /**
     * Leaves every field at its default, so state is Disconnected (0) and mAuthorizeState is
     * Unknown (0); mPeripheral stays null and the RSSI methods need the other constructor.
     */
    public CCVendingMachine() {
    }

    public CCVendingMachine(Context context, CCVMPeripheral peripheral, CCVMCentralManager centralManager) {
        mCentralManager = centralManager;
        mPeripheral = peripheral;
        mContext = context;
        // Starting at Unknown keeps nextAuthorizeSequence and the error handler inactive until
        // authorize() sets Initial.
        mAuthorizeState = CCVendingMachineInternalAuthorizeStateUnknown;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Without a vibrator service mVibrator stays null and vibration() does nothing.
        if (null != vibrator) {
            mVibrator = vibrator;
        }
    }

    /**
     * Result of the button request comes back through onLightUpButtons.
     */
    public void lightUpButton(List<CCVMProduct> products, int mode) throws CCException {
        if (!isConnected()) {
            return;
        }
        mClient.lightUpButton(products, mode);
    }

    public void lightUpButton(int index, int mode) throws CCException {
        if (!isConnected()) {
            return;
        }
        mClient.lightUpButton(index, mode);
    }

    /**
     * 制御範囲に入ったかを判定します。
     * 直近のRSSIを設定項目の調整可能値から適当となる数値を算出、VM側との接続シーケンスが始まっていないかをチェック
     *
     * @return 制御範囲内進入可否
     */
    public boolean canControl() {
        // Empty history always means outside the control area, and the stored flag is cleared as
        // well.
        List<Integer> rssiHistory = mPeripheral.getRSSIHistory();
        if (rssiHistory.size() == 0) {
            mEnteringControlArea = false;
            return false;
        }

        // Learned mode passes when any of the last OutCount samples meets the learned check; a
        // linked advertisement blocks control in both modes.
        if (isAdaptiveAdvertising()) {
            mEnteringControlArea = checkConnectingForAdaptiveAdvertisingWithFlagIn(false) && !mAdvertiseInfo.isLinked();
        } else {
            int thresholdRSSI = CCSDK.getVendingMachineControlAreaEnterForegroundRSSI();
            int spanCount = CCSDK.getVendingMachineControlAreaEnterSamplingCount();
            int countGorEOR = CCSDK.getVendingMachineControlAreaEnterWithinCount();

            // Ratio rule: among the last spanCount samples, the share at or above the threshold
            // must reach within/span. For example span 5, within 3, threshold -70 and samples -65,
            // -72, -68, -69, -80 give 3/5 = 0.6, which meets 0.6.
            float requiredGorERate = ((float) countGorEOR / (float) spanCount);

            int end = rssiHistory.size() - 1;
            int start = Math.max(rssiHistory.size() - spanCount, 0);
            int earlyGorECount = 0;
            for (int i = end; start <= i; i--) {
                int rssi = rssiHistory.get(i);
                if (thresholdRSSI <= rssi) {
                    earlyGorECount++;
                }
            }
            // With fewer samples than spanCount the share is taken over the samples present; for
            // example two samples both above the threshold give 1.0.
            int total = (end - start + 1);
            float gorERate = (float) earlyGorECount / total;

            mEnteringControlArea = gorERate >= requiredGorERate && !mAdvertiseInfo.isLinked();
        }
        return mEnteringControlArea;
    }

    /**
     * アダプティブアドバタイズが有効か
     * */
    final boolean isAdaptiveAdvertising() {
        // Adaptive mode needs RSSI learning enabled in CCSDK, advertise info present and a
        // next-generation machine.
        if (!CCSDK.isRSSILearningEnabled()) {
            return false;
        }
        if (mAdvertiseInfo == null) {
            return false;
        }
        return mAdvertiseInfo.isNextGeneration();
    }

    /**
     * 直近のRSSIのいずれかが学習済みの接続判定を満たすかを判定します
     * @param latestOnly
     *              - true: 最新のRSSIのみで判定する
     *              - false: 設定された件数分の直近のRSSIで判定する
     */
    private boolean checkConnectingForAdaptiveAdvertisingWithFlagIn(boolean latestOnly) {
        boolean result;
        if (!isAdaptiveAdvertising()) {
            result = false;
            return result;
        }
        // A non-positive OutCount disables the learned check entirely.
        if (CCSDK.getVendingMachineControlAreaAdaptiveAdvertisingOutCount() <= 0) {
            result = false;
            return result;
        }
        List<Integer> rssiHistory = mPeripheral.getRSSIHistory();

        int start;
        int end;
        // latestOnly looks at the newest sample alone; with an empty history end is -1, the loop
        // does not run and the result is false.
        if (latestOnly) {
            end = rssiHistory.size() - 1;
            start = Math.max(0, rssiHistory.size() - 1);
        } else {
            end = rssiHistory.size() - 1;
            int requiredRssiSpan = CCSDK.getVendingMachineControlAreaAdaptiveAdvertisingOutCount();
            start = Math.max(0, rssiHistory.size() - requiredRssiSpan);
        }

        result = false;
        for (int i = end; start <= i; i--) {
            int rssi = rssiHistory.get(i);
            if (CCRSSILearningManager.sharedRssiLearningManager().checkConnecting(rssi)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Sends mode 1 with type 0 and mirrors them as the requested values, so onChargeMode commits
     * mode 1 and type 0 but skips the public callback because of the cancel flag.
     */
    public void cancelChargeMode() throws CCException {
        mClient.setChargeMode(1, 0);
        mRequestingChargeType = 0;
        mRequestingChargeMode = 1;
        mRequestingChargeModeCancel = true;
    }

    public void decontrolLightUpButtons() throws CCException {
        if (!isConnected()) {
            return;
        }
        mClient.decontrolLightUpButtons();
    }

    public void issueAuthNumberSeconds(byte seconds) throws CCException {
        // Values of 0x10 and above throw an invalid-parameter error before the connection is
        // checked.
        if (seconds < 0x10) {
            if (!isConnected()) {
                return;
            }
            mClient.issueAuthNumberSeconds(seconds);
        } else {
            throw new CCException(CCErrorHelper.makeInvalidParamError(null));
        }
    }

    public void onPeripheralDidConnect() {
        // Spec type 2 turns on the shared endian swap, matching the swap flag given to the client
        // in onPeripheralWillConnect.
        if (mAdvertiseInfo.getSpecType() == 2) {
            CCVMEndian.sharedEndian().setSwapEndian(true);
        } else {
            CCVMEndian.sharedEndian().setSwapEndian(false);
        }

        mClient.onPeripheralDidConnect();
    }

    /**
     * Order matters: a running sequence is reported as failed before clearSessionData resets the
     * state to Unknown, since the error handler stays silent once the state is Unknown.
     */
    public void onPeripheralDidDisconnect() {
        mState = CCVendingMachineStateDisconnected;
        mPeripheral.clearRSSIHistory();
        if (isAuthorizeSequenceProcessing()) {
            CCError error = CCErrorHelper.makeDisconnectError();
            errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
        }
        // Calls mCard.clearOneTimeHardwareNo, so a card must have been set by
        // onPeripheralWillConnect.
        clearSessionData();
        if (null != mInnerCallback) {
            mInnerCallback.onDisconnect(this);
        }

        // Stored error is read and cleared so it is delivered once to whichever public callback
        // follows.
        CCError error = mFailedError;
        mFailedError = null;

        // A link that never reached Connected is reported as onFailToConnect; otherwise
        // onDisconnect gets 1 when the disconnect came from promptRequestDisconnect on an
        // authorized client, else 0.
        if (mFailToConnect) {
            mFailToConnect = false;
            if (mCallback != null) {
                mCallback.onFailToConnect(this, error);
            }
        } else {
            int userDisconnect = mUserDisconnect ? 1 : 0;
            if (mCallback != null) {
                mCallback.onDisconnect(this, userDisconnect, error);
            }
        }
    }

    /**
     * Unlike a disconnect, session data is not cleared here; the inner callback is called before
     * the public one.
     */
    public void onPeripheralDidFailToConnect() {
        mState = CCVendingMachineStateDisconnected;
        mPeripheral.clearRSSIHistory();
        if (null != mInnerCallback) {
            mInnerCallback.onFailToConnect(this);
        }
        if (mCallback != null) {
            mCallback.onFailToConnect(this, mFailedError);
        }
        mFailedError = null;
    }

    /**
     * Resets per-connection values and builds a fresh client wired to mP2PClientCallback;
     * mAdvertiseInfo must already be set because its spec type picks the endian swap.
     */
    public void onPeripheralWillConnect(CCVMCentralManager centralManager, CCCard card, CCVMSevenSegmentDisplay myNumberSevenSegmentDisplay, long userId, int chargeType, int chargeMode) {
        mFailToConnect = false;
        mState = CCVendingMachineStateConnecting;
        mMyNumberSevenSegmentDisplay = myNumberSevenSegmentDisplay;
        mPurchasedCCJCProductCode = 0;
        mCard = card;
        mUserId = userId;
        mChargeType = chargeType;
        mChargeMode = chargeMode;
        // Requested charge values start at mode 1 and type 0, the same defaults onChargeMode
        // restores.
        mRequestingChargeMode = 1;
        mRequestingChargeType = 0;
        mUserDisconnect = false;
        boolean swapEndian = (mAdvertiseInfo.getSpecType() == 2);
        CCVMBLEP2PClient client = new CCVMBLEP2PClient(mPeripheral, card, userId, swapEndian);
        client.setCallback(mP2PClientCallback);
        mClient = client;
    }

    /**
     * Acts only once per disconnect; repeated calls while Disconnecting or Disconnected do
     * nothing.
     */
    public void onPeripheralWillDisconnect(CCVMCentralManager centralManager, CCError error) {
        if (mState != CCVendingMachineStateDisconnecting
                && mState != CCVendingMachineStateDisconnected) {
            // Lets the client react before it is dropped; capability and info are cleared with it
            // so later reads do not return stale values.
            mClient.onPeripheralWillConnect();
            // Reaching here before Connected marks the attempt as failed, so
            // onPeripheralDidDisconnect reports onFailToConnect.
            if (mState != CCVendingMachineStateConnected) {
                mFailToConnect = true;
            }
            mFailedError = error;
            mClient = null;
            mCapability = null;
            mInfo = null;
            mState = CCVendingMachineStateDisconnecting;
        }
    }

    public void prepareCardEmulation() throws CCException {
        if (isConnected()) {
            mClient.prepareCardEmulation();
        }
    }

    /**
     * An authorized client asks the machine to disconnect and records the error and user flag for
     * the later disconnect report; otherwise the central manager drops the link at once.
     */
    public void promptRequestDisconnect(@Nullable CCError error) throws CCException {
        if (mClient.isAuthorized()) {
            mClient.promptRequestDisconnect();
            mFailedError = error;
            mUserDisconnect = true;
        } else {
            CCVMCentralManager centralManager = mCentralManager;
            centralManager.disconnectVendingMachine();
        }
    }

    /**
     * Asks the machine unless the client is authorized and device info is cached; the cached value
     * is delivered on the main looper through onReadDeviceInfo.
     */
    public void readDeviceInfo() throws CCException {
        if (!isConnected()) {
            return;
        }
        if (!mClient.isAuthorized() || mDeviceInfo == null) {
            mClient.readDeviceInfo();
        } else {
            if (mCallback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onReadDeviceInfo(CCVendingMachine.this, mDeviceInfo, null);
                    }
                });
            }
        }
    }

    public void readIndividualMachineInfo() throws CCException {
        if (!isConnected()) {
            return;
        }
        mClient.readIndividualMachineInfo();
    }

    /**
     * When a relay-server remote exists, the answer comes from it on the main looper, as a
     * request-failed error if the client is not authorized or no info was downloaded; with no
     * callback set nothing is delivered.
     */
    public void readInfo() throws CCException {
        if (!isConnected()) {
            return;
        }
        if (mRemote != null) {
            if (mCallback != null) {
                if (!mClient.isAuthorized() || mRemote.getInfo() == null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onReadInfo(CCVendingMachine.this, null, CCErrorHelper.makeRequestFailedError());
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onReadInfo(CCVendingMachine.this, mRemote.getInfo(), null);
                        }
                    });
                }
            }
        } else {
            // Without a remote the machine is asked, and its reply in onReadInfo also updates
            // mInfo.
            mClient.readInfo();
        }
    }

    /**
     * Same rule as readInfo for the product list; the failure runnable checks mCallback again when
     * it runs.
     */
    public void readProducts() throws CCException {
        if (!isConnected()) {
            return;
        }
        if (mRemote != null) {
            if (mCallback != null) {
                if (!mClient.isAuthorized() || mRemote.getProducts() == null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.onReadProducts(CCVendingMachine.this, null, CCErrorHelper.makeRequestFailedError());
                            }
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onReadProducts(CCVendingMachine.this, mRemote.getProducts(), null);
                        }
                    });
                }
            }
        } else {
            mClient.readProducts();
        }
    }

    public void readSelectionStatus() throws CCException {
        if (isConnected()) {
            mClient.readSelectionStatus();
        }
    }

    /**
     * Duplicates are judged by the list's contains, that is by equals.
     */
    public void registerCardEmulationCompletionReceiver(CCCardEmulationCompletionReceiver receiver) {
        if (!mCardEmulationCompletionReceivers.contains(receiver)) {
            mCardEmulationCompletionReceivers.add(receiver);
        }
    }

    public void registerCardEmulationStartReceiver(CCCardEmulationReceiver receiver) {
        if (!mCardEmulationStartReceivers.contains(receiver)) {
            mCardEmulationStartReceivers.add(receiver);
        }
    }

    public void registerPIOReceiver(CCPIOReceiver receiver) {
        if (!mPioReceivers.contains(receiver)) {
            mPioReceivers.add(receiver);
        }
    }

    /**
     * Needs info already read and a V33 version of at least 0x11; otherwise an invalid-request or
     * unsupported-version error is thrown.
     */
    public void requestDeviceOperation() throws CCException {
        if (!isConnected()) {
            return;
        }
        if (this.getVMInfo() == null) {
            throw new CCException(CCErrorHelper.makeInvalidRequestError());
        }
        if (this.getVMInfo().getV33Version() == null || this.getVMInfo().getV33Version() < 0x11) {
            throw new CCException(CCErrorHelper.makeInvalidVCCS33VersionUnsupportedError());
        }
        mClient.requestDeviceOperation();
    }

    public void selectProduct(int index, CCVMProduct product, long ccjcCode) throws CCException {
        if (!isConnected()) {
            return;
        }
        mClient.selectProduct(index, product, ccjcCode);
        // Recorded only after the client call returns without throwing; an error reply later
        // clears it in onSelectProduct.
        mPurchasedCCJCProductCode = ccjcCode;
    }

    public void sendCommand(int command, int service, Map<String, Object> params, CCVMCommandParser parser, OnSendCommandListener listener) throws CCException {
        if (!isConnected()) {
            return;
        }
        // 商品選択
        if (command == 0x05
                && params != null
                && ((Number) params.get("CCVMCommandParamSelectProductProcessCommandKey")).intValue() == 0) {
            mPurchasedCCJCProductCode = ((Number) params.get("CCVMCommandParamSelectProductCCJCCodeKey")).longValue();
        }
        // Service number is mapped by CCVMBLEP2PClientUtil according to whether the client talks
        // to a new CA.
        mClient.sendCommandToInternalService(command,
                CCVMBLEP2PClientUtil.sendCommandService(service, mClient.isNewCA()),
                params, parser, listener);
    }

    public void setAdvertiseInfo(CCVMAdvertiseInfo advertiseInfo) {
        mAdvertiseInfo = advertiseInfo;
    }

    public void setCallback(CCVendingMachineCallback callback) {
        mCallback = callback;
    }

    /**
     * Types 1 and 3 are rejected with an invalid-parameter error; other types are sent, and the
     * requested values are stored only after the send succeeds so onChargeMode commits them.
     */
    public void setChargeType(int chargeType, int chargeMode) throws CCException {
        if (chargeType != 1
                && chargeType != 3) {
            setChargeMode(chargeMode, chargeType);
            mRequestingChargeMode = chargeMode;
            mRequestingChargeType = chargeType;
            mRequestingChargeModeCancel = false;
        } else {
            throw new CCException(CCErrorHelper.makeInvalidParamError(null));
        }
    }

    public void setInnerCallback(CCVendingMachineInnerCallback innerCallback) {
        mInnerCallback = innerCallback;
    }

    public void setLEDStatus(CCVMLEDBar ledBar, CCVMSevenSegmentDisplay sevenSegmentDisplay, CCVMUnitDisplay unitDisplay) throws CCException {
        if (!isConnected()) {
            return;
        }
        if (ledBar != null && sevenSegmentDisplay != null && unitDisplay != null) {
            mClient.setLEDStatus(ledBar, sevenSegmentDisplay, unitDisplay);
        } else {
            throw new CCException(CCErrorHelper.makeInvalidRequestError());
        }
    }

    /**
     * Each sample is recorded on the peripheral, counted and immediately re-evaluated through
     * canControl, which updates mEnteringControlArea.
     */
    public void setRSSI(int RSSI) {
        mPeripheral.setRSSI(RSSI);
        // 0 marks "no first sample yet", so a first reading of exactly 0 is replaced by the next
        // one.
        if (mFirstRSSI == 0) {
            mFirstRSSI = RSSI;
        }
        mRSSISequenceCount++;

        // 制御範囲に入ったか監視
        canControl();
    }

    public void setUpdateDate(Date updateDate) {
        mUpdateDate = updateDate;
    }

    public void unregisterCardEmulationCompletionReceiver(CCCardEmulationCompletionReceiver receiver) {
        mCardEmulationCompletionReceivers.remove(receiver);
    }

    public void unregisterCardEmulationStartReceiver(CCCardEmulationReceiver receiver) {
        mCardEmulationStartReceivers.remove(receiver);
    }

    public void unregisterPIOReceiver(CCPIOReceiver receiver) {
        mPioReceivers.remove(receiver);
    }

    /**
     * ボタン制御範囲に入ったかを判定します。
     */
    public boolean isButtonControlEnterChanged() {
        // Same ratio rule as canControl but with the button-area enter threshold; in learned mode
        // only the newest sample is checked, and the result is not stored.
        boolean result = false;
        List<Integer> rssiHistory = mPeripheral.getRSSIHistory();
        if (rssiHistory.size() == 0) {
            return result;
        }

        if (isAdaptiveAdvertising()) {
            result = checkConnectingForAdaptiveAdvertisingWithFlagIn(true) && !mAdvertiseInfo.isLinked();
        } else {
            int thresholdRSSI = CCSDK.getVendingMachineButtonControlAreaEnterRSSI();
            int spanCount = CCSDK.getVendingMachineControlAreaEnterSamplingCount();
            int countGorEOR = CCSDK.getVendingMachineControlAreaEnterWithinCount();

            float requiredGorERate = ((float) countGorEOR / (float) spanCount);

            int end = rssiHistory.size() - 1;
            int start = Math.max(rssiHistory.size() - spanCount, 0);
            int earlyGorECount = 0;
            for (int i = end; start <= i; i--) {
                int rssi = rssiHistory.get(i);
                if (thresholdRSSI <= rssi) {
                    earlyGorECount++;
                } // end if
            } // end for

            int count = (end - start + 1);
            float gorERate = (float) earlyGorECount / count;
            result = gorERate >= requiredGorERate && !mAdvertiseInfo.isLinked();
        }
        return result;
    }

    /**
     * Empty history or a linked advertisement always counts as having left the button area.
     */
    public boolean isButtonControlLeaveChanged() {
        List<Integer> rssiHistory1 = mPeripheral.getRSSIHistory();
        if (rssiHistory1.size() == 0) {
            return true;
        }

        if (mAdvertiseInfo.isLinked()) {
            return true;
        }

        // In learned mode the area is left when none of the last OutCount samples meets the
        // learned check.
        if (isAdaptiveAdvertising()) {
            return !checkConnectingForAdaptiveAdvertisingWithFlagIn(false) || mAdvertiseInfo.isLinked();
        }

        // Ratio rule with the leave threshold: samples strictly below it are counted; for example
        // span 4, within 2, threshold -80 and samples -85, -79, -90, -70 give 2/4 = 0.5, which
        // meets 0.5.
        int thresholdRSSI = CCSDK.getVendingMachineButtonControlAreaLeaveRSSI();
        int spanCount = CCSDK.getVendingMachineControlAreaEnterSamplingCount();
        int countGorEOR = CCSDK.getVendingMachineControlAreaEnterWithinCount();

        float requiredGorERate = ((float) countGorEOR / (float) spanCount);

        int end = rssiHistory1.size() - 1;
        int start = Math.max(rssiHistory1.size() - spanCount, 0);
        int earlyGorECount = 0;
        for (int i = end; start <= i; i--) {
            int rssi = rssiHistory1.get(i);
            if (thresholdRSSI > rssi) {
                earlyGorECount++;
            } // end if
        } // end for
        int count = (end - start + 1);
        float gorERate = (float) earlyGorECount / count;
        return gorERate >= requiredGorERate;
    }

    // region properties

    /**
     * 自販機の識別子
     */
    public UUID getIdentifier() {
        // Identifier comes from the peripheral on each call.
        return mPeripheral.getIdentifier();
    }

    /**
     * 自販機のアドバタイズ情報
     */
    public CCVMAdvertiseInfo getAdvertiseInfo() {
        return mAdvertiseInfo;
    }

    /**
     * 自販機への接続ステータス ( {@link #CCVendingMachineStateConnected}, ...)。
     */
    public int getState() {
        return mState;
    }

    /**
     * 接続中の自販機の投入金額。
     */
    public int getDepositAmount() {
        return mDepositAmount;
    }

    /**
     * 更新日時。
     */
    public Date getUpdateDate() {
        return mUpdateDate;
    }

    /**
     * 次世代機かどうか。
     *
     * @deprecated {@link #isNextGeneration()} を使用してください。
     */
    @Deprecated
    public boolean getNextGeneration() {
        // Delegates to isNextGeneration, which returns false when no advertise info is set.
        return isNextGeneration();
    }

    // endregion properties

    // region mind properties

    public CCVMPeripheral getPeripheral() {
        return mPeripheral;
    }

    public boolean isNextGeneration() {
        if (mAdvertiseInfo == null) {
            return false;
        }
        return mAdvertiseInfo.isNextGeneration();
    }

    public int getChargeType() {
        return mChargeType;
    }

    public int getChargeMode() {
        return mChargeMode;
    }

    public int getFirstRSSI() {
        return mFirstRSSI;
    }

    public CCVendingMachineCallback getCallback() {
        return mCallback;
    }

    public CCVendingMachineInnerCallback getInnerCallback() {
        return mInnerCallback;
    }

    /**
     * Read from the peripheral, not from the mRSSI field.
     */
    public int getRSSI() {
        return mPeripheral.getRSSI();
    }

    /**
     * Unlike the public guards this always throws a disconnect error when not connected; note the
     * parameter order is mode, then type.
     */
    private void setChargeMode(int chargeMode, int chargeType) throws CCException {
        if (!isConnected()) {
            throw new CCException(CCErrorHelper.makeDisconnectError());
        }
        mClient.setChargeMode(chargeMode, chargeType);
    }

    public int getmRSSISequenceCount() {
        return mRSSISequenceCount;
    }

    public CCVMCapability getCapability() {
        return mCapability;
    }

    @Nullable
    public CCVMInfo getVMInfo() {
        return mInfo;
    }

    /**
     * 振動させる
     *
     * @param count 繰り返す回数
     */
    final void vibration(int count) {
        if (null != mVibrator) {
            if (1 < count) {
                // Each repeat is a 100 ms wait followed by 500 ms on. For example, count 3 gives
                // 100,500,100,500,100,500. The -1 plays it once. A count of 0 or less does
                // nothing.
                long[] pattern = new long[count * 2];
                for (int ii = 0; ii < pattern.length; ii += 2) {
                    pattern[ii] = VIBRATOR_TIME_WAIT_MSEC;
                    pattern[ii + 1] = VIBRATOR_TIME_MSEC;
                }
                mVibrator.vibrate(pattern, -1);
            } else if (1 == count) {
                // A count of 1 is a single 500 ms pulse with no leading wait.
                mVibrator.vibrate(VIBRATOR_TIME_MSEC);
            }
        }
    }

    /**
     * Called from onPeripheralDidDisconnect; resetting mAuthorizeState to Unknown is what makes
     * pending card-server listeners return through canContinueAuthorizeSequence.
     */
    private void clearSessionData() {
        CCLog.d("clearSessionData");
        mCard.clearOneTimeHardwareNo();
        mCard = null;
        mUserId = 0;
        mRemote = null;
        mAuthorizeState = CCVendingMachineInternalAuthorizeStateUnknown;
        mAuthSeedData = null;
        mIndividualMachineBlockNo = 0;
        mIndividualMachineExists = false;
        mCurrentOftenUseVM = null;
        mCokeONID = null;
        mRelayServerURL = null;
        mCapability = null;
        mDeviceInfo = null;
        mInfo = null;
        mOftenUseVMList = null;
        mDepositAmount = 0;
    }

    /**
     * Throws a disconnect error for any state other than Connected, including Connecting and
     * Disconnecting.
     */
    private boolean isConnected() throws CCException {
        if (mState != CCVendingMachineStateConnected) {
            throw new CCException(CCErrorHelper.makeDisconnectError());
        }
        return true;
    }

    /**
     * LTE needs device info whose hardware version and BT software version are both at least 0xC8;
     * missing device info gives false.
     */
    final boolean isModelLTE() {
        if (mDeviceInfo == null) {
            return false;
        }
        if (mDeviceInfo.getHardwareVersion() < 0xC8) {
            return false;
        }
        if (mDeviceInfo.getSoftwareVersionBT() < 0xC8) {
            return false;
        }
        return true;
    }

    /**
     * Takes bits 7 and 6 of major; for example 0x4A & 0xC0 = 0x40, and 0x40 >> 6 = 1, so the
     * result is true.
     */
    private boolean isType2() {
        byte type = (byte) ((mAdvertiseInfo.getMajor() & 0xC0) >> 6);
        return type == 1;
    }

    /**
     * Single callback given to each client built in onPeripheralWillConnect; each reply either
     * moves the authorization sequence on or is forwarded to the public callback.
     */
    private CCVMBLEP2PClient.CCVMBLEP2PClientCallback mP2PClientCallback = new CCVMBLEP2PClient.CCVMBLEP2PClientCallback() {
        @Override
        public void onConnect(CCVMBLEP2PClient client) {
            // Vibrates and logs the connection, then decides where connection completes.
            int vibrationCount = CCSDK.vibrationCount(0);
            vibration(vibrationCount);
            if (mAdvertiseInfo != null) {
                int machineId = CCVMAdvertiseInfo.getVendingMachineId(mAdvertiseInfo.getMajor(), mAdvertiseInfo.getMinor());
                CCLogManager.sharedManager().connectedVendingMachine(mContext, machineId);
            }
            // 旧CAの場合は7SegにMyNumber番号を点灯させ、LED設定の完了時に接続完了とする
            if (mMyNumberSevenSegmentDisplay != null && !mClient.isNewCA()) {
                CCVMLEDBar ledBar = new CCVMLEDBar(0xFF0000FF, 2, 0);
                CCVMUnitDisplay unitDisplay = new CCVMUnitDisplay(false, false, false);
                if (mClient != null) {
                    try {
                        mClient.setLEDStatus(ledBar, mMyNumberSevenSegmentDisplay, unitDisplay);
                        return;
                    } catch (CCException e) {
                        // 失敗時はそのまま接続完了とする
                    }
                }
            }
            mState = CCVendingMachineStateConnected;
            if (mCallback != null) {
                mCallback.onConnect(CCVendingMachine.this);
            }
        }

        @Override
        public void onConnect(CCVMBLEP2PClient client, CCError error) {
            // Reply to connectUserId: without device info yet it retries the device-info read in
            // GetRetryDeviceInfoProcessing, otherwise it goes to card-emulation preparation.
            if (error != null) {
                errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
            } else {
                if (mDeviceInfo == null) {
                    nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateGetRetryDeviceInfoProcessing);
                } else {
                    nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStatePrepareCardEmulationProcessing);
                }
            }
        }

        @Override
        public void onAllCharacteristicAvailable(CCVMBLEP2PClient client, CCError error) {
            if (error != null) {
                errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
            } else {
                // Characteristics ready starts the parallel card-server and seed steps of
                // AuthenticationPrepareing.
                nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateAuthenticationPrepareing);
            }
        }

        @Override
        public void onAuthorize(CCVMBLEP2PClient client, CCError error) {
            if (error != null) {
                errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
            } else {
                nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateGetDeviceInfoProcessing);
            }
        }

        @Override
        public void onAuthorizeSeed(CCVMBLEP2PClient client, byte[] seedData, CCError error) {
            // Seed is stored even when an error arrives with it.
            mAuthSeedData = seedData;
            if (error != null) {
                errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
            } else {
                nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateAuthenticationProcessing);
            }
        }

        @Override
        public void onCapability(CCVMBLEP2PClient client, CCVMCapability capability, CCError error) {
            if (error != null) {
                errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
            } else {
                mCapability = capability;
                nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateFinished);
            }
        }

        @Override
        public void onChargeMode(CCVMBLEP2PClient client, CCError error) {
            // Requested values are committed whether or not the reply carries an error, then the
            // requests return to mode 1 and type 0.
            mChargeType = mRequestingChargeType;
            mChargeMode = mRequestingChargeMode;
            mRequestingChargeMode = 1;
            mRequestingChargeType = 0;
            if (mRequestingChargeModeCancel) {
                mRequestingChargeModeCancel = false;
            } else {
                if (mCallback != null) {
                    mCallback.onChargeMode(CCVendingMachine.this, error);
                }
            }
        }

        @Override
        public void onCompleteCardEmulation(CCVMBLEP2PClient client, int systemId, int serviceId, boolean delay, CCError error) {
            // The 0x01/0x06 pair is handled only inside the authorization sequence and is never
            // passed to the completion receivers. It continues the path where the COID was not
            // found: success moves to GetCokeONPassword, failure builds a server response from the
            // userInfo codes, defaulting to 0, and ends the sequence.
            if (systemId == 0x01 && serviceId == 0x06) {
                if (!isAuthorizeSequenceProcessing()) {
                    // 認証シーケンスが中断されたのでカード取得を遷移しない。
                    return;
                }
                if (!mIndividualMachineExists) {
                    // 個別自販機の取得の続きを実行
                    if (error == null) {
                        // カード取得が成功した
                        nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateGetCokeONPassword);
                    } else {
                        // カード取得が失敗した
                        Integer result = 0;
                        if (error.getUserInfo().get("CCErrorCardEmulationServerResponseCodeKey") != null) {
                            result = (Integer) error.getUserInfo().get("CCErrorCardEmulationServerResponseCodeKey");
                        }
                        Integer errorCode = 0;
                        if (error.getUserInfo().get("CCErrorCardEmulationResponseCodeKey") != null) {
                            errorCode = (Integer) error.getUserInfo().get("CCErrorCardEmulationResponseCodeKey");
                        }
                        List<CCVMServerResponse> list = Arrays.asList(new CCVMServerResponse(systemId, serviceId, result, errorCode, false));
                        CCError emulationError = CCErrorHelper.makeCannotCommunicationVMError(error.getUserInfo());
                        errorAuthorizeSequenceWithServerResponseList(list, emulationError);
                    }
                }
                return;
            }

            // On LTE old-CA machines start, end and completion are posted as three nested posts,
            // so each runs on the main looper only after the previous one has run.
            if (isModelLTE() && !client.isNewCA()) {
                // 開始・終了・完了の通知をメインスレッドで順に送信
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyStartCardEmulation();
                        // カードエミュレーションのエンドを送信
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyEndCardEmulation();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        completeCardEmulationSystemId(systemId, serviceId, delay, error);
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                completeCardEmulationSystemId(systemId, serviceId, delay, error);
            }
        }

        @Override
        public void onCompletePIO(CCVMBLEP2PClient client, int systemId, int serviceId, int resultCode, int param, CCError error) {
            // Every PIO receiver whose system and service ids both match receives the result.
            for (CCPIOReceiver receiver : mPioReceivers) {
                if (receiver.getSystemId() == systemId && receiver.getServiceId() == serviceId) {
                    receiver.onRespondPIOWithResult(CCVendingMachine.this, resultCode, param, error);
                }
            }
        }

        @Override
        public void onEndCardEmulation(CCVMBLEP2PClient client) {
            notifyEndCardEmulation();
        }

        @Override
        public void onIssueAuthenticationNumber(CCVMBLEP2PClient client, int authNumber, CCError error) {
            if (mCallback != null) {
                mCallback.onIssueAuthenticationNumber(CCVendingMachine.this, authNumber, error);
            }
        }

        @Override
        public void onLightUpButtons(CCVMBLEP2PClient client, CCError error) {
            if (mCallback != null) {
                mCallback.onLightUpButtons(CCVendingMachine.this, error);
            }
        }

        @Override
        public void onPrepareCardEmulation(CCVMBLEP2PClient client, CCError error) {
            if (error != null) {
                errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
            } else {
                nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateBTCapabilityProcessing);
            }
        }

        @Override
        public void onPromptRequestDisconnect(CCVMBLEP2PClient client, CCError error) {
            if (mCallback != null) {
                mCallback.onRequestDisconnect(CCVendingMachine.this, error);
            }
        }

        @Override
        public void onReadDeviceInfo(CCVMBLEP2PClient client, CCVMDeviceInfo deviceInfo, CCError error) {
            // Device info is stored even on error, so it may become null and make isModelLTE
            // false.
            mDeviceInfo = deviceInfo;
            if (error != null) {
                // Error code 4 from a new CA during the first device-info read is passed over and
                // the sequence goes to ConnectProcessing; any other error, or an error on a retry,
                // ends the sequence.
                if (!client.isNewCA() || error.getCode() != 4 ||
                        mAuthorizeState != CCVendingMachineInternalAuthorizeStateGetDeviceInfoProcessing) {
                    errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
                } else {
                    nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateConnectProcessing);
                }
            } else if (mClient.isNewCA()) {
                if (mAuthorizeState == CCVendingMachineInternalAuthorizeStateGetRetryDeviceInfoProcessing) { //再試行時はカードエミュレーションへ
                    nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStatePrepareCardEmulationProcessing);
                } else {
                    nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateConnectProcessing);
                }
            } else if (isModelLTE()) {
                nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateGetCokeOnIdProcessing);
            } else {
                nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStatePrepareCardEmulationProcessing);
            }
        }

        @Override
        public void onReadIndividualMachineInfo(CCVMBLEP2PClient client, byte[] cokeONID, URL relayServerURL, int dailySalesQuantity, long weeklySalesQuantity, long accumulatedSalesVolume, byte[] vmSpecNum, CCError error) {
            // Outside a running sequence (a direct readIndividualMachineInfo call) the result goes
            // to the public callback; inside it a relay URL is required, saved through CCSDK, and
            // CalcOftenUseVM is requested.
            if (error != null) {
                errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
            } else if (isAuthorizeSequenceProcessing()) {
                if (relayServerURL != null) {
                    mCokeONID = cokeONID;
                    mRelayServerURL = relayServerURL;
                    CCSDK.saveRelayServerURL(mRelayServerURL);
                    nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateCalcOftenUseVM);
                } else {
                    errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), CCErrorHelper.makeInvalidResponseError());
                } // end if
            } else {
                if (mCallback != null) {
                    mCallback.onReadIndividualMachineInfo(CCVendingMachine.this, vmSpecNum, error);
                }
            } // end if
        }

        @Override
        public void onReadInfo(CCVMBLEP2PClient client, CCVMInfo info, CCError error) {
            // Cached for getVMInfo, which requestDeviceOperation uses for its version check.
            mInfo = info;
            if (mCallback != null) {
                mCallback.onReadInfo(CCVendingMachine.this, info, error);
            } // end if
        }

        @Override
        public void onReadProducts(CCVMBLEP2PClient client, List<CCVMProduct> products, CCError error) {
            if (mCallback != null) {
                mCallback.onReadProducts(CCVendingMachine.this, products, error);
            } // end if
        }

        @Override
        public void onRegisterIndividualMachineInfo(CCVMBLEP2PClient client, CCError error) {
            // When the COID was not found, this reply is ignored and the sequence continues from
            // the 0x01/0x06 card-emulation completion instead.
            if (!mIndividualMachineExists) {
                return;
            }
            if (error != null) {
                errorAuthorizeSequenceWithServerResponseList(new ArrayList<CCVMServerResponse>(), error);
            } else {
                nextAuthorizeSequence(CCVendingMachineInternalAuthorizeStateGetCokeONPassword);
            }
        }

        @Override
        public void onRequestDisconnect(CCVMBLEP2PClient client, boolean needsReauthorize, byte[] cardIDm) {
            // The card IDm is reported only when reauthorization is needed, and the link is
            // dropped in every case.
            if (needsReauthorize && mCallback != null) {
                mCallback.onUseCardIDm(CCVendingMachine.this, cardIDm);
            } // end if
            // 常に切断
            CCVMCentralManager centralManager = mCentralManager;
            centralManager.disconnectVendingMachine();
        }

        @Override
        public void onSelectProduct(CCVMBLEP2PClient client, CCError error) {
            if (error != null) {
                // Clearing the code on error keeps a later purchase completion from logging this
                // product.
                mPurchasedCCJCProductCode = 0;
            } // end if
            if (mCallback != null) {
                mCallback.onSelectProduct(CCVendingMachine.this, error);
            } // end if
        }

        @Override
        public void onSetLEDStatus(CCVMBLEP2PClient client, CCError error) {
            // While Connecting this is the completion of the old-CA LED step, so the state becomes
            // Connected and onConnect fires; at other times the public onSetLEDStatus is called.
            if (mState == CCVendingMachineStateConnecting) {
                mState = CCVendingMachineStateConnected;
                if (isAdaptiveAdvertising()) {
                    int firstRSSI = mFirstRSSI;
                    // With no recorded first sample the current peripheral RSSI is saved to the
                    // learning manager instead.
                    if (firstRSSI == 0) {
                        firstRSSI = getRSSI();
                    }
                    CCRSSILearningManager.sharedRssiLearningManager().save(firstRSSI);
                }
                if (mCallback != null) {
                    mCallback.onConnect(CCVendingMachine.this);
                } // end if
            } else {
                if (mCallback != null) {
                    mCallback.onSetLEDStatus(CCVendingMachine.this, error);
                } // end if
            } // end if
        }

        @Override
        public void onStartCardEmulation(CCVMBLEP2PClient client) {
            notifyStartCardEmulation();
        }

        @Override
        public void onUpdateDepositAmount(CCVMBLEP2PClient client, CCVMDepositAmount depositAmount, CCError error) {
            CCLog.dfmt("onUpdateDepositAmount %d", depositAmount.getAmount());
            // Latest amount is kept for getDepositAmount and reset to 0 by clearSessionData.
            mDepositAmount = depositAmount.getAmount();
        }

        @Override
        public void onUpdateSelectionStatus(CCVMBLEP2PClient client, CCVMSelectionStatus selectionStatus, CCError error) {
            if (mCallback != null) {
                mCallback.onUpdateSelectionStatus(CCVendingMachine.this, selectionStatus, error);
            }
        }

        @Override
        public void onUpdateStatus(CCVMBLEP2PClient client, CCVMStatus vmStatus, CCError error) {
            if (mCallback != null) {
                mCallback.onUpdateVMStatus(CCVendingMachine.this, vmStatus, error);
            }
        }
    };
    // endregion mind properties

    public interface OnSendCommandListener extends CCVMBLEP2PClient.OnSendCommandListener {

    }

    /**
     * Defines an interface to deal with callbacks of {@link CCVendingMachine}.<br>
     * CCVendingMachineの応答通知を受け取るためのコールバックを宣言しています。
     */
    public abstract static class CCVendingMachineCallback {

        /**
         * 認証シーケンスの完了またはエラーを通知します。
         */
        public void onAuthorize(CCVendingMachine vm, @Nullable CCVMCapability capability, List<CCVMServerResponse> responses, @Nullable CCError error) {

        }

        /**
         * 自販機への接続が完了したことを通知します。
         */
        public void onConnect(CCVendingMachine vm) {

        }

        /**
         * 自販機から切断が完了したことを通知します。<br>
         * 意図しない切断の場合はerrorがnilでない値となります。<br>
         */
        public void onDisconnect(CCVendingMachine vm, int userDisconnect, @Nullable CCError error) {

        }

        /**
         * 自販機への充電モードの設定が完了したことを通知します。
         */
        public void onChargeMode(CCVendingMachine vm, @Nullable CCError error) {

        }

        /**
         * 自販機への接続が失敗したことを通知します。
         */
        public void onFailToConnect(CCVendingMachine vm, @Nullable CCError error) {

        }

        /**
         * 認証番号の発行結果を通知します。
         */
        public void onIssueAuthenticationNumber(CCVendingMachine vm, int authenticationNumber, @Nullable CCError error) {

        }

        /**
         * 商品ボタンのLED制御リクエストの操作が完了したことを通知します。
         */
        public void onLightUpButtons(CCVendingMachine vm, @Nullable CCError error) {

        }

        /**
         * カードエミュレーション準備が完了したことを通知します。
         */
        public void onPrepareCardEmulation(CCVendingMachine vm, @Nullable CCError error) {

        }

        /**
         * 切断要求を本体が受理したことを通知します。
         */
        public void onRequestDisconnect(CCVendingMachine vm, @Nullable CCError error) {

        }

        /**
         * 自販機から機器情報の読み取りが完了したことを通知します。<br>
         * errorがnilでない場合は自販機からのエラー応答が発生したことを表します。
         */
        public void onReadDeviceInfo(CCVendingMachine vm, CCVMDeviceInfo deviceInfo, @Nullable CCError error) {

        }

        /**
         * 自販機から個別自販機情報の読み取りが完了したことを通知します。<br>
         * errorがnilでない場合は自販機からのエラー応答が発生したことを表します。
         */
        public void onReadIndividualMachineInfo(CCVendingMachine vm, byte[] vmSpecNum, @Nullable CCError error) {

        }

        /**
         * 自販機から自販機情報の読み取りが完了したことを通知します。<br>
         * errorがnilでない場合は自販機からのエラー応答が発生したことを表します。
         *
         * @param vm
         * @param info  取得できた場合に値が入ります
         * @param error
         */
        public void onReadInfo(CCVendingMachine vm, CCVMInfo info, CCError error) {

        }

        /**
         * 自販機から商品情報の読み取りが完了したことを通知します。<br>
         * errorがnilでない場合は自販機からのエラー応答が発生したことを表します。
         */
        public void onReadProducts(CCVendingMachine vm, @Nullable List<CCVMProduct> products, @Nullable CCError error) {

        }

        /**
         * 切断要求時に使用したカードのIDmを通知します。
         */
        public void onUseCardIDm(CCVendingMachine vm, byte[] cardIDm) {

        }

        /**
         * 商品選択の結果を通知します。
         */
        public void onSelectProduct(CCVendingMachine vm, @Nullable CCError error) {

        }

        /**
         * LED状態の設定が完了したことを通知します。
         */
        public void onSetLEDStatus(CCVendingMachine vm, @Nullable CCError error) {

        }


        /**
         * 選択状態の更新を通知します。
         */
        public void onUpdateSelectionStatus(CCVendingMachine vm, @Nullable CCVMSelectionStatus selectionStatus, @Nullable CCError error) {

        }

        /**
         * 自販機の状態の更新を通知します。
         */
        public void onUpdateVMStatus(CCVendingMachine vm, CCVMStatus vmStatus, @Nullable CCError error) {

        }


        /**
         * 自販機から機器情報に沿ったチャージタイプを選ぶ
         * @param vm
         * @param deviceInfo 機器情報
         * @param chargeType 現在のチャージタイプ
         */
        public int chargeTypeForDeviceInfo(CCVendingMachine vm, @Nullable CCVMDeviceInfo deviceInfo, int chargeType) {
            // Default keeps the current charge type, so ConnectProcessing sends it unchanged.
            return chargeType;
        }

    }

    /**
     * CCVendingMachineの応答通知を受け取るためのコールバックを宣言しています。<br>
     */
    public abstract static class CCVendingMachineInnerCallback {

        /**
         * Called by the disconnect and fail-to-connect handlers before the public callback.
         */
        public void onDisconnect(CCVendingMachine vm) {

        }

        public void onFailToConnect(CCVendingMachine vm) {

        }
    }
}
