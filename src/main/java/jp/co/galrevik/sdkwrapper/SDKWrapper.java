/*
 * Runs a vending-machine purchase procedure in one of three modes over a CCVendingMachine and
 * reports one end result to an SDKWrapperCallback. The constructor replaces the machine's callback
 * with an internal hook. The hook forwards each event to the callback that was installed before.
 * The exception is a response that completes a request the wrapper is waiting on under an
 * AsyncCallbackManager key. Fast mode reads products, lights salable buttons and waits for a
 * selection; after the delegate validates it, a D-Ticket purchase is sent and the procedure ends
 * when the receipt card emulation completes. Shortcut mode sends the purchase for a UsualProduct
 * at once, and normal mode only keeps alive. The state field rejects overlapping starts, and
 * requestEndProcedure resets it, so onEndProcedure is reported at most once, whichever of timeout,
 * disconnect, receipt, failure or stop comes first. Steps posted to the main looper and the
 * keep-alive task on a Timer thread read and write the same fields.
 */
package jp.co.galrevik.sdkwrapper;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacoladigitalticket.CCDTicketCardEmulationCompletionReceiver;
import jp.co.galrevik.cocacoladigitalticket.CCVendingMachineDTicketHelper;
import jp.co.galrevik.cocacolareceipt.CCReceiptCardEmulationCompletionReceiver;
import jp.co.galrevik.cocacolasdk.CCDefaultCardEmulationReceiver;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCException;
import jp.co.galrevik.cocacolasdk.CCVMCapability;
import jp.co.galrevik.cocacolasdk.CCVMDeviceInfo;
import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVMSelectionStatus;
import jp.co.galrevik.cocacolasdk.CCVMServerResponse;
import jp.co.galrevik.cocacolasdk.CCVMStatus;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;

/**
 * CCSDKWrapper 型
 * CCVendingMachine を操作するラッパを提供する。
 * 購入手順の状態管理やエラー処理の簡略化を図るものである。
 */

public class SDKWrapper {
    /**
     * ProcedureMode
     * startPurchaseProcedureで使用できる手順のモード。
     */
    @IntDef(value = {PROCEDURE_MODE_FAST, PROCEDURE_MODE_SHORTCUT, PROCEDURE_MODE_NORMAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProcedureMode {}

    /**
     * PROCEDURE_MODE_FAST
     * 高速手順。
     * 商品リストを取得し、在庫のある商品ボタンをBLINKさせてから商品選択を待つ。
     */
    public static final int PROCEDURE_MODE_FAST = 1;

    /**
     * PROCEDURE_MODE_SHORTCUT
     * 既定値指定購入。
     * UsualProduct で指定された商品の購入を即座に開始する。
     */
    public static final int PROCEDURE_MODE_SHORTCUT = 2;

    /**
     * PROCEDURE_MODE_NORMAL
     * リーダーモード。
     * キープアライブのみを行う。
     */
    public static final int PROCEDURE_MODE_NORMAL = 3;

    /**
     * ProcedureResult
     * 購入処理完了のリザルト。
     */
    @IntDef(value = {PROCEDURE_RESULT_DISCONNECTED_FROM_APP, PROCEDURE_RESULT_DISCONNECTED_FROM_VM, PROCEDURE_RESULT_PURCHASE_UNAVAILABLE, PROCEDURE_RESULT_STOP_PROCEDURE, PROCEDURE_RESULT_FAILED_UNKNOWN, PROCEDURE_RESULT_SUCCEEDED, PROCEDURE_RESULT_CONDITIONAL_SUCCESS, PROCEDURE_RESULT_REQUEST_DTICKET_FAILED, PROCEDURE_RESULT_SELECT_PRODUCT_FAILED, PROCEDURE_RESULT_DTICKET_PAYMENT_FAILED, PROCEDURE_RESULT_PURCHASE_TIMEOUT, PROCEDURE_RESULT_BLUETOOTH_DISCONNECTED, PROCEDURE_RESULT_DTICKET_SERVER_RESPONSE_FAILED, PROCEDURE_RESULT_RECEIPT_SERVER_RESPONSE_FAILED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProcedureResult {}

    /**
     * アプリ側の要求により購入手順中に切断された。
     */
    public static final int PROCEDURE_RESULT_DISCONNECTED_FROM_APP = -202;

    /**
     * VM側から購入手順中に切断された。
     */
    public static final int PROCEDURE_RESULT_DISCONNECTED_FROM_VM = -201;

    /**
     * 購入可否の確認で購入不可と判定された。
     */
    public static final int PROCEDURE_RESULT_PURCHASE_UNAVAILABLE = -102;

    /**
     * stopPurchaseProcedure により中断された。
     */
    public static final int PROCEDURE_RESULT_STOP_PROCEDURE = -101;

    /**
     * 不明なエラー。
     */
    public static final int PROCEDURE_RESULT_FAILED_UNKNOWN = -1;

    /**
     * 成功
     */
    public static final int PROCEDURE_RESULT_SUCCEEDED = 0;

    /**
     * 条件付き成功
     */
    public static final int PROCEDURE_RESULT_CONDITIONAL_SUCCESS = 1;


    // Extend Errors
    /**
     * Bluetooth の接続断
     */
    public static final int PROCEDURE_RESULT_BLUETOOTH_DISCONNECTED = -2;

    /**
     * D-Ticketリクエスト失敗
     */
    public static final int PROCEDURE_RESULT_REQUEST_DTICKET_FAILED = -205;

    /**
     * Product選択失敗
     */
    public static final int PROCEDURE_RESULT_SELECT_PRODUCT_FAILED = -204;

    /**
     * D-Ticket購入失敗
     */
    public static final int PROCEDURE_RESULT_DTICKET_PAYMENT_FAILED = -203;

    /**
     * D-Ticket購入時のサーバーレスポンス失敗
     */
    public static final int PROCEDURE_RESULT_DTICKET_SERVER_RESPONSE_FAILED = -301;

    /**
     * レシートデータ受信時のサーバーレスポンス失敗
     */
    public static final int PROCEDURE_RESULT_RECEIPT_SERVER_RESPONSE_FAILED = -302;

    /**
     * 購入可否の確認がタイムアウトした
     */
    public static final int PROCEDURE_RESULT_PURCHASE_TIMEOUT = -103;


    /**
     * 非動作状態。
     */
    private final static int PROCEDURE_STATE_NONE = 0;

    /**
     * 高速モード、開始直後
     */
    private final static int PROCEDURE_STATE_FAST_MODE_IDLE = 101;

    /**
     * 高速モード、商品リスト取得後のボタン点灯待ち
     */
    private final static int PROCEDURE_STATE_FAST_MODE_GET_PRODUCTS = 102;

    /**
     * 高速モード、ボタンBLINK中の商品選択待ち
     */
    private final static int PROCEDURE_STATE_FAST_MODE_BLINK = 103;

    /**
     * 高速モード、選択商品の購入可否確認中
     */
    private final static int PROCEDURE_STATE_FAST_MODE_SELECT_PRODUCT = 104;

    /**
     * 高速モード、購入処理結果待ち
     */
    private final static int PROCEDURE_STATE_FAST_MODE_PURCHASE = 105;

    /**
     * 高速モード、レシート再生完了
     */
    private final static int PROCEDURE_STATE_FAST_MODE_FINISH = 106;

    /**
     * 既定値指定購入、開始直後
     */
    private final static int PROCEDURE_STATE_SHORTCUT_MODE_IDLE = 201;

    /**
     * 既定値指定購入、購入処理結果待ち
     */
    private final static int PROCEDURE_STATE_SHORTCUT_MODE_PURCHASE = 202;

    /**
     * 既定値指定購入、レシート再生完了
     */
    private final static int PROCEDURE_STATE_SHORTCUT_MODE_FINISH = 203;

    /**
     * リーダーモード、購入手順中
     */
    private final static int PROCEDURE_STATE_NORMAL = 301;

    /**
     * 送信を遅らせる場合の、購入可否確認開始からの待ち時間（ミリ秒）
     */
    private static final long LATE_SENDING_TIME = 300;

    /**
     * Delivers the result of fetchProductsWithCompletion. After a sent read the list is never
     * null, though it may be empty while the exception is set. A null list comes with
     * CCErrorExclusive when the fetch request could not be registered.
     */
    public interface FetchProductsCallback {
        void onComplete(@Nullable List<CCVMProduct> fetchedProducts, @Nullable CCException exception);
    }

    /**
     * Answers selectProduct through SelectProductKey. It gets the lookup error when no cached
     * product matches, or the error or success of the D-Ticket purchase response.
     */
    public interface SelectProductProcedureCallback {
        void onComplete(@Nullable CCException exception);
    }

    /**
     * Receives null when the requested mode has been entered, otherwise the reason the start was
     * refused or failed. In shortcut mode an exclusive error can follow an earlier null.
     */
    public interface StartPurchaseProcedureCallback {
        void onComplete(@Nullable CCException exception);
    }

    /**
     * Completed either at once or after an in-flight step has acknowledged the stop by completing
     * StopRequestKey.
     */
    public interface StopPurchaseProcedureCallback {
        void onComplete(@Nullable CCException exception);
    }

    public interface SDKWrapperCallback {
        /**
         * The purchase timeout is already armed when this is called. An answer given after
         * handleTimeout has run is dropped and no purchase is sent.
         */
        void validateProductPurchase(SDKWrapper wrapper, CCVMProduct product, ValidateProductCallback callback);
        /**
         * userInfo is null, the CCError's own user info, or a map holding the CCError under
         * CCErrorDetailKey when sending the D-Ticket purchase threw.
         */
        void onEndProcedure(SDKWrapper wrapper, @ProcedureResult int result, @Nullable Map<String, Object> userInfo);

        interface ValidateProductCallback {
            /**
             * The first argument decides whether the purchase goes ahead; false ends with
             * PURCHASE_UNAVAILABLE. The second is passed to the D-Ticket purchase as the product
             * code.
             */
            void onCompletion(boolean requestBuildPURL, long itemCCJCProductCode);
        }
    }

    /**
     * キープアライブの間隔（ミリ秒）
     */
    private static final long KEEP_ALIVE_TIMER = 10 * 1000;

    /**
     * AsyncCallbackManager のキー定義
     * D-Ticket による購入処理に対する同期をとる
     */
    private static final String UseDTicketKey = "UseDTicketKey";

    /**
     * AsyncCallbackManager のキー定義
     * 商品リスト取得処理に対する同期をとる
     */
    private static final String FetchProductsKey = "FetchProductsKey";

    /**
     * AsyncCallbackManager のキー定義
     * 商品ボタンのライティング処理に対する同期をとる
     */
    private static final String StartLightUpKey = "StartLightUpKey";

    /**
     * AsyncCallbackManager のキー定義
     */
    private static final String StartPurchaseProcedureKey = "StartPurchaseProcedureKey";

    /**
     * AsyncCallbackManager のキー定義
     * selectProduct の完了に対する同期をとる
     */
    private static final String SelectProductKey = "SelectProductKey";

    /**
     * AsyncCallbackManager のキー定義
     * 停止要求の完了に対する同期をとる
     */
    private static final String StopRequestKey = "StopRequestKey";

    /**
     * AsyncCallbackManager のキー定義
     * 情報読み出し処理に対する同期をとる
     */
    private static final String ReadInfoKey = "ReadInfoKey";

    /**
     * AsyncCallbackManager のキー定義
     * キープアライブのボタン制御に対する同期をとる
     */
    private static final String KeepAliveKey = "KeepAliveKey";

    /**
     * Map key for the CCError when CCVendingMachineDTicketHelper.purchaseProduct throws while
     * sending, in fast or shortcut mode.
     */
    public static final String CCErrorDetailKey = "CCErrorDetailKey";


    private SDKWrapperCallback delegate;

    private CCVendingMachine vendingMachine;

    /**
     * The callback that was on the machine before the constructor installed mVMCallback. Every
     * hook method forwards to it so the application keeps receiving machine events.
     */
    private CCVendingMachine.CCVendingMachineCallback hookVMDelegate;

    /**
     * Milliseconds from the start of product validation until handleTimeout. It is stored only
     * when a fast or shortcut procedure starts successfully.
     */
    private long purchaseTimeout;
    /**
     * Set by handleTimeout so that a validation answer arriving later is ignored. It is cleared at
     * each start and at each new selection.
     */
    private boolean didTimeout = false;
    /**
     * Main-looper handler that holds the pending timeout runnable; it is null whenever no timeout
     * is armed.
     */
    private Handler purchaseTimeoutTimer;

    /**
     * Non-null exactly while keep-alive is scheduled; resetKeepAlive uses that to decide whether
     * to restart it.
     */
    @Nullable
    private Timer keepaliveTimer = null;

    /**
     * Set and cleared by the default card-emulation receiver and cleared on disconnect. On
     * late-sending machines the purchase request waits until it is false.
     */
    private boolean isCardEmulating = false;

    /**
     * D-Ticket passed to every purchase request of the current procedure.
     */
    private CCDTicket dTicket;
    private boolean multivend;

    @Nullable
    private UsualProduct usualProduct;

    private CCVMInfo vmInfo;

    /**
     * Every product from the last read, salable or not, cached so later fetches return a copy
     * without a new read. The receipt completion clears it, so the next procedure reads fresh
     * stock.
     */
    @Nullable
    private List<CCVMProduct> filteredProducts;

    /**
     * Pairs each command sent to the machine with the callback that handles its response, using
     * the key constants above. A false result from addRequestForKey is treated as a conflicting
     * request.
     */
    private AsyncCallbackManager callbackManager = new AsyncCallbackManager();
    /**
     * Each command to the machine goes through executeBlock. Its completion block gets the
     * exception that remained, or null when sending succeeded.
     */
    private RetryManager retryManager = new RetryManager();

    /**
     * PROCEDURE_STATE_NONE means idle, and startPurchaseProcedure proceeds only in that state.
     * requestEndProcedure reports only when the state is something else.
     */
    private int state = PROCEDURE_STATE_NONE;
    /**
     * Set while a stop waits for an in-flight step. Steps that see it complete StopRequestKey
     * instead of going on.
     */
    private boolean stopRequest;

    /**
     * Purchase retries already made for the current selection; reset to zero when a product is
     * selected.
     */
    private int purchaseRetryCount = 0;
    /**
     * Read by the keep-alive task, which lights buttons only in fast mode.
     */
    @ProcedureMode
    private int procedureMode;

    // ========================================================================
    // Handler for Purchase Timeout

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main looper purchaseTimeout milliseconds after a fast-mode selection,
            // unless cancelTimeout removed it first.
            handleTimeout();
        }
    };

    // ========================================================================
    // CCVendingMachine Callbacks
    // SDKWrapper内部でフックする

    /**
     * CCVendingMachine のコールバックをフックし、元のコールバックへ転送する
     */
    private CCVendingMachine.CCVendingMachineCallback mVMCallback = new CCVendingMachine.CCVendingMachineCallback() {

        // Each override calls the superclass first and then forwards to hookVMDelegate when one
        // exists. Here the charge type comes from the previous callback, or the SDK's suggestion
        // is kept when there is none.
        @Override
        public int chargeTypeForDeviceInfo(CCVendingMachine vm, CCVMDeviceInfo deviceInfo, int suggestedChargeType) {
            super.chargeTypeForDeviceInfo(vm, deviceInfo, suggestedChargeType);
            if (hookVMDelegate != null) {
                return hookVMDelegate.chargeTypeForDeviceInfo(vm, deviceInfo, suggestedChargeType);
            }
            return suggestedChargeType;
        }

        @Override
        public void onAuthorize(CCVendingMachine vm, CCVMCapability capability, List<CCVMServerResponse> authorizeResponses, CCError error) {
            super.onAuthorize(vm, capability, authorizeResponses, error);
            if (hookVMDelegate != null) {
                hookVMDelegate.onAuthorize(vm, capability, authorizeResponses, error);
            }
        }

        @Override
        public void onChargeMode(CCVendingMachine vm, CCError error) {
            super.onChargeMode(vm, error);
            if (hookVMDelegate != null) {
                hookVMDelegate.onChargeMode(vm, error);
            }
        }

        @Override
        public void onConnect(CCVendingMachine vm) {
            super.onConnect(vm);
            if (hookVMDelegate != null) {
                hookVMDelegate.onConnect(vm);
            }
        }

        // Any disconnect ends a running procedure before the event is forwarded. Reason 1 maps to
        // DISCONNECTED_FROM_APP, a CCErrorDisconnect error to BLUETOOTH_DISCONNECTED, and anything
        // else to DISCONNECTED_FROM_VM. When idle, only the forwarding happens.
        @Override
        public void onDisconnect(CCVendingMachine vm, int reason, CCError error) {
            super.onDisconnect(vm, reason, error);

            // Clearing the flag here ends the 10 ms wait loop in
            // startFastModePurchaseProductCodeAfterProcess, which would otherwise keep checking a
            // flag set before the link dropped.
            isCardEmulating = false;

            if (reason == 1) {
                requestEndProcedure(PROCEDURE_RESULT_DISCONNECTED_FROM_APP, null);
            } else {
                if (error != null && error.getCode() == CCError.CCErrorDisconnect) {
                    requestEndProcedure(PROCEDURE_RESULT_BLUETOOTH_DISCONNECTED, null);
                } else {
                    requestEndProcedure(PROCEDURE_RESULT_DISCONNECTED_FROM_VM, null);
                }
            }

            if (hookVMDelegate != null) {
                hookVMDelegate.onDisconnect(vm, reason, error);
            }
        }

        // A failed connection is only forwarded; unlike onDisconnect it does not end a procedure.
        @Override
        public void onFailToConnect(CCVendingMachine vm, CCError error) {
            super.onFailToConnect(vm, error);
            if (hookVMDelegate != null) {
                hookVMDelegate.onFailToConnect(vm, error);
            }
        }

        @Override
        public void onIssueAuthenticationNumber(CCVendingMachine vm, int authenticationNumber, CCError error) {
            super.onIssueAuthenticationNumber(vm, authenticationNumber, error);
            if (hookVMDelegate != null) {
                hookVMDelegate.onIssueAuthenticationNumber(vm, authenticationNumber, error);
            }
        }

        // Both the fast-mode blink and the keep-alive commands are answered here. The event
        // reaches the previous callback only if neither key had a waiting request.
        @Override
        public void onLightUpButtons(CCVendingMachine vm, CCError error) {
            super.onLightUpButtons(vm, error);

            boolean isEatenIntentionally = false;

            // Blink と Keep-Alive の応答はここで受け取る
            isEatenIntentionally |= callbackManager.completeRequestForKey(StartLightUpKey, null, (error != null) ? new CCException(error) : null);
            // Compound |= always evaluates its right side, so KeepAliveKey is completed even when
            // StartLightUpKey already took this response. One light-up answer can settle both
            // waiters with the same error.
            isEatenIntentionally |= callbackManager.completeRequestForKey(KeepAliveKey, null, (error != null) ? new CCException(error) : null);
            if (!isEatenIntentionally && hookVMDelegate != null) {
                hookVMDelegate.onLightUpButtons(vm, error);
            }
        }

        @Override
        public void onPrepareCardEmulation(CCVendingMachine vm, CCError error) {
            super.onPrepareCardEmulation(vm, error);
            if (hookVMDelegate != null) {
                hookVMDelegate.onPrepareCardEmulation(vm, error);
            }
        }

        @Override
        public void onReadDeviceInfo(CCVendingMachine vm, CCVMDeviceInfo deviceInfo, CCError error) {
            super.onReadDeviceInfo(vm, deviceInfo, error);
            if (hookVMDelegate != null) {
                hookVMDelegate.onReadDeviceInfo(vm, deviceInfo, error);
            }
        }

        @Override
        public void onReadIndividualMachineInfo(CCVendingMachine vm, byte[] individualMachineInfo, CCError error) {
            super.onReadIndividualMachineInfo(vm, individualMachineInfo, error);
            if (hookVMDelegate != null) {
                hookVMDelegate.onReadIndividualMachineInfo(vm, individualMachineInfo, error);
            }
        }

        // A response taken by a ReadInfoKey waiter is hidden from the previous callback. The
        // waiter gets only the error, not the info.
        @Override
        public void onReadInfo(CCVendingMachine vm, CCVMInfo info, CCError error) {
            super.onReadInfo(vm, info, error);

            boolean isEatenIntentionally = false;
            isEatenIntentionally |= callbackManager.completeRequestForKey(ReadInfoKey, null, (error != null) ? new CCException(error) : null);

            if (!isEatenIntentionally && hookVMDelegate != null) {
                hookVMDelegate.onReadInfo(vm, info, error);
            }
        }

        // The product list becomes the data of the FetchProductsKey waiter. Only a response with
        // no waiter is forwarded.
        @Override
        public void onReadProducts(CCVendingMachine vm, List<CCVMProduct> products, CCError error) {
            super.onReadProducts(vm, products, error);

            boolean isEatenIntentionally = false;
            isEatenIntentionally |= callbackManager.completeRequestForKey(FetchProductsKey, products, (error != null) ? new CCException(error) : null);

            if (!isEatenIntentionally && hookVMDelegate != null) {
                hookVMDelegate.onReadProducts(vm, products, error);
            }
        }

        @Override
        public void onRequestDisconnect(CCVendingMachine vm, CCError error) {
            super.onRequestDisconnect(vm, error);
            if (hookVMDelegate != null) {
                hookVMDelegate.onRequestDisconnect(vm, error);
            }
        }

        // Select-product responses are only forwarded. The wrapper's own purchases are answered
        // through mCCDTicketBLEP2PClientCallback, which is passed to purchaseProduct.
        @Override
        public void onSelectProduct(CCVendingMachine vm, CCError error) {
            super.onSelectProduct(vm, error);
            if (hookVMDelegate != null) {
                hookVMDelegate.onSelectProduct(vm, error);
            }
        }

        @Override
        public void onSetLEDStatus(CCVendingMachine vm, CCError error) {
            super.onSetLEDStatus(vm, error);
            if (hookVMDelegate != null) {
                hookVMDelegate.onSetLEDStatus(vm, error);
            }
        }

        // While the state is FAST_MODE_BLINK, selection events are consumed here and start a
        // purchase; in every other state they are forwarded unchanged.
        @Override
        public void onUpdateSelectionStatus(CCVendingMachine vm, CCVMSelectionStatus selectionStatus, CCError error) {
            super.onUpdateSelectionStatus(vm, selectionStatus, error);

            if (state == PROCEDURE_STATE_FAST_MODE_BLINK) {

                // A null status while blinking is dropped and also not forwarded.
                if (selectionStatus != null) {
                    // 自販機のボタンで商品が選択されたとき
                    try {
                        // Looks up the pressed button in the cached products. A matching product
                        // that is not salable is ignored silently and the state stays BLINK.
                        startFastModePurchaseProductCode(selectionStatus.getBottlerProductCode(), selectionStatus.getTemperature());
                    } catch (CCException e) {
                        // Thrown only when no cached product has this bottler code and
                        // temperature, which ends the procedure as an unknown failure.
                        requestEndProcedure(PROCEDURE_RESULT_FAILED_UNKNOWN, null);
                    }
                }

            } else {
                if (hookVMDelegate != null) {
                    hookVMDelegate.onUpdateSelectionStatus(vm, selectionStatus, error);
                }
            }
        }

        @Override
        public void onUpdateVMStatus(CCVendingMachine vm, CCVMStatus vmStatus, CCError error) {
            super.onUpdateVMStatus(vm, vmStatus, error);
            if (hookVMDelegate != null) {
                hookVMDelegate.onUpdateVMStatus(vm, vmStatus, error);
            }
        }

        @Override
        public void onUseCardIDm(CCVendingMachine vm, byte[] cardIdm) {
            super.onUseCardIDm(vm, cardIdm);
            if (hookVMDelegate != null) {
                hookVMDelegate.onUseCardIDm(vm, cardIdm);
            }
        }
    };

    /**
     * CCDTicket使用シーケンスに対するCallback
     */
    private CCVendingMachineDTicketHelper.CCDTicketBLEP2PClientCallback mCCDTicketBLEP2PClientCallback = new CCVendingMachineDTicketHelper.CCDTicketBLEP2PClientCallback() {

        @Override
        public void onPurchaseProductInDTicket(CCVendingMachine vm, CCError error) {
            super.onPurchaseProductInDTicket(vm, error);

            // One purchase response completes two keys with the same error. UseDTicketKey drives
            // retries and end results, and SelectProductKey answers a waiting selectProduct
            // caller.
            callbackManager.completeRequestForKey(UseDTicketKey, null, (error != null) ? new CCException(error) : null);
            callbackManager.completeRequestForKey(SelectProductKey, null, (error != null) ? new CCException(error) : null);
        }
    };

    /**
     * CCDTicketCardEmulationCompletionReceiverCallback
     */
    private CCDTicketCardEmulationCompletionReceiver.CCDTicketCardEmulationCompletionReceiverCallback DTicketCardEmulationCompletionReceiver = new CCDTicketCardEmulationCompletionReceiver.CCDTicketCardEmulationCompletionReceiverCallback() {
        @Override
        public void onCompleteDTicketCardEmulation(CCDTicketCardEmulationCompletionReceiver receiver, CCVendingMachine vendingMachine, @Nullable CCError error) {
            super.onCompleteDTicketCardEmulation(receiver, vendingMachine, error);
            // Success is not reported here. A normal purchase ends on the receipt emulation, so
            // this receiver ends the procedure only on error, with DTICKET_PAYMENT_FAILED and the
            // error's user info.
            if (error != null) {
                // D-Ticket再生失敗
                requestEndProcedure(PROCEDURE_RESULT_DTICKET_PAYMENT_FAILED, error.getUserInfo());
            }
        }
    };

    /**
     * Completion of the receipt card emulation is how a sent purchase normally ends. The state
     * advances, the product cache is dropped, and the procedure ends as success, conditional
     * success or receipt failure.
     */
    private CCReceiptCardEmulationCompletionReceiver.CCReceiptCardEmulationCompletionReceiverCallback mCCReceiptCardEmulationCompletionReceiver = new CCReceiptCardEmulationCompletionReceiver.CCReceiptCardEmulationCompletionReceiverCallback() {
        @Override
        public void onCompleteReceiptCardEmulation(CCReceiptCardEmulationCompletionReceiver receiver, CCVendingMachine vendingMachine, boolean isConditionalSuccess, @Nullable CCError error) {
            super.onCompleteReceiptCardEmulation(receiver, vendingMachine, isConditionalSuccess, error);

            // Only the two PURCHASE states move to their FINISH counterparts. requestEndProcedure
            // then sets any non-idle state to NONE, so FINISH lasts only until that call.
            if (state == PROCEDURE_STATE_FAST_MODE_PURCHASE) {
                state = PROCEDURE_STATE_FAST_MODE_FINISH;
            } else if (state == PROCEDURE_STATE_SHORTCUT_MODE_PURCHASE) {
                state = PROCEDURE_STATE_SHORTCUT_MODE_FINISH;
            }

            filteredProducts = null;

            if (error != null) {
                // レシート再生失敗
                requestEndProcedure(PROCEDURE_RESULT_RECEIPT_SERVER_RESPONSE_FAILED, error.getUserInfo());
            } else {
                // An error wins over isConditionalSuccess. With an error and isConditionalSuccess
                // true, the result is still RECEIPT_SERVER_RESPONSE_FAILED.
                if (isConditionalSuccess) {
                    requestEndProcedure(PROCEDURE_RESULT_CONDITIONAL_SUCCESS, null);
                } else {
                    // 完全な成功
                    requestEndProcedure(PROCEDURE_RESULT_SUCCEEDED, null);
                }
            }
        }
    };

    /**
     * Tracks whether the machine is emulating a card. Late-sending machines use this to hold back
     * the purchase request.
     */
    private CCDefaultCardEmulationReceiver.CCDefaultCardEmulationReceiverCallback mDefaultCardEmulationReceiver = new CCDefaultCardEmulationReceiver.CCDefaultCardEmulationReceiverCallback() {
        @Override
        public void onStartCardEmulation(CCDefaultCardEmulationReceiver receiver, CCVendingMachine vm) {
            isCardEmulating = true;
        }

        @Override
        public void onEndCardEmulation(CCDefaultCardEmulationReceiver receiver, CCVendingMachine vm) {
            isCardEmulating = false;
        }
    };

    // ========================================================================
    // Sub Methods

    private void cancelTimeout() {
        // Removes the pending timeout without setting didTimeout. It is used when the delegate
        // answered validation in time.
        if (purchaseTimeoutTimer != null) {
            purchaseTimeoutTimer.removeCallbacks(mTimeoutRunnable);
            purchaseTimeoutTimer = null;
        }
    }

    /**
     * Clears the handler the same way cancelTimeout does. It then marks didTimeout so the late
     * validation answer is discarded, and ends the procedure with PURCHASE_TIMEOUT.
     */
    private void handleTimeout() {
        if (purchaseTimeoutTimer != null) {
            purchaseTimeoutTimer.removeCallbacks(mTimeoutRunnable);
            purchaseTimeoutTimer = null;
        }

        didTimeout = true;

        requestEndProcedure(PROCEDURE_RESULT_PURCHASE_TIMEOUT, null);
    }

    /**
     * メーカーコードが 3 の自販機では、購入要求の送信を遅らせる必要がある
     * @return 送信を遅らせる必要がある場合 true
     */
    private boolean isNeedLateSending() {
        // Read fresh from the machine's info on each call; missing info or a missing maker code
        // means false. It decides three things: the LATE_SENDING_TIME delay, waiting for card
        // emulation to end, and retrying on fail-state bit 0x20.
        CCVMInfo info = vendingMachine.getVMInfo();
        if (info != null) {
            Integer makerCode = null;
            makerCode = info.getMakerCode();
            if (makerCode != null) {
                switch (makerCode) {
                    case 0x0003:
                        return true;
                    default:
                        break;
                }
            }
        }
        return false;
    }

    /**
     * The only caller of onEndProcedure. It acts only while a procedure runs, so of several
     * competing end events only the first is reported. It also stops keep-alive.
     */
    private void requestEndProcedure(@ProcedureResult int result, @Nullable Map<String, Object> userInfo) {
        if (state != PROCEDURE_STATE_NONE) {
            state = PROCEDURE_STATE_NONE;
            stopKeepalive();
            if (delegate != null) {
                delegate.onEndProcedure(this, result, userInfo);
            }
        }
    }

    /**
     * Restarts the keep-alive period only when it is already running, so the next tick comes a
     * full interval later. It never starts keep-alive from a stopped state.
     */
    private void resetKeepAlive() {
        if (keepaliveTimer != null) {
            startKeepalive();
        }
    }

    /**
     * Shared by a button press on the machine and selectProduct. It finds the cached product, arms
     * the timeout and asks the delegate to validate. The answer is then handed to
     * startFastModePurchaseProductCodeAfterProcess on the main looper.
     */
    private void startFastModePurchaseProductCode(final long purchaseProductCode, final int temperature) throws CCException {
        // Without a cached list no selection can be matched, so the procedure ends as an unknown
        // failure.
        if (filteredProducts == null) {
            requestEndProcedure(PROCEDURE_RESULT_FAILED_UNKNOWN, null);
            return;
        }

        // A product matches only when both bottler code and temperature are equal, and the first
        // match wins.
        for (final CCVMProduct product : filteredProducts) {
            if (product.getBottlerProductCode() == purchaseProductCode && product.getTemperature() == temperature) {

                // Returns without an error or state change, so the buttons keep blinking and wait
                // for another choice.
                if (product.getState() != CCVMProduct.STATE_SALABLE) {
                    return;
                }

                // Leaving BLINK makes later selection events forward to the previous callback
                // rather than start a second purchase.
                state = PROCEDURE_STATE_FAST_MODE_SELECT_PRODUCT;

                // Each selection starts with a fresh retry count and a cleared timeout flag.
                purchaseRetryCount = 0;
                didTimeout = false;
                // The timeout covers only the validation step and is cancelled as soon as the
                // delegate answers in time.
                purchaseTimeoutTimer = new Handler(Looper.getMainLooper());
                purchaseTimeoutTimer.postDelayed(mTimeoutRunnable, purchaseTimeout);

                // Wall-clock start of validation, used to compute the late-sending delay.
                final long validateStartTime = System.currentTimeMillis();
                delegate.validateProductPurchase(this, product, new SDKWrapperCallback.ValidateProductCallback() {
                    @Override
                    public void onCompletion(final boolean canPurchase, final long ccjcProductCode) {
                        // handleTimeout has already ended the procedure, so this answer must not
                        // send a purchase.
                        if (didTimeout) {
                            return;
                        }
                        cancelTimeout();

                        long delay = 0L;
                        // The purchase goes out at least LATE_SENDING_TIME after validation
                        // started. If validation took 120 ms, the delay is 300 - 120 = 180 ms; if
                        // it took 350 ms, the delay is -50 and the step is posted with no delay.
                        if (isNeedLateSending()) {
                            long currentTime = System.currentTimeMillis();
                            long elapsedTime = currentTime - validateStartTime;
                            delay = LATE_SENDING_TIME - elapsedTime;
                        }
                        // Even with no delay the step is posted rather than called. It therefore
                        // always runs on the main looper after the delegate's callback has
                        // returned.
                        Handler handler = new Handler(Looper.getMainLooper());
                        if (delay > 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startFastModePurchaseProductCodeAfterProcess(product, canPurchase, ccjcProductCode);
                                }
                            }, delay);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    startFastModePurchaseProductCodeAfterProcess(product, canPurchase, ccjcProductCode);
                                }
                            });
                        }
                    }
                });

                // Stops at the first match; leaving the loop means nothing matched.
                return;
            }
        }

        // 該当する商品が見つからない場合
        throw new CCException(new CCError(CCError.CCErrorInvalidParameter, null, null));
    }

    /**
     * Runs on the main looper after validation. It honours a pending stop, ends on a refused
     * validation and, on late-sending machines, waits for card emulation to end. It then registers
     * on UseDTicketKey and sends the D-Ticket purchase.
     */
    private void startFastModePurchaseProductCodeAfterProcess(final CCVMProduct product, final boolean canPurchase, final long ccjcProductCode) {
        if (stopRequest) {
            // A pending stop is acknowledged here instead of purchasing; the stop's own callback
            // then clears the state.
            callbackManager.completeRequestForKey(StopRequestKey, null, null);
            return;
        }

        if (canPurchase == false) {
            // purchase not available
            requestEndProcedure(PROCEDURE_RESULT_PURCHASE_UNAVAILABLE, null);
            return;
        }

        // 送信を遅らせる自販機では、カードエミュレーションの終了を待ってから購入要求を送る
        if (isNeedLateSending() && isCardEmulating) {
            // Checks again every 10 ms with the same arguments until card emulation has ended or a
            // disconnect has cleared the flag.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFastModePurchaseProductCodeAfterProcess(product, canPurchase, ccjcProductCode);
                }
            }, 10);
        } else {
            // Keep-alive stops once the purchase path starts sending, and this path does not
            // restart it.
            stopKeepalive();
            // Only failures are handled. After a successful response the end result comes from the
            // card-emulation receivers.
            AsyncCallbackManager.Callback callback = new AsyncCallbackManager.Callback() {
                @Override
                public void onComplete(Object aData, CCException aException) {
                    if (aException != null) {
                        boolean isRetryRequest = false;

                        // 選択失敗の状態に 0x20 が立っている場合は最大3回まで再試行する
                        if (isNeedLateSending()) {
                            CCError error = aException.getError();
                            if (error != null) {
                                if (error.getUserInfo() != null) {
                                    if (error.getUserInfo().get("CCErrorSelectProductFailStateKey")  != null) {
                                        byte selectProductFailState = (Byte)error.getUserInfo().get("CCErrorSelectProductFailStateKey");
                                        // A fail state of 0x21 gives 0x21 & 0x20 = 0x20 and may
                                        // retry, while 0x01 gives 0 and ends the procedure. The
                                        // check runs only on late-sending machines.
                                        if ((selectProductFailState & 0x20) != 0) {
                                            // The count starts at 0 per selection, so failures at
                                            // counts 0, 1 and 2 retry. The fourth failed request
                                            // ends the procedure, which caps each selection at
                                            // four purchase requests.
                                            if (purchaseRetryCount < 3) {
                                                isRetryRequest = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The whole step runs again after 100 ms. It re-checks stop and card
                        // emulation and registers a new UseDTicketKey callback before sending
                        // again.
                        if (isRetryRequest) {
                            ++purchaseRetryCount;
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    startFastModePurchaseProductCodeAfterProcess(product, canPurchase, ccjcProductCode);
                                }
                            }, 100);
                        } else {
                            // Any other failure in the machine's response ends with
                            // DTICKET_PAYMENT_FAILED and the error's own user info.
                            requestEndProcedure(PROCEDURE_RESULT_DTICKET_PAYMENT_FAILED, aException.getError().getUserInfo());
                        }

                        return;
                    }

                }
            };
            // The waiter must exist before the purchase is sent so the response can complete it.
            // If registration is refused, the procedure ends as an unknown failure.
            if (!callbackManager.addRequestForKey(UseDTicketKey, callback)) {
                requestEndProcedure(PROCEDURE_RESULT_FAILED_UNKNOWN, null);
                return;
            }

            retryManager.executeBlock(new RetryManager.RetryBlock() {
                @Override
                public void execute() throws CCException {
                    CCVendingMachineDTicketHelper.purchaseProduct(vendingMachine, mCCDTicketBLEP2PClientCallback, product, ccjcProductCode, dTicket);
                }
            }, new RetryManager.RetryCompletionBlock() {
                @Override
                public void onComplete(@Nullable CCException ex) {
                    // A failure while sending, as opposed to one in the response, ends with
                    // REQUEST_DTICKET_FAILED and the CCError under CCErrorDetailKey.
                    if (ex != null) {
                        Map<String, Object> userInfo = new HashMap<String, Object>();
                        userInfo.put(CCErrorDetailKey, ex.getError());
                        requestEndProcedure(PROCEDURE_RESULT_REQUEST_DTICKET_FAILED, userInfo);
                        return;
                    } else {
                        // Sending succeeded; from here the procedure waits for the card-emulation
                        // receivers.
                        state = PROCEDURE_STATE_FAST_MODE_PURCHASE;
                    }
                }
            });
        }
    }


    /**
     * Replaces any running timer with one that fires every 10 × 1000 = 10000 ms, the first run one
     * interval after start. Each tick relights the salable cached products with argument 2 in fast
     * mode, or releases button control otherwise or when none are salable. It then registers a
     * KeepAliveKey waiter whose result is ignored. A command that throws skips the registration
     * and leaves the timer running.
     */
    private void startKeepalive() {
        stopKeepalive();
        // A daemon timer: its task runs on the timer's own thread, not on the main looper, and it
        // does not keep the JVM alive.
        keepaliveTimer = new Timer(true);
        keepaliveTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    // Salability is re-read from the cached products on every tick, so an empty or
                    // null cache leads to releasing button control.
                    List<CCVMProduct> availableProducts = new ArrayList<>();
                    if (filteredProducts != null) {
                        for (CCVMProduct product : filteredProducts) {
                            if (product.getState() == CCVMProduct.STATE_SALABLE) {
                                availableProducts.add(product);
                            }
                        }
                    }

                    if (procedureMode == PROCEDURE_MODE_FAST && !availableProducts.isEmpty()) {
                        vendingMachine.lightUpButton(availableProducts, 2);
                    } else {
                        vendingMachine.decontrolLightUpButtons();
                    }

                    AsyncCallbackManager.Callback callback = new AsyncCallbackManager.Callback() {
                        @Override
                        public void onComplete(Object aData, CCException aException) {

                        }
                    };
                    callbackManager.addRequestForKey(KeepAliveKey, callback);
                } catch (CCException ex) {
                    // キープアライブのエラーは無視する
                    ex.getError().getCode();
                }
            }
        }, KEEP_ALIVE_TIMER, KEEP_ALIVE_TIMER);
    }

    /**
     * Cancels and clears the timer; calling it when keep-alive is already stopped does nothing.
     */
    private void stopKeepalive() {
        if (keepaliveTimer != null) {
            keepaliveTimer.cancel();
            keepaliveTimer = null;
        }
    }

    // ========================================================================
    // Public Methods

    public SDKWrapper(CCVendingMachine vendingMachine, SDKWrapperCallback delegate) throws CCException {
        this.vendingMachine = vendingMachine;
        this.delegate = delegate;
        // The existing callback must be read before setCallback replaces it, or forwarding to the
        // application's handler would be lost.
        this.hookVMDelegate = vendingMachine.getCallback();
        this.vmInfo = null;
        vendingMachine.setCallback(mVMCallback);

        // Receipt completion ends the procedure on success or receipt failure, and D-Ticket
        // completion ends it on a payment failure. The default receiver tracks whether emulation
        // is running.
        CCReceiptCardEmulationCompletionReceiver cardEmulationCompletionReceiver = new CCReceiptCardEmulationCompletionReceiver();
        CCDTicketCardEmulationCompletionReceiver dTicketCardEmulationCompletionReceiver = new CCDTicketCardEmulationCompletionReceiver();
        CCDefaultCardEmulationReceiver cardEmulationStartReceiver = new CCDefaultCardEmulationReceiver();

        cardEmulationCompletionReceiver.setCallback(mCCReceiptCardEmulationCompletionReceiver);
        dTicketCardEmulationCompletionReceiver.setCallback(DTicketCardEmulationCompletionReceiver);
        cardEmulationStartReceiver.setCallback(mDefaultCardEmulationReceiver);

        vendingMachine.registerCardEmulationCompletionReceiver(cardEmulationCompletionReceiver);
        vendingMachine.registerCardEmulationCompletionReceiver(dTicketCardEmulationCompletionReceiver);
        vendingMachine.registerCardEmulationStartReceiver(cardEmulationStartReceiver);
    }

    /**
     * 商品リストを取得する。
     * 取得済みの場合は、そのコピーを返す。
     * @param callback 結果を通知するコールバック
     */
    public void fetchProductsWithCompletion(final FetchProductsCallback callback) {
        // A cached list is returned synchronously as a new copy, so callers can change it without
        // touching the cache.
        if (filteredProducts != null) {
            List<CCVMProduct> products = new ArrayList<>(filteredProducts);
            callback.onComplete(products, null);
            return;
        }

        // Elements that are not CCVMProduct are dropped, and null or non-list data becomes an
        // empty list. The result is cached and delivered together with any exception.
        AsyncCallbackManager.Callback requestCallback = new AsyncCallbackManager.Callback() {
            @Override
            public void onComplete(Object aData, CCException aException) {
                List<CCVMProduct> result = new ArrayList<>();
                if (aData instanceof List) {
                    List<?> items = ((List<?>)aData);
                    for (Object product : items) {
                        if (product instanceof CCVMProduct) {
                            result.add(((CCVMProduct)product));
                        }
                    }
                }
                filteredProducts = result;
                callback.onComplete(result, aException);
            }
        };

        // A refused registration is reported as CCErrorExclusive.
        if (!callbackManager.addRequestForKey(FetchProductsKey, requestCallback)) {
            callback.onComplete(null, new CCException(new CCError(CCError.CCErrorExclusive, null, null)));
        }

        retryManager.executeBlock(new RetryManager.RetryBlock() {
            @Override
            public void execute() throws CCException {
                vendingMachine.readProducts();
            }
        }, new RetryManager.RetryCompletionBlock() {
            @Override
            public void onComplete(@Nullable CCException ex) {
                // Only a failure to send completes the key here. A request that was sent is
                // completed by the onReadProducts hook.
                if (ex != null) {
                    callbackManager.completeRequestForKey(FetchProductsKey, null, ex);
                }
            }
        });
    }

    public CCVendingMachine getVendingMachine() {
        return vendingMachine;
    }

    /**
     * BLINK状態で商品を選択し、購入を開始する
     * BLINK状態でない場合はエラーを返す
     */
    public void selectProduct(CCVMProduct product, final SelectProductProcedureCallback callback) {
        // Accepted only in FAST_MODE_BLINK, where it follows the same path as a button press on
        // the machine. Its callback is answered through SelectProductKey, either by the purchase
        // response or by a lookup failure.
        if (state == PROCEDURE_STATE_FAST_MODE_BLINK) {

            AsyncCallbackManager.Callback callbackObject = new AsyncCallbackManager.Callback() {
                @Override
                public void onComplete(Object aData, CCException aException) {
                    callback.onComplete(aException);
                }
            };
            // Only one selectProduct can wait at a time; a second one gets CCErrorExclusive.
            if (!callbackManager.addRequestForKey(SelectProductKey, callbackObject)) {
                callback.onComplete(new CCException(new CCError(CCError.CCErrorExclusive, null, null)));
                return;
            }

            try {
                startFastModePurchaseProductCode(product.getBottlerProductCode(), product.getTemperature());
            } catch (CCException ex) {
                // No cached product matched, so the waiter just registered receives
                // CCErrorInvalidParameter.
                callbackManager.completeRequestForKey(SelectProductKey, null, ex);
            }

        } else {
            // Any state other than FAST_MODE_BLINK is rejected with CCErrorInvalidRequest.
            callback.onComplete(new CCException(new CCError(CCError.CCErrorInvalidRequest, null, null)));
        }
    }

    /**
     * 指定したモードで購入手順を開始する。
     */
    public void startPurchaseProcedure(
            @ProcedureMode final int procedureMode,
            CCDTicket dTicket, boolean multivend,
            @Nullable UsualProduct usualProduct,
            final long purchaseTimeout,
            final StartPurchaseProcedureCallback callback) {

        // didTimeout is cleared even when the start is then refused.
        didTimeout = false;

        // Any non-idle state refuses the start with CCErrorRequestFailed.
        if (state != PROCEDURE_STATE_NONE) {
            // 既に動作中
            callback.onComplete(new CCException(new CCError(CCError.CCErrorRequestFailed, null, null)));
            return;
        }

        // Fast mode runs three asynchronous steps: fetch products, light the salable buttons
        // through StartLightUpKey, then enter BLINK. On entering BLINK it stores the parameters
        // and starts keep-alive before reporting success.
        if (procedureMode == PROCEDURE_MODE_FAST) {

            state = PROCEDURE_STATE_FAST_MODE_IDLE;

            // Runs from onLightUpButtons, or from a failed send. A stop that arrived while buttons
            // were being lit is acknowledged here instead of entering BLINK.
            AsyncCallbackManager.Callback callbackFuncBlink = new AsyncCallbackManager.Callback() {
                @Override
                public void onComplete(Object aData, CCException aException) {
                    if (stopRequest) {
                        callback.onComplete(new CCException(new CCError(CCError.CCErrorRequestFailed, null, null)));
                        callbackManager.completeRequestForKey(StopRequestKey, null, null);
                        return;
                    }
                    if (aException != null) {
                        callback.onComplete(aException);
                        return;
                    }

                    // The parameters are stored only once blinking has begun, so a failed start
                    // leaves the values of the previous procedure in place.
                    state = PROCEDURE_STATE_FAST_MODE_BLINK;
                    SDKWrapper.this.dTicket = dTicket;
                    SDKWrapper.this.multivend = multivend;
                    SDKWrapper.this.usualProduct = usualProduct;
                    SDKWrapper.this.purchaseTimeout = purchaseTimeout;
                    SDKWrapper.this.procedureMode = PROCEDURE_MODE_FAST;

                    startKeepalive();

                    callback.onComplete(null);
                }
            };
            // When products are cached this callback runs synchronously, before
            // fetchProductsWithCompletion returns.
            fetchProductsWithCompletion(new FetchProductsCallback() {
                @Override
                public void onComplete(@Nullable List<CCVMProduct> products, @Nullable CCException exception) {
                    // A stop during the fetch fails the start with CCErrorRequestFailed.
                    if (stopRequest) {
                        CCException ex = new CCException(new CCError(CCError.CCErrorRequestFailed, null, null));
                        callback.onComplete(ex);
                        callbackManager.addRequestForKey(StopRequestKey, null);
                        return;
                    }
                    if (exception != null) {
                        callback.onComplete(exception);
                        return;
                    }

                    if (products == null) {
                        exception = new CCException(new CCError(CCError.CCErrorUnknown, null, null));
                        callback.onComplete(exception);
                        return;
                    }

                    // From this state on, a stop waits for the light-up answer before it
                    // completes.
                    state = PROCEDURE_STATE_FAST_MODE_GET_PRODUCTS;

                    if (callbackManager.addRequestForKey(StartLightUpKey, callbackFuncBlink)) {
                        // This local list shadows the field. Only salable products are lit, while
                        // the filteredProducts field keeps every product read.
                        final List<CCVMProduct> filteredProducts = new ArrayList<>(products.size());
                        for (CCVMProduct product : products) {
                            if (product.getState() == CCVMProduct.STATE_SALABLE) {
                                filteredProducts.add(product);
                            }
                        }
                        retryManager.executeBlock(new RetryManager.RetryBlock() {
                            @Override
                            public void execute() throws CCException {
                                vendingMachine.lightUpButton(filteredProducts, 2);
                            }
                        }, new RetryManager.RetryCompletionBlock() {
                            @Override
                            public void onComplete(@Nullable CCException ex) {
                                // A send failure completes StartLightUpKey so that
                                // callbackFuncBlink reports the error. A sent command is completed
                                // by the onLightUpButtons hook.
                                if (ex != null) {
                                    callbackManager.completeRequestForKey(StartLightUpKey, null, ex);
                                }
                            }
                        });
                    } else {
                        exception = new CCException(new CCError(CCError.CCErrorExclusive, null, null));
                        callback.onComplete(exception);
                    }
                }
            });

        } else if (procedureMode == PROCEDURE_MODE_SHORTCUT) {

            // Shortcut mode needs a UsualProduct. It reports success as soon as the parameters are
            // stored, then sends the purchase without reading products or asking the delegate to
            // validate.
            if (usualProduct != null) {
                // The state set here is FAST_MODE_BLINK, and the selection hook, selectProduct and
                // stop handling all act on that state.
                state = PROCEDURE_STATE_FAST_MODE_BLINK;
                SDKWrapper.this.dTicket = dTicket;
                SDKWrapper.this.multivend = multivend;
                SDKWrapper.this.usualProduct = usualProduct;
                SDKWrapper.this.purchaseTimeout = purchaseTimeout;
                SDKWrapper.this.procedureMode = PROCEDURE_MODE_SHORTCUT;
                callback.onComplete(null);

                // Built from the UsualProduct's bottler code and temperature; the zeros and the
                // empty list only fill the remaining constructor arguments.
                final CCVMProduct selectedProduct = new CCVMProduct(usualProduct.getBottlerProductCode(), usualProduct.getTemperature(), 0, 0, new ArrayList<>());
                retryManager.executeBlock(new RetryManager.RetryBlock() {
                    @Override
                    public void execute() throws CCException {
                        CCVendingMachineDTicketHelper.purchaseProduct(vendingMachine, mCCDTicketBLEP2PClientCallback, selectedProduct, usualProduct.getCCJCProductCode(), dTicket);
                    }
                }, new RetryManager.RetryCompletionBlock() {
                    @Override
                    public void onComplete(@Nullable CCException ex) {
                        // As in fast mode, a send failure ends with REQUEST_DTICKET_FAILED and the
                        // CCError under CCErrorDetailKey.
                        if (ex != null) {
                            Map<String, Object> userInfo = new HashMap<String, Object>();
                            userInfo.put(CCErrorDetailKey, ex.getError());
                            requestEndProcedure(PROCEDURE_RESULT_REQUEST_DTICKET_FAILED, userInfo);
                            return;
                        }
                        // Registered after the purchase was sent; an error in the response then
                        // ends with SELECT_PRODUCT_FAILED.
                        AsyncCallbackManager.Callback callbackObject = new AsyncCallbackManager.Callback() {
                            @Override
                            public void onComplete(Object aData, CCException aException) {
                                if (aException != null) {
                                    requestEndProcedure(PROCEDURE_RESULT_SELECT_PRODUCT_FAILED, null);
                                }
                            }
                        };

                        // A refused registration goes to the start callback, which already
                        // received null above.
                        if (!callbackManager.addRequestForKey(UseDTicketKey, callbackObject)) {
                            callback.onComplete(new CCException(new CCError(CCError.CCErrorExclusive, null, null)));
                            return;
                        }
                    }
                });
            } else {
                // Bad Arguments
                callback.onComplete(new CCException(new CCError(CCError.CCErrorInvalidParameter, null, null)));
            }

        } else if (procedureMode == PROCEDURE_MODE_NORMAL) {

            // Normal mode has no purchase steps. Because the mode is not fast, each keep-alive
            // tick only releases button control.
            state = PROCEDURE_STATE_NORMAL;
            SDKWrapper.this.procedureMode = PROCEDURE_MODE_NORMAL;

            startKeepalive();
            callback.onComplete(null);

        } else {
            // Bad Arguments
            callback.onComplete(new CCException(new CCError(CCError.CCErrorInvalidParameter, null, null)));
        }
    }

    /**
     * Only the four fast-mode states go through requestEndProcedure and report STOP_PROCEDURE.
     * Shortcut idle and every other state clear the state without an end report. A second stop
     * while one is pending fails with CCErrorExclusive.
     */
    public void stopPurchaseProcedureWithCompletion(final StopPurchaseProcedureCallback callback) {
        if (stopRequest) {
            callback.onComplete(new CCException(new CCError(CCError.CCErrorExclusive, null, null)));
            return;
        }

        // requestEndProcedure で state が変わるため、停止前の状態を保持しておく
        final int currentState = state;

        switch (currentState) {

            case PROCEDURE_STATE_FAST_MODE_IDLE:
            case PROCEDURE_STATE_FAST_MODE_GET_PRODUCTS:
            case PROCEDURE_STATE_FAST_MODE_BLINK:
            case PROCEDURE_STATE_FAST_MODE_SELECT_PRODUCT:
                requestEndProcedure(PROCEDURE_RESULT_STOP_PROCEDURE, null);

                // The light-up command is still in flight, so the stop waits. callbackFuncBlink
                // sees stopRequest and completes StopRequestKey, and this waiter relights the
                // cached products with argument 1 before reporting success.
                if (currentState == PROCEDURE_STATE_FAST_MODE_GET_PRODUCTS) {
                    stopRequest = true;

                    // ボタン点灯の完了を待ってから停止する
                    AsyncCallbackManager.Callback callbackObject = new AsyncCallbackManager.Callback() {
                        @Override
                        public void onComplete(Object aData, CCException aException) {
                            if (aException != null) {
                                callback.onComplete(aException);
                                return;
                            }
                            ArrayList<CCVMProduct> products;
                            if (filteredProducts != null) {
                                products = new ArrayList<>(filteredProducts.size());
                                products.addAll(filteredProducts);
                            } else {
                                products = new ArrayList<>();
                            }
                            final List<CCVMProduct> lightUpProducts = products;
                            retryManager.executeBlock(new RetryManager.RetryBlock() {
                                @Override
                                public void execute() throws CCException {
                                    vendingMachine.lightUpButton(lightUpProducts, 1);
                                }
                            }, new RetryManager.RetryCompletionBlock() {
                                @Override
                                public void onComplete(@Nullable CCException ex) {
                                }
                            });
                            // stopRequest is cleared only after the relight was sent, so another
                            // stop during the wait gets CCErrorExclusive.
                            stopRequest = false;
                            state = PROCEDURE_STATE_NONE;
                            callback.onComplete(null);
                        }
                    };
                    callbackManager.addRequestForKey(StopRequestKey, callbackObject);
                } else if (currentState == PROCEDURE_STATE_FAST_MODE_BLINK) {
                    // In BLINK nothing is in flight, so the cached products are relit with
                    // argument 1 at once and the stop completes synchronously. The result of the
                    // relight is ignored.
                    ArrayList<CCVMProduct> products;
                    if (filteredProducts != null) {
                        products = new ArrayList<>(filteredProducts.size());
                        products.addAll(filteredProducts);
                    } else {
                        products = new ArrayList<>();
                    }
                    final List<CCVMProduct> lightUpProducts = products;
                    retryManager.executeBlock(new RetryManager.RetryBlock() {
                        @Override
                        public void execute() throws CCException {
                            vendingMachine.lightUpButton(lightUpProducts, 1);
                        }
                    }, new RetryManager.RetryCompletionBlock() {
                        @Override
                        public void onComplete(@Nullable CCException ex) {
                        }
                    });
                    state = PROCEDURE_STATE_NONE;
                    callback.onComplete(null);
                } else if (currentState != PROCEDURE_STATE_FAST_MODE_BLINK) {
                    // The fast states left here are IDLE and SELECT_PRODUCT. The stop waits until
                    // a step that checks stopRequest, such as
                    // startFastModePurchaseProductCodeAfterProcess, completes StopRequestKey, and
                    // then passes on that step's exception.
                    stopRequest = true;

                    // 停止処理の完了を待つ
                    AsyncCallbackManager.Callback callbackObject = new AsyncCallbackManager.Callback() {
                        @Override
                        public void onComplete(Object aData, CCException aException) {
                            stopRequest = false;
                            state = PROCEDURE_STATE_NONE;

                            callback.onComplete(aException);
                        }
                    };
                    callbackManager.addRequestForKey(StopRequestKey, callbackObject);
                } else {
                    callback.onComplete(null);
                }
                break;

            // Shortcut idle also waits on StopRequestKey, clearing stopRequest and state when it
            // is completed.
            case PROCEDURE_STATE_SHORTCUT_MODE_IDLE:
                stopRequest = true;

                // 停止処理の完了を待つ
                AsyncCallbackManager.Callback callbackObject = new AsyncCallbackManager.Callback() {
                    @Override
                    public void onComplete(Object aData, CCException aException) {
                        stopRequest = false;
                        state = PROCEDURE_STATE_NONE;

                        callback.onComplete(aException);
                    }
                };
                callbackManager.addRequestForKey(StopRequestKey, callbackObject);
                break;

            // NONE, NORMAL and the purchase and finish states are set to NONE and reported as
            // stopped at once; requestEndProcedure is not called here.
            default:
                this.state = PROCEDURE_STATE_NONE;
                callback.onComplete(null);
                break;
        }
    }
}
