package unnamed;
import android.os.Handler;
import android.util.Base64;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacolareceipt.CCReceiptCardEmulationCompletionReceiver;
import jp.co.galrevik.cocacolasdk.CCCard;
import jp.co.galrevik.cocacolasdk.CCDefaultCardEmulationReceiver;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCException;
import jp.co.galrevik.cocacolasdk.CCSDK;
import jp.co.galrevik.cocacolasdk.CCVMCapability;
import jp.co.galrevik.cocacolasdk.CCVMDeviceInfo;
import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import jp.co.galrevik.cocacolasdk.CCVendingMachineAutoConnecter;
import jp.co.galrevik.cocacolasdk.CCVendingMachineManager;
import jp.co.galrevik.sdkwrapper.SDKWrapper;
import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;
import jp.co.galrevik.vmapp.api.model.VmVOFactory;
import jp.co.galrevik.vmapp.api.model.general.PurchaseInfoVO;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.cash.CashChargedActivity;
import jp.co.galrevik.vmapp.ui.cokecard.CokeCardActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductExchangedActivity;
import jp.co.galrevik.vmapp.ui.cokecard.stamp.GetStampActivity;
import jp.co.galrevik.vmapp.ui.cvmproduct.CvmProductExchangedActivity;
import jp.co.galrevik.vmapp.ui.support.VmParams;
import jp.co.galrevik.vmapp.ui.vending.PurchaseDelayActivity;
import jp.co.galrevik.vmapp.ui.vending.VendingConnectedActivity;

import org.json.JSONException;

public class VendingMachineController {
    // ==============================================================================================
    // インスタンス
    // ==============================================================================================

    public static boolean vmConnected = false;
    /**
     * This is static, so the setting applies to every controller instance, not just this one.
     */
    public static boolean restartManagerOnDisconnect = false;
    @Nullable
    public CCVMDeviceInfo deviceInfo;
    public boolean keepCurrentScreen;
    public long connectStartTime;
    public CCVendingMachineAutoConnecter autoConnecter;
    public boolean connected;
    public Handler forceDisconnectHandler;
    public long purchaseStartTime;
    public CCDTicket ticket;
    public CCVMCapability capability;
    @Nullable
    public List<TicketInfo> cokeCardProducts;
    public StateListener stateListener;
    public PurchaseCallback purchaseCallback;
    public BooleanCallback boolCallback;
    public boolean purchaseStarted;
    public double chargeAmount;
    @Nullable
    public Date connectedAt;
    @Nullable
    public Date disconnectedAt;
    public Runnable timeoutRunnable;
    public String vmName;
    public ResultCallback resultCallback;
    public StringCallback messageCallback;
    public WeakReference<BeaconListener> beaconListenerRef;
    public CCVendingMachine vendingMachine;
    public CCCard card;
    public List<CCVMProduct> products;
    public CCVMInfo vmInfo;
    /**
     * This is reset to "" on disconnect, so logs with no active transaction carry an empty id.
     */
    public String transactionId = "";
    public boolean isConnecting = false;
    public boolean deviceReady = false;
    public boolean cardEmulating = false;
    public boolean purchasing = false;
    public boolean starting = false;
    public boolean productSelected = false;
    public boolean isCompleteCommand28 = false;
    public boolean isCompletePassAuthorize = false;
    public boolean isCompletePayAuthorize = false;
    public boolean isCompleteMultiPaymentSettings = false;
    public CCVendingMachine connectedMachine = null;
    public boolean isCompleteCommand39 = false;
    public boolean disconnecting = false;
    /**
     * The no-argument Handler binds to the creating thread's Looper, so the controller must be
     * built on a thread that has one, such as the main thread.
     */
    public final Handler handler = new Handler();
    public ActionCallback cancelCallback = null;
    public CompletionCallback actionListener = null;
    public boolean reconnecting = false;
    public boolean cardEmulationActive = false;
    public boolean bleEnabled = false;
    @Nullable
    public ErrorInfo cardEmulationState = null;
    public boolean inProgress = false;
    public boolean exchangeInProgress = false;
    public boolean authorized = false;
    public boolean charged = false;
    public boolean isRetrying = false;
    public CCError lastError = null;
    public boolean isBleProblem = false;
    public PaymentType paymentType = PaymentType.CASH;
    public boolean chargeFlag = false;
    public boolean buttonEnabled = false;
    public boolean chargeCompleted = false;
    public int chargeLevel = 1;
    public int vmChargeType = 0;
    public ChargeMode chargeMode = ChargeMode.NONE;
    public OpenState openState = OpenState.NOT_OPEN;
    public final Runnable forceDisconnectTask;

    // ==============================================================================================
    // 内部列挙・クラス定義
    // ==============================================================================================

    public interface PurchaseCallback {
        void onPurchaseResult(PurchaseInfoVO.PurchaseInfo purchaseInfo, int vmChargeType);
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public interface ActionCallback {
        void onAction();
    }

    public interface CompletionCallback {
        void onDone();
    }

    public enum PaymentType {
        CASH,
        PAY,
        SUBSCRIPTION,
        TICKET,
        PACK_TICKET;
    }

    public enum ChargeMode {
        NONE(0),
        CHANGE_CHARGE(1),
        SPECIFIED_CHARGE(2);

        /**
         * The code argument is not stored, so ordinal() is the only integer these constants
         * expose.
         */
        ChargeMode(int code) {
        }
    }

    public enum OpenState {
        NOT_OPEN(0),
        OPEN_SUCCESS(1),
        OPEN_FAILED(2);

        /**
         * As with ChargeMode, the code is discarded and only the constant itself is kept.
         */
        OpenState(int code) {
        }
    }

    public interface ResultCallback {
        void onResult(Boolean result);
    }

    public interface StringCallback {
        void onMessage(String message);
    }

    public enum MachineType {
        VM,
        CVM,
        UNKNOWN
    }

    public interface StateListener {
        void onReady();

        void onFailed();

        void onAuthorized();

        void onAuthError();

        void onClose();

        void onCancel();
    }

    public interface BeaconListener {
        void didChangeButtonAvailable(boolean buttonAvailable);

        void didEnterRegion();

        void didExitRegion();

        void onConnect();

        void onDisConnect();
    }

    public enum ButtonState {
        UNDEFINED(0),
        BUTTON(1),
        NOT_BUTTON(2);

        /**
         * Unlike ChargeMode and OpenState, this enum keeps its integer code readable.
         */
        public final int code;

        ButtonState(int code) {
            this.code = code;
        }
    }

    // ==============================================================================================
    // 静的アクセサ
    // ==============================================================================================

    public static void accessSetButtonEnabled(VendingMachineController controller, boolean value) {
        controller.buttonEnabled = value;
    }

    public static void accessSetChargeCompleted(VendingMachineController controller, boolean value) {
        controller.chargeCompleted = value;
    }

    public static void accessSetRetrying(VendingMachineController controller, boolean value) {
        controller.isRetrying = value;
    }

    public static void accessSetInProgress(VendingMachineController controller, boolean value) {
        controller.inProgress = value;
    }

    public static void accessSetCardEmulationActive(VendingMachineController controller, boolean value) {
        controller.cardEmulationActive = value;
    }

    public static void accessSetPurchasing(VendingMachineController controller, boolean value) {
        controller.purchasing = value;
    }

    public static ResultCallback accessGetResultCallback(VendingMachineController controller) {
        return controller.resultCallback;
    }

    public static void accessSetStarting(VendingMachineController controller, boolean value) {
        controller.starting = value;
    }

    public static StateListener accessGetStateListener(VendingMachineController controller) {
        return controller.stateListener;
    }

    public static void accessSetCardEmulating(VendingMachineController controller, boolean value) {
        controller.cardEmulating = value;
    }

    public static CCVendingMachine accessGetConnectedMachine(VendingMachineController controller) {
        return controller.connectedMachine;
    }

    public static void accessSetBleProblem(VendingMachineController controller, boolean value) {
        controller.isBleProblem = value;
    }

    public static BooleanCallback accessGetBoolCallback(VendingMachineController controller) {
        return controller.boolCallback;
    }

    public static void accessSetAuthorized(VendingMachineController controller, boolean value) {
        controller.authorized = value;
    }

    public static PaymentType accessGetPaymentType(VendingMachineController controller) {
        return controller.paymentType;
    }

    public static void accessSetProductSelected(VendingMachineController controller, boolean value) {
        controller.productSelected = value;
    }

    public static Date accessGetConnectedAt(VendingMachineController controller) {
        return controller.connectedAt;
    }

    public static void accessSetCharged(VendingMachineController controller, boolean value) {
        controller.charged = value;
    }

    public static Date accessGetDisconnectedAt(VendingMachineController controller) {
        return controller.disconnectedAt;
    }

    public static void accessSetConnectStartTime(VendingMachineController controller, long value) {
        controller.connectStartTime = value;
    }

    public static SDKWrapper.FetchProductsCallback accessGetFetchProductsCallback(VendingMachineController controller) {
        return controller.fetchProductsCallback;
    }

    public static void accessSetConnected(VendingMachineController controller, boolean value) {
        controller.connected = value;
    }

    public static PurchaseCallback accessGetPurchaseCallback(VendingMachineController controller) {
        return controller.purchaseCallback;
    }

    public static void accessSetCardEmulationState(VendingMachineController controller, ErrorInfo value) {
        controller.cardEmulationState = value;
    }

    public static boolean accessIsKeepCurrentScreen(VendingMachineController controller) {
        return controller.keepCurrentScreen;
    }

    public static void accessSetChargeAmount(VendingMachineController controller, double chargeAmount) {
        controller.chargeAmount = chargeAmount;
    }

    public static boolean accessIsBleEnabled(VendingMachineController controller) {
        return controller.bleEnabled;
    }

    public static void accessSetTicket(VendingMachineController controller, CCDTicket ticket) {
        controller.ticket = ticket;
    }

    public static boolean accessIsDeviceReady(VendingMachineController controller) {
        return controller.deviceReady;
    }

    public static void accessSetLastError(VendingMachineController controller, CCError error) {
        controller.lastError = error;
    }

    public static boolean accessIsDisconnecting(VendingMachineController controller) {
        return controller.disconnecting;
    }

    public static void accessSetCokeCardProducts(VendingMachineController controller, List products) {
        controller.cokeCardProducts = products;
    }

    public static boolean accessIsPurchasing(VendingMachineController controller) {
        return controller.purchasing;
    }

    public static void accessSetVmInfo(VendingMachineController controller, CCVMInfo vmInfo) {
        controller.vmInfo = vmInfo;
    }

    // ==============================================================================================
    // 公開メソッド
    // ==============================================================================================

    public void clearForceDisconnect() {
        // This clears only the connected flag and leaves forceDisconnectHandler and its task as
        // they are.
        connected = false;
    }

    public boolean checkInRegion() {
        // Each call overwrites cardEmulationActive with the manager's current in-region state.
        cardEmulationActive = CCVendingMachineManager.sharedVMManager(VmApp.getAppContext()).isEntering();
        AppLogger.debug("isInRegion=" + cardEmulationActive);
        return cardEmulationActive;
    }

    /**
     * 認証状態セット。
     *
     * @param isStarted on or off
     */
    public void setCompletePassAuthorize(final boolean isStarted) {
        isCompletePassAuthorize = isStarted;
    }

    /**
     * 外部SDKの接続解除処理。
     *
     * @return 切断要求に失敗した場合は false
     */
    public boolean checkReadiness() {
        try {
            // With no VM connected there is nothing to disconnect, so this counts as success.
            // false is returned only when requestDisconnect throws.
            if (!isVmConnected()) {
                AppLogger.debug("自販機接続していないため切断処理は開始しない");
                return true;
            }
            // 切断処理
            CCVendingMachineManager.sharedVMManager(VmApp.getAppContext()).requestDisconnect();
            VmApp.getInstance()
                    .sendErrorLog("start-error", "BLESDK_SDKManager requestDisconnectError", null);
            Map<ErrorParamKey, String> params =
                    new HashMap<ErrorParamKey, String>();
            params.put(ErrorParamKey.ERROR_CODE,
                    "BLESDK_SDKManager requestDisconnectError");
            AnalyticsTracker.trackError(VmApp.getAppContext(),
                    ErrorEvent.START_ERROR, params);
            logEvent("app_sdk-CCVendingMachineManager-requestDisconnect",
                    "2",
                    transactionId, false);
        } catch (CCException e) {
            AppLogger.warn("自販機との切断に失敗しました。", e);
            VmApp.getInstance().sendErrorLog("start-error",
                            String.format("BLESDK_SDKManager requestDisconnectError:_code:[%s]",
                                    e.getError().getCode()), null);
            Map<ErrorParamKey, String> params =
                    new HashMap<ErrorParamKey, String>();
            params.put(ErrorParamKey.ERROR_CODE,
                    String.format("BLESDK_SDKManager requestDisconnectError:_code:[%s]",
                            e.getError().getCode()));
            AnalyticsTracker.trackError(VmApp.getAppContext(),
                    ErrorEvent.START_ERROR, params);
            logError("app_sdk_error-CCVendingMachineManager-requestDisconnect",
                    "2",
                    transactionId,
                    new TracingLogParams(e), false);
            return false;
        }
        AppLogger.info("切断呼び出し処理終了。");
        return true;
    }

    public boolean isVersion200Device() {
        if (deviceInfo == null) {
            return false;
        }
        int hardwareVersion = deviceInfo.getHardwareVersion();
        int softwareVersionBT = deviceInfo.getSoftwareVersionBT();

        // The hardware version must be exactly 200 and the BT software version at least 200.
        // deviceInfo is null before connecting and after onDisconnect, so this reports false then.
        return hardwareVersion == 200 && softwareVersionBT >= 200;
    }

    /**
     * 認証状態セット。
     *
     * @param isStarted on or off
     */
    public void setCompletePayAuthorize(final boolean isStarted) {
        isCompletePayAuthorize = isStarted;
    }

    public final void dismissConnectingDialog() {
        AppLogger.info("dismissConnectingDialog is called.");
        final BaseActivity activity = getCurrentActivity();
        // The dialog is hidden only when the activity is visible and can show dialogs; otherwise
        // the call has no effect.
        if (VmApp.isActivityVisible() && activity != null && activity.canShowDialog()) {
            // 該当のアクティビティが画面に表示されている場合はダイアログを非表示
            activity.finishProgress();
        }
    }

    /**
     * 購入開始から一定時間（自販機は 1 分、それ以外は 2 分）経過したかを判定する。
     */
    public final boolean isPurchaseTimedOut() {
        // A start time of zero or less means no purchase is being timed, so this never reports a
        // timeout before the start time is set.
        if (purchaseStartTime <= 0L) {
            return false;
        }
        final long elapsedTime = System.currentTimeMillis() - purchaseStartTime;
        // Only a strict VM gets the 1-minute limit; CVM and UNKNOWN both fall into the 2-minute
        // branch. Example: a start at 1,000,000 ms checked at 1,060,000 ms gives 60,000 ms, which
        // is timed out for a VM but not for a CVM.
        if (VendingMachineController.this.getStrictVmType() == MachineType.VM) {
            return elapsedTime >= 60000L;
        } else {
            return elapsedTime >= 120000L;
        }
    }

    public void setConnectionListener(final BooleanCallback connectionListener) {
        boolCallback = connectionListener;
    }

    public final void dismissPurchaseDialog() {
        AppLogger.info("dismissPurchaseDialog is called.");
        // The dialog is hidden only for an active purchase process. inProgress is cleared even
        // when no activity could be updated, so a repeated call does nothing.
        if (!inProgress) {
            AppLogger.debug("購入プロセス中ではないので、非表示処理は呼ばない。");
            return;
        }
        final BaseActivity activity = getCurrentActivity();
        if (VmApp.isActivityVisible() && activity != null && activity.canShowDialog()) {
            activity.finishProgress();
        }
        inProgress = false;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public final void applyConnectEmulator(final boolean value) {
        try {
            // This calls a non-public static SDK method reflectively, so invoke takes a null
            // receiver. A failure is only logged, and the caller gets no sign that the setting was
            // not applied.
            final Method method = CCSDK.class.getDeclaredMethod("setConnectEmulator", boolean.class);
            method.setAccessible(true);
            method.invoke(null, value);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            AppLogger.warn("リフレクションに失敗。", e);
        }
    }

    public void onDisconnect(CCVendingMachine machine, int status, CCError error) {
        // The static flag is cleared first, so any code checking vmConnected during the rest of
        // teardown already sees a disconnected state.
        vmConnected = false;
        String machineKey = "";
        transactionId = "";
        cancelTimeouts();
        // The auto connecter is stopped before the manager restarts so the two do not run at once.
        // autoConnecter must be non-null whenever this static flag is set. The manager starts with
        // true only while the app is in the foreground.
        if (restartManagerOnDisconnect) {
            if (autoConnecter.isRunning()) {
                AppLogger.info("SDKManager - onDisconnect() - AutoConnector.stop()");
                autoConnecter.stop();
            }
            CCVendingMachineManager manager = CCVendingMachineManager.sharedVMManager(VmApp.getAppContext());
            AppLogger.info("SDKManager - onDisconnect() - manager.start()");
            ActivityTracker tracker = VmApp.activityTracker;
            manager.start(!tracker.isBackground());
            tracker.finish(VendingConnectedActivity.class);
        }
        if (error == null) {
            logEvent("app_sdk-CCVendingMachineCallback-onDisconnect", "4", transactionId, true);
        } else {
            TracingLogParams params = new TracingLogParams();
            params.setStatus(status);
            params.setError(error);
            logError("app_sdk_error-CCVendingMachineCallback-onDisconnect", "4", transactionId, params, true);
        }
        AppLogger.info("\u81ea\u52d5\u8ca9\u58f2\u6a5f\u3068\u5207\u65ad\u3057\u307e\u3057\u305f error=" + error);
        // The machine must be non-null here. Both receivers are the shared default instances, so
        // they are detached for every user of this machine.
        machine.unregisterCardEmulationStartReceiver(CCDefaultCardEmulationReceiver.defaultReceiver());
        machine.unregisterCardEmulationCompletionReceiver(CCReceiptCardEmulationCompletionReceiver.defaultReceiver());
        resetAfterDisconnect();
        if (vmInfo != null) {
            // The key has the form bottler_location_machine, for example "A1_B2_C3". It stays
            // empty when no VM info was received.
            machineKey = vmInfo.getBottlerCode() + "_" + vmInfo.getLocationCode() + "_" + vmInfo.getMachineCode();
        }
        AppLogger.debug("Firebase\u30a4\u30d9\u30f3\u30c8\u8a08\u6e2c \u81ea\u8ca9\u6a5f\u5207\u65ad_\u8cfc\u5165\u81ea\u8ca9\u6a5f: "
                + machineKey);
        Map<EventParamKey, String> eventParams = new HashMap<>();
        eventParams.put(EventParamKey.TRANSACTION_AFFILIATION, machineKey);
        AnalyticsTracker.trackEvent(VmApp.getAppContext(), EventType.VMCONNECTION_DISCONNECT_VM, eventParams);
        // From here on, connection, purchase and callback state is reset so a later connection
        // starts with no listeners or flags left over from this one.
        vendingMachine = null;
        isConnecting = false;
        VmApp.getInstance().clearVendingMachine();
        deviceInfo = null;
        chargeFlag = false;
        buttonEnabled = false;
        stateListener = null;
        purchaseCallback = null;
        boolCallback = null;
        purchaseStarted = false;
        openState = OpenState.NOT_OPEN;
        chargeMode = ChargeMode.NONE;
        resultCallback = null;
        cancelCallback = null;
        actionListener = null;
        // disconnectedAt is cleared along with the rest, so readers must treat null as "no
        // recorded disconnect".
        disconnectedAt = null;
        clearVendingState();
        VmApp.getInstance().setPurchaseInProgress(false);
        VmApp.getInstance().resetPurchaseState();
        WeakReference<BeaconListener> listenerRef = beaconListenerRef;
        if (listenerRef != null && listenerRef.get() != null) {
            beaconListenerRef.get().onDisConnect();
        }
        // In the background the coke card screen is closed. In the foreground only the progress
        // dialog is dismissed.
        if (!VmApp.isActivityVisible()) {
            AppLogger.debug("Finish\u3000CokeCardActivity if exists.");
            VmApp.activityTracker.finish(CokeCardActivity.class);
        } else if (VmApp.getInstance().getProgressDialog() != null) {
            VmApp.getInstance().getProgressDialog().dismiss();
        }
        AppLogger.debug("Finish\u3000ProductListActivity if exists.");
        // The pending force-disconnect task is removed so it cannot fire after the connection is
        // already gone.
        if (forceDisconnectHandler != null) {
            AppLogger.debug("forceDisconnectHandler != null. removeCallbacks.");
            forceDisconnectHandler.removeCallbacks(forceDisconnectTask);
        }
        // 購入結果系の画面が表示中でなければ、接続中の画面を閉じる
        if (!(getCurrentActivity() instanceof ProductExchangedActivity) && !(getCurrentActivity() instanceof PurchaseDelayActivity)
                && !(getCurrentActivity() instanceof CashChargedActivity) && !(getCurrentActivity() instanceof GetStampActivity)) {
            VmApp.activityTracker.finish(CvmProductExchangedActivity.class);
            // keepCurrentScreen lets the caller keep the current screen and dialog in place
            // through a disconnect.
            if (!keepCurrentScreen) {
                dismissConnectingDialog();
                handleDisconnectScreen();
            }
            exchangeInProgress = false;
        }
    }

    /**
     * 自販機のボタン押下による購入に必要なコマンドがすべて完了していれば、購入処理を開始する。
     */
    public void isPushVmButtonPurchase() {
        AppLogger.info("isPushVmButtonPurchase() isCompleteCommand28: " + isCompleteCommand28 + ", isCompletePassAuthorize: " + isCompletePassAuthorize
                + ", isCompletePayAuthorize: " + isCompletePayAuthorize + ", isCompleteMultiPaymentSettings: " + isCompleteMultiPaymentSettings
                + ", isCompleteCommand39: " + isCompleteCommand39);
        // This is a no-op until all four command flags are set. The multi-payment flag is only
        // required when payment mode is 3.
        if (isCompleteCommand28 && isCompletePassAuthorize && isCompletePayAuthorize && isCompleteCommand39) {
            // In payment mode 3, a purchase must also wait for the multi-payment settings to
            // finish.
            if (VmApp.getInstance().getPaymentMode() == 3 && !isCompleteMultiPaymentSettings) {
                return;
            }
            VmParams params = VmParamsStore.Companion.getInstance().getVmParams();
            // Fast purchase runs when normal mode is not forced, fast mode is enabled, and either
            // no VmParams exist or they allow it. capability and vmInfo are dereferenced only when
            // params is non-null, so both must be set by then.
            if (!DebugSettings.INSTANCE.isForceNormalMode() && FastModeSettings.INSTANCE.isEnabled()
                    && (params == null || params.canFastmode(capability.isCharge(), vmInfo.getMakerCode(),
                    vmInfo.getMoneyBrandList(), vmInfo.getMasterFirmwareVersion(), vmInfo.getYearVersion()))) {
                startFastPurchase();
            } else {
                startPurchase(connectedMachine, true);
            }
        }
    }

    public final void applyConnectServerEnabled(final boolean value) {
        try {
            // This uses the same reflective pattern as applyConnectEmulator. If the method is
            // missing or throws, the flag stays as the SDK had it.
            final Method method = CCSDK.class.getDeclaredMethod("setConnectServerEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(null, value);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            AppLogger.warn("リフレクションに失敗。", e);
        }
    }

    public final String bytesToBase64(final byte[] bytes) {
        // Null and empty input both give "". NO_WRAP keeps the output on one line, for example
        // {0x01, 0x02, 0x03} becomes "AQID".
        return bytes == null || bytes.length == 0 ? "" : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public boolean isPurchaseStarted() {
        return purchaseStarted;
    }

    public void setElapsedMark(final long elapsedMark) {
        connectStartTime = elapsedMark;
    }

    /**
     * 購入情報を API から取得し、結果を購入コールバックへ渡す。
     */
    public final void fetchPurchaseInfo(final PaymentType type, final String logId, final PurchaseCallback callback) {
        logEvent("app_api-purchaseInfo", "2", logId, false);
        new PurchaseInfoApi().getPurchaseInfo(new ApiResponseHandler(getCurrentActivity(), getCurrentActivity()) {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                PurchaseInfoVO vo;
                try {
                    // The VO is saved before the callback runs. A JSON failure is routed to
                    // onError with a null ApiError, and the early return keeps the callback from
                    // running.
                    vo = (PurchaseInfoVO) VmVOFactory.getInstance().convertDto(response, VmCommonVO.Type.PURCHASE_INFO);
                    VendingMachineController.accessSavePurchaseInfo(VendingMachineController.this, vo, type);
                } catch (JSONException e) {
                    AppLogger.error("Error: Failed to parse JSON. " + e);
                    onError(statusCode, null);
                    return;
                }
                VendingMachineController.accessOnPurchaseInfo(VendingMachineController.this, vo, type, logId, callback);
            }

            @Override
            public void onError(int statusCode, ApiError apiError) {
                super.onError(statusCode, apiError);
                VendingMachineController.this.handlePurchaseInfoError();
            }

            @Override
            public void onMaintenance(MaintenanceType type) {
                // 全体メンテナンス以外はエラーとして扱う
                if (MaintenanceType.ALL != type) {
                    super.onError(-1, null);
                    VendingMachineController.this.handlePurchaseInfoError();
                } else {
                    super.onMaintenance(type);
                }
            }
        });
    }

    public boolean isProductSelected() {
        return productSelected;
    }

    public void setChargeCompleted(final boolean completed) {
        chargeCompleted = completed;
    }

    /**
     * 指定金額チャージを自販機に設定する。
     */
    public void applySpecifiedAmountCharge() {
        CCVendingMachine machine = vendingMachine;
        if (machine == null) {
            return;
        }
        // The deposit amount is fetched before the charge type is set.
        fetchDepositAmount(machine);
        try {
            // The first argument 2 matches the code of ChargeMode.SPECIFIED_CHARGE, and
            // chargeLevel defaults to 1.
            vendingMachine.setChargeType(2, chargeLevel);
            // "00000" is logged as the result code on success. On failure the SDK error code is
            // logged instead, followed by the charge-failed screen.
            logChargeStep(
                    transactionId, 0,
                    vendingMachine, null, "00000");
            logEvent("app_sdk-CCVendingMachine-setSpecifiedAmountCharge", "2",
                    this.transactionId, false);
        } catch (final CCException e) {
            e.printStackTrace();
            TracingLogParams params = new TracingLogParams();
            params.setException(e);
            params.setChargeMode(chargeLevel);
            params.setChargeType(vmChargeType);
            logError("app_sdk_error-CCVendingMachine-setSpecifiedAmountCharge",
                    "2", transactionId, params, false);
            String errorCode = String.valueOf(e.getError().getCode());
            logChargeStep(transactionId, 0,
                    vendingMachine, null, errorCode);
            showChargeFailed();
        }
    }

    public boolean isListFull(@Nullable final List<TicketInfo> list) {
        if (list == null) {
            return false;
        }
        // A null list is never full. The limit is 90 entries, so 89 gives false and 90 gives true.
        return list.size() >= 90;
    }

    public void setStartDate(@Nullable final Date startDate) {
        this.connectedAt = startDate;
    }
}
