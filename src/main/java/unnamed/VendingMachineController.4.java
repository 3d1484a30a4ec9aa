package unnamed;

import android.app.Activity;
import android.os.Handler;
import androidx.annotation.Nullable;
import com.zaltador.cokeon.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacoladigitalticket.CCDTicketCardEmulationCompletionReceiver;
import jp.co.galrevik.cocacoladigitalticket.CCVendingMachineDTicketHelper;
import jp.co.galrevik.cocacolareceipt.CCReceiptCardEmulationCompletionReceiver;
import jp.co.galrevik.cocacolasdk.CCCard;
import jp.co.galrevik.cocacolasdk.CCDefaultCardEmulationReceiver;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCPIOServerResponseReceiver;
import jp.co.galrevik.cocacolasdk.CCVM88hFileManager;
import jp.co.galrevik.cocacolasdk.CCVMCapability;
import jp.co.galrevik.cocacolasdk.CCVMDeviceInfo;
import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import jp.co.galrevik.cocacolasdk.CCVendingMachineAutoConnecter;
import jp.co.galrevik.sdkwrapper.SDKWrapper;
import jp.co.galrevik.vmapp.api.model.CompensateInfo;
import jp.co.galrevik.vmapp.api.model.general.PurchaseInfoVO;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;

public class VendingMachineController {

    public static CCVMProduct selectedProduct;
    public static long ccjcProductCode;
    public static SDKWrapper sdkWrapper;
    /**
     * Shared instance returned by getInstance(). The static fields above are shared by every
     * instance, so the constructor being public does not give a separate set of them.
     */
    public static final VendingMachineController sharedInstance = new VendingMachineController();
    public static boolean sdkInitialized = false;
    public static boolean scanning = false;
    public static boolean bleProblem = false;
    public static ButtonState buttonState = ButtonState.UNDEFINED;
    public static boolean chargeCompletedFlag = false;
    public static boolean reconnecting = false;
    /**
     * A mutable shared list that getCompensateInfoList hands out directly, so changes made by any
     * caller are visible to all.
     */
    public static List<CompensateInfo> compensateList = new ArrayList<>();
    @Nullable
    public CCVMDeviceInfo deviceInfo;
    public boolean connected;
    public boolean initialized;
    public String hardwareNo;
    public long connectStartTime;
    public CCVendingMachineAutoConnecter autoConnecter;
    public boolean deviceReady;
    public Handler handlerMain;
    public Handler cleanupHandler;
    public long connectStartTime2;
    public DialogManager dialogManager;
    public CCDTicket ticket;
    public CCVMCapability capability;
    @Nullable
    public List<CCDTicket> tickets;
    @Nullable
    public List<TicketInfo> cokeCardProducts;
    public StateListener stateListener;
    public PurchaseCallback purchaseCallback;
    public boolean autoConnectEnabled;
    public double chargeAmount;
    @Nullable
    public Date disconnectedAt;
    public Runnable pendingTask;
    public StringCallback stringCallback;
    public WeakReference<BeaconListener> listenerRef;
    public CCVendingMachine vendingMachine;
    public CCCard card;
    public List<CCVMProduct> products;
    public CCVMInfo vmInfo;
    /**
     * Starts as an empty string rather than null, so logging calls always receive a non-null id
     * until one is assigned.
     */
    public String transactionId = "";
    public boolean connecting = false;
    public boolean isDoorOpen = false;
    public boolean disconnecting = false;
    public boolean chargeFlag = false;
    public boolean isCharged = false;
    public boolean buttonEnabled = false;
    public boolean isPurchaseFlowActive = false;
    public boolean active = false;
    public boolean chargeStarted = false;
    public CCVendingMachine connectedMachine = null;
    public boolean isCompletePayAuthorize = false;
    public boolean isCompleteCommand39 = false;
    public boolean cancelled = false;
    public boolean cardEmulationDone = false;
    public boolean cardEmulationActive = false;
    public ChargeController chargeController = null;
    @Nullable
    public PurchaseSession purchaseSession = null;
    public boolean isRetrying = false;
    public boolean progressBarHidden = false;
    public boolean buttonAvailable = false;
    public boolean backgroundConnecting = false;
    public boolean discovering = false;
    public CCError error = null;
    public boolean inProgress = false;
    /**
     * Cash is the default, and while it holds, d-ticket emulation completions are ignored.
     */
    public PaymentType paymentType = PaymentType.CASH;
    public boolean purchaseCompleted = false;
    public boolean chargeCompleted = false;
    public boolean isCompensated = false;
    public double balance = 0.0;
    /**
     * NONE changes only in the charge-start response, which moves it to CHANGE_CHARGE unless
     * SPECIFIED_CHARGE is already set.
     */
    public ChargeMode chargeMode = ChargeMode.NONE;
    /**
     * Updated only by PIO responses: OPEN_SUCCESS or OPEN_FAILED on an open report, NOT_OPEN on a
     * close report.
     */
    public OpenState openState = OpenState.NOT_OPEN;
    public final Runnable onPollTask;
    public final CCVendingMachineDTicketHelper.CCDTicketBLEP2PClientCallback bleCallback;
    public final CCDTicketCardEmulationCompletionReceiver.CCDTicketCardEmulationCompletionReceiverCallback dTicketCardCallback;
    public CCPIOServerResponseReceiver.CCPIOServerResponseReceiverCallback pioCallback;
    public final CCVM88hFileManager.CCVM88hFileManagerCallback fileCallback;
    public final Runnable delayedRemovalTask;

    public interface PurchaseCallback {
        void onPurchaseResult(PurchaseInfoVO.PurchaseInfo purchaseInfo, int result);
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public interface ActionCallback2 {
        void onDone();
    }

    public enum PaymentType {
        CASH,
        PAY,
        SUBSCRIPTION,
        TICKET,
        PACK_TICKET;

        /**
         * Builds a new array on each call, in declaration order, so callers may modify the result
         * freely.
         */
        public static PaymentType[] allValues() {
            return new PaymentType[]{CASH, PAY, SUBSCRIPTION, TICKET, PACK_TICKET};
        }
    }

    public enum ChargeMode {
        NONE(0),
        CHANGE_CHARGE(1),
        SPECIFIED_CHARGE(2);

        ChargeMode(int code) {
        }

        public static ChargeMode[] allValues() {
            return new ChargeMode[]{NONE, CHANGE_CHARGE, SPECIFIED_CHARGE};
        }
    }

    public enum OpenState {
        NOT_OPEN(0),
        OPEN_SUCCESS(1),
        OPEN_FAILED(2);

        OpenState(int code) {
        }

        public static OpenState[] allValues() {
            return new OpenState[]{NOT_OPEN, OPEN_SUCCESS, OPEN_FAILED};
        }
    }

    public interface ResultCallback {
        void onResult(Boolean flag);
    }

    public interface StringCallback {
        void onMessage(String message);
    }

    public enum ButtonState {
        UNDEFINED(0),
        BUTTON(1),
        NOT_BUTTON(2);

        public final int value;

        /**
         * The stored value matches the declaration position: 0, 1, 2.
         */
        ButtonState(int value) {
            this.value = value;
        }

        public static ButtonState[] allValues() {
            return new ButtonState[]{UNDEFINED, BUTTON, NOT_BUTTON};
        }
    }

    public VendingMachineController() {
        // Held in a final field so the same Runnable instance is always used, because a Handler
        // removes posted callbacks by identity.
        this.onPollTask = () -> VendingMachineController.this.onProductExchangeTimeout();

        // Reports the result of a ticket product exchange over BLE. A null error means success,
        // which is only logged.
        this.bleCallback = new CCVendingMachineDTicketHelper.CCDTicketBLEP2PClientCallback() {
            @Override
            public void onPurchaseProductInDTicket(CCVendingMachine machine, CCError error) {

                AppLog.info("チケットを使用した製品交換。 error=" + error);
                if (error != null) {
                    AppLog.warn("チケットの交換に失敗。 error=" + error);
                    logError("app_sdk_error-CCDTicketBLEP2PClientCallback-onPurchaseProductInDTicket", "4", VendingMachineController.this.transactionId, new TracingLogParams(error), false);
                    // Logging and the transaction check run before any user-facing handling, so
                    // they happen whichever branch follows.
                    PayAuthorizeManager.INSTANCE.checkTransactionError(VendingMachineController.this.transactionId, getActivity(), null);
                    Map<String, Object> userInfo = error.getUserInfo();
                    // Without the state key, or with no user info at all, only the purchase state
                    // is reset before returning. Ticket and connection state are left as they are,
                    // unlike the branch below.
                    if (userInfo == null || !userInfo.containsKey("CCErrorSelectProductFailStateKey")) {
                        VendingMachineController.this.handleCardError("T2", error, getPaymentType(VendingMachineController.this));
                        VendingMachineController.this.resetPurchaseState();
                        return;
                    }
                    // The value under this key must be a Byte, or the cast throws. State 32 is
                    // routed to the no-product handler and every other state to the generic "T2"
                    // card error. Either way both ticket and connection state are then cleared.
                    if (32 == ((Byte) userInfo.get("CCErrorSelectProductFailStateKey")).byteValue()) {
                        VendingMachineController.this.handleNoProductError(getPaymentType(VendingMachineController.this));
                    } else {
                        VendingMachineController.this.handleCardError("T2", error, getPaymentType(VendingMachineController.this));
                    }
                    VendingMachineController.this.resetPurchaseState();
                    clearTicketState(VendingMachineController.this);
                    resetState(VendingMachineController.this);
                } else {
                    logEvent("app_sdk-CCDTicketBLEP2PClientCallback-onPurchaseProductInDTicket", "4", VendingMachineController.this.transactionId, false);
                }
            }
        };

        // Called when d-ticket card emulation finishes. It decides between purchase-error and
        // purchase-done handling for non-cash payments.
        this.dTicketCardCallback = new CCDTicketCardEmulationCompletionReceiver.CCDTicketCardEmulationCompletionReceiverCallback() {
            @Override
            public void onCompleteDTicketCardEmulation(CCDTicketCardEmulationCompletionReceiver receiver, CCVendingMachine machine, @Nullable CCError error) {
                AppLog.info("Dチケットの仮想カードエミュレーション完了");
                PaymentType paymentType = getPaymentType(VendingMachineController.this);
                // The id is read once up front, so the error and success paths both receive the
                // same transaction id.
                String transactionId = VendingMachineController.this.transactionId;

                // Cash purchases ignore this completion entirely, including any error it carries.
                if (paymentType == PaymentType.CASH) return;

                // On error, ticket state is cleared after the error is handled. On success, both
                // purchase flags are passed as false before completion is announced.
                if (error != null) {
                    handlePurchaseError(VendingMachineController.this, paymentType, error, transactionId);
                    clearTicketState(VendingMachineController.this);
                } else {
                    updatePurchaseState(VendingMachineController.this, getPaymentType(VendingMachineController.this), false, false, transactionId);
                    notifyPurchaseDone(VendingMachineController.this, paymentType, transactionId);
                }
            }
        };


        // Handles PIO responses for the charge flow and updates the charge mode, the open state
        // and the reported charge amount.
        this.pioCallback = new CCPIOServerResponseReceiver.CCPIOServerResponseReceiverCallback() {
            @Override
            public void onRespondPIOWithResult(CCPIOServerResponseReceiver receiver, CCVendingMachine machine, int pioType, int value, @Nullable CCError error) {
                super.onRespondPIOWithResult(receiver, machine, pioType, value, error);
                String errorCode;
                // The error code is logged as the SDK error code, or "00000" when there is no
                // error. Cases 0 and 2 pass it to logChargeStep.
                if (error != null) {
                    errorCode = String.valueOf(error.getCode());
                    TracingLogParams params = new TracingLogParams();
                    params.setPioResult(pioType);
                    params.setCharge(value);
                    params.setError(error);
                    logError("app_sdk_error-CCPIOServerResponseReceiverCallback-onRespondPIOWithResult", "4", VendingMachineController.this.transactionId, params, false);

                } else {
                    logEvent("app_sdk-CCPIOServerResponseReceiverCallback-onRespondPIOWithResult", "4", VendingMachineController.this.transactionId, false);
                    errorCode = "00000";
                }
                // The PIO type selects the step: 0 charge completed, 1 account open, 2 charge
                // started, 3 account closed. Any other type is logged above and otherwise ignored.
                switch (pioType) {
                    case 0:
                        AppLog.debug("チャージ：チャージ完了 executingChargeType = " + VendingMachineController.this.chargeMode);
                        // This static flag is set on every completion report, even a failed one.
                        chargeCompletedFlag = true;
                        logChargeStep(transactionId, 3, machine, value, errorCode);
                        // Only change-charge mode reports an amount back. A failure reports 0
                        // rather than the value from the machine, and specified-charge mode
                        // reports nothing here.
                        if (chargeMode == ChargeMode.CHANGE_CHARGE) {
                            if (error != null) {
                                AppLog.debug("チャージ：チャージ失敗 error = " + error.getMessage());
                                chargeAmountChanged(0);
                            } else {
                                AppLog.debug("チャージ：チャージ成功");
                                chargeAmountChanged(value);
                            }
                        }
                        return;
                    case 1:
                        if (error == null) {
                            openState = OpenState.OPEN_SUCCESS;
                            AppLog.debug("チャージ：口座OPEN成功");
                        } else {
                            openState = OpenState.OPEN_FAILED;
                            AppLog.debug("チャージ：口座OPEN失敗 message = " + error.getMessage());
                        }
                        // The connect callback receives true only when the open succeeded. The
                        // getter is called again for the call itself, so it must keep returning
                        // the same non-null callback.
                        if (getConnectCallback(VendingMachineController.this) != null) {
                            getConnectCallback(VendingMachineController.this).onResult(error == null);
                        }
                        return;
                    case 2:
                        // Any mode other than specified charge becomes change charge at charge
                        // start. The failure handling below therefore never sees NONE.
                        if (chargeMode != ChargeMode.SPECIFIED_CHARGE) {
                            chargeMode = ChargeMode.CHANGE_CHARGE;
                        }
                        if (error == null) {
                            // Step 2 is logged without an amount; step 3, on completion, carries
                            // the value from the machine.
                            logChargeStep(transactionId, 2, machine, null, errorCode);
                            AppLog.debug("チャージ：チャージ開始成功");
                        } else {
                            AppLog.debug("チャージ：チャージ開始失敗 error = " + error.getMessage());
                            // With no BaseActivity in the foreground, a failed start is dropped.
                            // No zero amount is reported and no dialog is shown.
                            if (getActivity() == null) return;
                            if (chargeMode == ChargeMode.CHANGE_CHARGE) {
                                chargeAmountChanged(0);
                            } else {
                                // Specified-charge failures get a dialog whose buttons do nothing
                                // beyond closing it.
                                NetworkErrorDialog.Companion.newInstance(VmApp.getAppContext().getString(R.string.chargeFailed), VmApp.getAppContext().getString(R.string.pleaseRetry), VmApp.getAppContext().getString(R.string.close), null, new NetworkErrorDialog.ButtonListener() {
                                    @Override
                                    public void onPositive() {
                                    }

                                    @Override
                                    public void onNegative() {
                                    }
                                }, false).show(getActivity().getFragmentManager(), NetworkErrorDialog.class.getName());
                            }
                        }
                        return;
                    case 3:
                        // A close report always resets the open state, whether or not an error
                        // came with it.
                        openState = OpenState.NOT_OPEN;
                        return;
                }
            }

        };

        // Logs the result of the file manager operation. It changes no controller state.
        this.fileCallback = new CCVM88hFileManager.CCVM88hFileManagerCallback() {
            @Override
            public void onFinish(CCVM88hFileManager manager, @Nullable CCError error) {
                if (error == null) {
                    // Success is logged without a transaction id, while failure is logged with the
                    // current one.
                    logEvent("app_sdk-CCVM88hFileManagerCallback-onFinish", "4", null, true);
                } else {
                    TracingLogParams params = new TracingLogParams();
                    params.setError(error);
                    logError("app_sdk_error-CCVM88hFileManagerCallback-onFinish", "4", VendingMachineController.this.transactionId, params, true);
                }
            }
        };
        // Same reason as for onPollTask: a single instance lets a posted removal be cancelled
        // later.
        this.delayedRemovalTask = () -> VendingMachineController.this.disconnectOnMaxConnectionTime();
    }

    public static boolean hasCharged(VendingMachineController controller) {
        return controller.isCharged;
    }

    public static void setProductList(VendingMachineController controller, List list) {
        controller.products = list;
    }

    public static boolean isConnectionAllowed(VendingMachineController controller) {
        return controller.disconnecting;
    }

    public static boolean isProductAvailable(VendingMachineController controller, CCVMProduct product) {
        return controller.hasEnoughMoney(product);
    }

    public static StringCallback getStringCallback(VendingMachineController controller) {
        return controller.stringCallback;
    }

    public static boolean isMachineInfoValid(VendingMachineController controller, CCVendingMachine machine, CCVMDeviceInfo info) {
        return controller.checkMachineInfo(machine, info);
    }

    public static CCDefaultCardEmulationReceiver.CCDefaultCardEmulationReceiverCallback getCardEmulationCallback(VendingMachineController controller) {
        return controller.cardEmulationCallback;
    }

    public static void requestPurchaseInfo(VendingMachineController controller, PurchaseInfoVO vo, PaymentType paymentType, String transactionId, PurchaseCallback callback) {
        controller.processPurchaseInfo(vo, paymentType, transactionId, callback);
    }

    public static long getConnectStartTime(VendingMachineController controller) {
        return controller.connectStartTime;
    }

    public static boolean checkSupportedDevice(VendingMachineController controller, CCVMDeviceInfo info) {
        return controller.isSupportedDevice(info);
    }

    public static CCDTicketCardEmulationCompletionReceiver.CCDTicketCardEmulationCompletionReceiverCallback getDTicketCardCallback(VendingMachineController controller) {
        return controller.dTicketCardCallback;
    }

    public static void tryAuthorize(VendingMachineController controller, CCVendingMachine machine) {
        controller.authorizeIfAllowed(machine);
    }

    public static CCReceiptCardEmulationCompletionReceiver.CCReceiptCardEmulationCompletionReceiverCallback getReceiptCallback(VendingMachineController controller) {
        return controller.receiptCallback;
    }

    public static void loadMachineProducts(VendingMachineController controller, CCVendingMachine machine, boolean sorted) {
        controller.readProducts(machine, sorted);
    }

    public static WeakReference getListenerRef(VendingMachineController controller) {
        return controller.listenerRef;
    }

    public static boolean checkErrorState(VendingMachineController controller, Map map, Byte state) {
        return controller.hasErrorState(map, state);
    }

    public static PurchaseSession getPurchaseSession(VendingMachineController controller) {
        return controller.purchaseSession;
    }

    public static void handleMachineConnected(VendingMachineController controller, CCVendingMachine machine) {
        controller.onMachineConnected(machine);
    }

    public static double getChargeAmount(VendingMachineController controller) {
        return controller.chargeAmount;
    }

    /**
     * Delegates to cleanUpConnection; the connection fields are cleared there.
     */
    public static void cleanUp(VendingMachineController controller) {
        controller.cleanUpConnection();
    }

    public static double getBalance(VendingMachineController controller) {
        return controller.balance;
    }

    public static void resetState(VendingMachineController controller) {
        controller.resetConnectionState();
    }

    public static CCDTicket getTicket(VendingMachineController controller) {
        return controller.ticket;
    }

    public static String convertBytes(VendingMachineController controller, byte[] bytes) {
        return controller.bytesToString(bytes);
    }

    public static List getCokeCardProducts(VendingMachineController controller) {
        return controller.cokeCardProducts;
    }

    public static void runPurchase(VendingMachineController controller, PaymentType paymentType, String transactionId, PurchaseCallback callback) {
        controller.startPurchase(paymentType, transactionId, callback);
    }

    /**
     * The Integer is unboxed, so a null argument throws NullPointerException.
     */
    public static boolean isNotCode1001(Integer code) {
        return code.intValue() != 1001;
    }

    public static CCVMInfo getVmInfo(VendingMachineController controller) {
        return controller.vmInfo;
    }

    public static void onMachineFound(VendingMachineController controller, CCVendingMachine machine) {
        controller.handleMachineFound(machine);
    }

    public static List getProducts(VendingMachineController controller) {
        return controller.products;
    }

    public static void deliverPurchaseResult(VendingMachineController controller, PurchaseInfoVO.PurchaseInfo info, PaymentType paymentType, String transactionId, int result, PurchaseCallback callback) {
        controller.dispatchPurchaseResult(info, paymentType, transactionId, result, callback);
    }

    public static void setMachineCapability(VendingMachineController controller, CCVMCapability capability) {
        controller.capability = capability;
    }

    public static void closeSession(VendingMachineController controller) {
        controller.endSession();
    }

    // Waits two seconds before the in-progress dialog may be shown during a purchase.
    public static void enablePurchaseDialogAfterDelay() {
        AppLog.debug("2秒後に購入時の通信中ダイアログ表示可能フラグを設定します。");
        try {
            Thread.sleep(2000L);
            AppLog.notice("購入時の通信中ダイアログの表示が可能になりました。");
        } catch (InterruptedException e) {
            AppLog.error("購入時の通信中ダイアログ表示可能フラグ設定待機処理を中断しました。", e);
        }
    }

    public static void setConnecting(VendingMachineController controller, boolean connecting) {
        controller.connecting = connecting;
    }

    public static void startAuthorize(VendingMachineController controller, CCVendingMachine machine) {
        controller.authorizeMachine(machine);
    }

    public static void setConnectedMachine(VendingMachineController controller, CCVendingMachine machine) {
        controller.connectedMachine = machine;
    }

    public static boolean checkSupportedCodes(VendingMachineController controller, List list) {
        return controller.containsSupportedCodes(list);
    }

    public static List<CompensateInfo> getCompensateInfoList() {
        return compensateList;
    }

    public static void setVendingMachine(VendingMachineController controller, CCVendingMachine machine) {
        controller.vendingMachine = machine;
    }

    public static void restart(VendingMachineController controller) {
        controller.restartDiscovery();
    }

    public static void setPaymentType(VendingMachineController controller, PaymentType paymentType) {
        controller.paymentType = paymentType;
    }

    public static void loadProducts(VendingMachineController controller, CCVendingMachine machine, List list) {
        controller.loadProductList(machine, list);
    }

    public static void setTickets(VendingMachineController controller, List tickets) {
        controller.tickets = tickets;
    }

    public static void handlePurchaseError(VendingMachineController controller, PaymentType paymentType, CCError error, String transactionId) {
        controller.onPurchaseError(paymentType, error, transactionId);
    }

    public static void setDeviceInfo(VendingMachineController controller, CCVMDeviceInfo info) {
        controller.deviceInfo = info;
    }

    /**
     * Clears ticket state only. Connection state is reset separately through resetState, which the
     * ticket-exchange error path calls right after this.
     */
    public static void clearTicketState(VendingMachineController controller) {
        controller.resetTicketState();
    }

    public static void setDisconnectedAt(VendingMachineController controller, Date date) {
        controller.disconnectedAt = date;
    }

    public static void notifyPurchaseDone(VendingMachineController controller, PaymentType paymentType, String transactionId) {
        controller.onPurchaseDone(paymentType, transactionId);
    }

    public static void setConnected(VendingMachineController controller, boolean connected) {
        controller.connected = connected;
    }

    public static void updateProducts(VendingMachineController controller) {
        controller.refreshProducts();
    }

    // Returns the foreground activity when it is a BaseActivity, otherwise null.
    public static BaseActivity findBaseActivity() {
        // The activity comes from the app-wide lifecycle tracker, so the result reflects whichever
        // screen is in front at call time.
        Activity activity = VmApp.lifecycleTracker.getCurrentActivity();
        if (activity != null && activity instanceof BaseActivity) {
            return (BaseActivity) activity;
        }
        return null;
    }

    public static void setDoorOpen(VendingMachineController controller, boolean doorOpen) {
        controller.isDoorOpen = doorOpen;
    }

    public static void processPurchaseResponse(VendingMachineController controller, PurchaseInfoVO vo, PaymentType paymentType) {
        controller.handlePurchaseInfo(vo, paymentType);
    }

    public static void setCompleteCommand39(VendingMachineController controller, boolean complete) {
        controller.isCompleteCommand39 = complete;
    }

    public static void finishPurchase(VendingMachineController controller) {
        controller.completePurchase();
    }

    public static void setButtonEnabled(VendingMachineController controller, boolean enabled) {
        controller.buttonEnabled = enabled;
    }

    public static void updatePurchaseState(VendingMachineController controller, PaymentType paymentType, boolean first, boolean second, String transactionId) {
        controller.applyPurchaseState(paymentType, first, second, transactionId);
    }

    public static void setCompletePayAuthorize(VendingMachineController controller, boolean complete) {
        controller.isCompletePayAuthorize = complete;
    }

    public static void updateState(VendingMachineController controller) {
        controller.refreshState();
    }

    public static VendingMachineController getInstance() {
        return sharedInstance;
    }

    public static void setChargeStarted(VendingMachineController controller, boolean started) {
        controller.chargeStarted = started;
    }

    public static ButtonState getButtonState() {
        return buttonState;
    }

    public static void setPurchaseFlowActive(VendingMachineController controller, boolean flowActive) {
        controller.isPurchaseFlowActive = flowActive;
    }

    public static SDKWrapper getSdkWrapper() {
        return sdkWrapper;
    }

    public static void setActive(VendingMachineController controller, boolean active) {
        controller.active = active;
    }

    public static void setButtonState(ButtonState state) {
        buttonState = state;
    }

    public static void setPurchaseCompleted(VendingMachineController controller, boolean completed) {
        controller.purchaseCompleted = completed;
    }

    /**
     * May return null when the foreground activity is not a BaseActivity or there is none, so
     * callers must check, as the charge-start failure path does.
     */
    public static BaseActivity getActivity() {
        return findBaseActivity();
    }
}
