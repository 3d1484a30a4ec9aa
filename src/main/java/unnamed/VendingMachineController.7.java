package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacolamessaging.CCNotificationCenter;
import jp.co.galrevik.cocacolasdk.CCCard;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCSDK;
import jp.co.galrevik.cocacolasdk.CCVM88hFileManager;
import jp.co.galrevik.cocacolasdk.CCVMDeviceInfo;
import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import jp.co.galrevik.cocacolasdk.CCVendingMachineAutoConnecter;
import jp.co.galrevik.cocacolasdk.CCVendingMachineManager;
import jp.co.galrevik.sdkwrapper.SDKWrapper;
import jp.co.galrevik.vmapp.api.model.charge.VmChargeResult;
import jp.co.galrevik.vmapp.api.model.charge.VmChargeSettings;
import jp.co.galrevik.vmapp.api.model.purchase.TransactionError;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.cash.CashChargedActivity;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;

import org.json.JSONException;

import com.zaltador.cokeon.R;

/**
 * Central holder for vending machine connection, purchase and charge state. Most fields are public
 * and are changed from outside this class, so the methods here cannot assume a field still holds
 * the value they last wrote.
 */
public class VendingMachineController {
    public static SDKWrapper sdkWrapper;
    /**
     * These flags are static, so every instance shares them. handleChargeFailure sets
     * cardEmulationDone, and startPurchase sets purchaseStarted.
     */
    public static boolean cardEmulationDone = false;
    public static boolean purchaseStarted = false;
    @Nullable
    public CCVMDeviceInfo deviceInfo;
    public long connectStartTime;
    public CCVendingMachineAutoConnecter autoConnecter;
    public boolean ready;
    public AnalyticsLogger eventLogger;
    @Nullable
    public List<CCDTicket> tickets;
    public StateListener connectionListener;
    public boolean productsLoaded;
    public double chargeAmount;
    @Nullable
    public Date connectedAt;
    @Nullable
    public Date disconnectedAt;
    /**
     * Held weakly, so this controller does not keep the listener alive. Whoever calls setListener
     * must keep its own strong reference.
     */
    public WeakReference<BeaconListener> ref;
    public CCVendingMachine vendingMachine;
    public CCCard card;
    public List<CCVMProduct> products;
    public CCVMInfo vmInfo;
    public String transactionId = "";
    public boolean chargeStarted = false;
    public boolean connected = false;
    public boolean inProgress = false;
    public CCVendingMachine connectedMachine = null;
    public ActionCallback2 actionListener = null;
    public boolean setupDone = false;
    public BaseDialogFragment chargeController = null;
    @Nullable
    public ErrorDialogFragment errorDialog = null;
    public boolean dialogShowing = false;
    public CCError lastError = null;
    public double balance = 0.0;
    public int chargeLevel = 1;
    public int vmChargeType = 0;
    public ChargeMode chargeMode = ChargeMode.NONE;
    public final CCVM88hFileManager.CCVM88hFileManagerCallback fileCallback;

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

        public static PaymentType[] allValues() {
            return new PaymentType[]{CASH, PAY, SUBSCRIPTION, TICKET, PACK_TICKET};
        }
    }

    public enum ChargeMode {
        NONE(0),
        CHANGE_CHARGE(1),
        SPECIFIED_CHARGE(2),
        ;

        ChargeMode(int mode) {
        }

        public static ChargeMode[] allValues() {
            return new ChargeMode[]{
                    NONE,
                    CHANGE_CHARGE,
                    SPECIFIED_CHARGE,
            };
        }
    }

    public interface StringCallback {
        void onResult(String value);
    }

    public interface StateListener {
        void onClose();

        void onAuthorized();

        void onCancel();

        void onAuthError();

        void onReady();

        void onError2();
    }

    public interface BeaconListener {
        void didChangeButtonAvailable(boolean available);

        void didEnterRegion();

        void didExitRegion();

        void onConnect();

        void onDisConnect();
    }

    /**
     * All three cleanup steps run for every button. Only which == 2 also opens the help page.
     */
    public final void onHelpRequested(BaseDialogFragment f, int which) {
        finishTransaction();
        closeProductListIfDisconnected();
        chargeController = null;

        if (which == 2) {
            final String templ = "https://help.example/spn/app/help/?appid=%s&version=%s#app_contact";
            final String url = String.format(templ,
                    VmApp.getInstance().getAppId(), AppUtils.getAppVersionName());

            Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", R.string.strTitleWebViewHelp);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getCurrentActivity().startActivity(intent);
        }
    }

    public void setChargeAmount(double value) {
        this.chargeAmount = value;
    }

    public boolean isPurchaseEnabled() {
        return connected;
    }

    /**
     * Any other which value leaves both the dialog reference and the showing flag untouched.
     */
    public final void onDialogDismissed(BaseDialogFragment dialog, int which) {
        if (which == 0) {
            chargeController = null;
            dialogShowing = false;
        }
    }

    public void setChangeAmount(double value) {
        this.balance = value;
    }

    public boolean isRefundEnabled() {
        return inProgress;
    }

    /**
     * Only the single-button view goes back to the splash screen. Any other view does nothing.
     */
    public final void onErrorDialogClick(String errorCode, View view) {
        if (view.getId() == R.id.one_button) {
            Intent intent = new Intent(VmApp.getAppContext(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getCurrentActivity().startActivity(intent);
            chargeController = null;
            errorDialog = null;
            // Only these three codes also reset the session and re-check readiness. Other codes
            // just go back to the splash screen.
            if (errorCode.equals("T1") || errorCode.equals("T2") || errorCode.equals("T3")) {
                resetSession();
                checkReadiness();
            }
        }
    }

    /**
     * Does nothing while sdkWrapper is unset or the session is already authorized. chargeStarted
     * is cleared only after the null check.
     */
    public void startPurchase(int procedureMode) {
        if (sdkWrapper == null) {
            return;
        }
        chargeStarted = false;
        if (!isAuthorized()) {
            CCDTicket ticket = findTicket();
            purchaseStarted = true;
            // When card emulation and a connection are both available, this reconnects to
            // connectedMachine instead of starting the SDK procedure. The ticket found above is
            // then not used.
            if (VmApp.getInstance().isCardEmulationEnabled() && VmApp.getInstance().isConnectionAvailable()) {
                connectToMachine(connectedMachine, false);
            } else {
                Logger3.debug("sdkWrapper　購買プロシージャ開始　procedureMode："
                        + procedureMode + " ticket：" + ticket);
                sdkWrapper.startPurchaseProcedure(procedureMode, ticket, false, null, 30000L, startPurchaseCallback);
                TracingLogParams params = new TracingLogParams();
                params.setProcedureMode(procedureMode);
                logError("app_sdk-SDKWrapper-startPurchaseProcedure", "2", transactionId, params, false);
            }
        }
    }

    public long getStartTime() {
        return connectStartTime;
    }

    public final void onRestartRequested(BaseDialogFragment dialog, int which) {
        resetSession();
        checkReadiness();
        Intent intent = new Intent(VmApp.getAppContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getCurrentActivity().startActivity(intent);
        chargeController = null;
    }

    /**
     * This is the counterpart of startPurchase and runs only while authorized, which is the case
     * startPurchase skips.
     */
    public void stopPurchase() {
        if (sdkWrapper == null) {
            return;
        }
        if (!isAuthorized()) {
            return;
        }
        Logger3.debug("sdkWrapper　購買プロシージャ停止");
        sdkWrapper.stopPurchaseProcedureWithCompletion(stopPurchaseCallback);
        logEvent("app_sdk-SDKWrapper-stopPurchaseProcedure", "2", transactionId, false);
    }

    public CCVendingMachine getCurrentMachine() {
        return vendingMachine;
    }

    /**
     * The search starts with the foreground flag set from the activity tracker. If start throws,
     * the error is reported and auto-connect is not started.
     */
    public final void onPermissionResult(boolean granted) {
        if (granted) {
            Logger3.info("自動販売機探索開始");
            try {
                Logger3.info("SDKManager - startVMSearch() - manager.start() 2");
                CCVendingMachineManager.sharedVMManager(VmApp.getAppContext()).start(!VmApp.activityTracker.isInBackground());
            } catch (Exception e) {
                VmApp.getInstance().reportStartError(CCVendingMachineManager.class.getSimpleName(), "start", e);
                return;
            }

            startAutoConnect();
        } else {
            Logger3.debug("パーミッションがありません。");
        }
    }

    public void setCallback2(ActionCallback2 callback) {
        this.actionListener = callback;
    }

    public void setBackgroundStatus2(boolean background) {
        CCVendingMachineManager.sharedVMManager(VmApp.getAppContext()).setBackgroundStatus(background);
    }

    public void setListener(BeaconListener l) {
        this.ref = new WeakReference<>(l);
    }

    @Nullable
    public List<CCDTicket> getTickets() {
        return tickets;
    }

    /**
     * Only logs the nearest discovered machine, or that there is none. No state changes.
     */
    public final void clearCompensation() {
        CCVendingMachine vm = CCVendingMachineManager.sharedVMManager(VmApp.getAppContext()).getNearestDiscoverVM();
        if (vm == null) {
            Logger3.info("最も近い自動販売機の変更通知 vm==null");
        } else {
            Logger3.info("最も近い自動販売機の変更通知 " + vm.getIdentifier() + " RSSI " + vm.getRSSI());
        }
    }

    public final void setVibrationSetting() {
        Logger3.info("setVibrationSetting.");
        CCSDK.setVibrationCount(1, 0);
        CCSDK.setVibrationCount(0, 1);
    }

    public Date getLastPurchaseDate() {
        return connectedAt;
    }

    /**
     * Without Bluetooth permission this does nothing. If the manager is already running it returns
     * early, so start is never called twice.
     */
    @RequiresApi(api = 31)
    public void prepareStartVmSearch() {
        if (VmApp.hasBluetoothPermissions(VmApp.getAppContext())) {
            CCVendingMachineManager m = CCVendingMachineManager.sharedVMManager(VmApp.getAppContext());
            if (m.isRunning()) {
                Logger3.info("既に起動しています。");
                return;
            }

            Logger3.info("自動販売機探索開始");
            try {
                Logger3.info("SDKManager - preparationStartVMSearch - manager.start()");
                m.start(!VmApp.activityTracker.isInBackground());
            } catch (Exception e) {
                VmApp.getInstance().reportStartError(CCVendingMachineManager.class.getSimpleName(), "start", e);
                return;
            }

            startAutoConnect();
        }
    }

    /**
     * Every failing step reports the error and returns. A failure before setupDone is set leaves
     * setupDone false. A failure in the vibration or model-info steps leaves setupDone true.
     */
    public void setup(Context context) {
        Logger3.info("SDKManager - setup()start");

        this.eventLogger = new AnalyticsLogger();
        // When setup was already done and no dialog is pending, the only work left is restarting a
        // stopped search.
        if (isFlagOrReady() && !VmApp.getInstance().isPendingDialogFlag()) {
            Logger3.info("SDKManager - setup() - CCSDK のセットアップは完了している "
                    + isFlagOrReady()
                    + ", "
                    + !VmApp.getInstance().isPendingDialogFlag());
            if (!CCVendingMachineManager.sharedVMManager(VmApp.getAppContext()).isRunning()) {
                Logger3.info("SDKManager - startVMSearch() call 1");
                startVmSearch();
            }
            return;
        }

        chargeMode = ChargeMode.NONE;
        VmChargeSettings settings = VmApp.getInstance().getChargeSettings();
        if (settings != null) {
            vmChargeType = settings.getVMChargeType();
        }

        // The search is stopped before CCSDK.init, so the manager is not running while the SDK is
        // re-initialised.
        stopVMSearch();

        try {
            CCSDK.init(context);
            CCSDK.setRSSILearningEnabled(false);
        } catch (Exception e) {
            VmApp.getInstance().reportStartError(CCSDK.class.getSimpleName(), "setWeeklyInfo", e);
            return;
        }

        applyConnectEmulator(BuildFlags.EMULATOR);
        applyConnectServerEnabled(true);

        try {
            URL url = new URL(VmApp.getInstance().getOpCardUrl());
            CCSDK.setConnectServerURL(url);

            setPioServerAddress();
        } catch (Exception e) {
            VmApp.getInstance().reportStartError(CCSDK.class.getSimpleName(), "setConnectServerURL", e);
            return;
        }

        // If the user settings are missing, setup stops here. No card, auto-connecter, receivers
        // or setupDone are set.
        if (!isSetupParamsValid()) {
            Logger3.info("ユーザーの設定値が設定されていないため、58.接続先サーバーの設定をスキップします");
            return;
        }

        TracingLogParams params = new TracingLogParams();
        try {
            String cardIdm = VmApp.getInstance().getHardwareNo();
            params.setHardwareNo(cardIdm);
            logError("app_sdk-CCCard-initWithHardwareNo", "2", null, params, false);
            this.card = new CCCard(cardIdm.getBytes());
            this.card.setCallback(this.cardCallback);
            VmApp.getInstance().setRestartSdkManager(Boolean.FALSE);
        } catch (Exception e) {
            logError("app_sdk_error-CCCard-initWithHardwareNo", "2", null, params, false);
            VmApp.getInstance().reportStartError(CCCard.class.getSimpleName(), "-", e);
            return;
        }

        try {
            // A suffix that is not a whole number makes parseLong throw. That lands in the catch,
            // so no auto-connecter is created.
            long userId = Long.parseLong(VmApp.getInstance().getAppIdSuffix());
            this.autoConnecter = new CCVendingMachineAutoConnecter(context, this.card, -1, userId, vmChargeType, chargeLevel);
            this.autoConnecter.setCallback(this.autoConnecterCallback);
        } catch (Exception e) {
            VmApp.getInstance().reportStartError(CCVendingMachineAutoConnecter.class.getSimpleName(), "-", e);
            return;
        }

        CCVM88hFileManager.shared88hFileManager().setCallback(this.fileCallback);

        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.galrevik.cocacolasdk.ACTION_DID_START_GEOFENCE");
        filter.addAction("jp.co.galrevik.cocacolasdk.ACTION_DID_OCCUR_ERROR_GEOFENCE");
        filter.addAction("jp.co.galrevik.cocacolasdk.ACTION_DID_EXIT_REGION");
        filter.addAction("jp.co.galrevik.cocacolasdk.ACTION_DID_START_DISCOVER");
        filter.addAction("jp.co.galrevik.cocacolasdk.ACTION_DID_OCCUR_UNUSED_BLE");
        filter.addAction("jp.co.galrevik.cocacolasdk.ACTION_DID_CHANGE_NEAREST_DISCOVER_VM");
        filter.addAction("jp.co.galrevik.cocacolasdk.ACTION_DID_ENTER_REGION");
        LocalBroadcastManager.getInstance(context).registerReceiver(this.broadcastReceiver, filter);

        CCNotificationCenter.defaultCenter(context).registerLocalReciever(this.broadcastReceiver,
                new IntentFilter("jp.co.galrevik.cocacolasdk.ACTION_DID_CHANGE_BUTTON_AVAILABLE"));

        this.setupDone = true;

        try {
            setVibrationSetting();
        } catch (Exception e) {
            VmApp.getInstance().reportStartError(CCSDK.class.getSimpleName(), "setVibrationCount", e);
            return;
        }

        try {
            // Model-dependent info is fetched only when no dialog is pending.
            if (VmApp.getInstance().getPendingDialog() == null) {
                Logger3.info("SDKManager - setup - setModelDependentInfo call");
                fetchModelDependentInfo();
            }
        } catch (Exception e) {
            VmApp.getInstance().reportStartError(CCSDK.class.getSimpleName(), "setModelDependentInfo", e);
            return;
        }

        Logger3.info("CCSDK のセットアップが完了。");
    }

    /**
     * A null machine shows the error dialog and still falls through to the try. There the
     * exception is caught and 0 is returned. Any other failure also returns 0.
     */
    public int fetchDepositAmount(CCVendingMachine machine) {
        if (machine == null) {
            NetworkErrorDialog dialog = NetworkErrorDialog.Companion.newInstance(
                    VmApp.getAppContext().getString(R.string.networkErrorToVM),
                    VmApp.getAppContext().getString(R.string.pleaseRetry),
                    VmApp.getAppContext().getString(R.string.close),
                    null,
                    new NetworkErrorDialog.ButtonListener() {
                        @Override
                        public void onPositive() {
                            checkReadiness();
                        }

                        @Override
                        public void onNegative() {
                        }
                    },
                    false);
            dialog.show(dialog.getFragmentManager(), NetworkErrorDialog.class.getName());
        }

        int depositAmount = 0;
        try {
            depositAmount = machine.getDepositAmount();
            logEvent("app_sdk-CCSDK-depositAmount", "2", transactionId, false);
        } catch (Exception e) {
            logError("app_sdk_error-CCSDK-depositAmount", "2", transactionId, null, false);
        }
        return depositAmount;
    }

    public final void loadProductList(CCVendingMachine machine, List<CCVMProduct> products) {
        Logger3.info("processAfterGettingProducts show vm=");

        this.products = products;
        // A JSON conversion failure is only logged. Products are still stored and the listener is
        // still notified.
        try {
            ProductInfoFetcher.INSTANCE.fetchVmInfo(machine, this.deviceInfo, products, getCurrentActivity(), transactionId);
        } catch (JSONException e) {
            Logger3.error("Error: failed to convert json." + e);
        }
        // Each call creates a new single-thread executor for this task.
        Executors.newSingleThreadExecutor().execute(() -> enableDelayedLogDisplay());
        productsLoaded = true;

        StateListener l = this.connectionListener;
        if (l != null) {
            l.onAuthError();
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The failure is first checked against the transaction on the server. A payment that turns out
     * to be settled is handled as a completed purchase, not as an error.
     */
    public final void handleChargeFailure(PaymentType paymentType, @Nullable CCError ccError, String transactionId) {
        logError("app_sdk_error-CCDTicketCardEmulationCompletionReceiverCallback-onCompleteDTicketCardEmulation", "4",
                transactionId, new TracingLogParams(ccError), false);

        Logger3.warn("Dチケットに関するカードエミュレーション失敗。 error=" + ccError);
        PayAuthorizeManager.INSTANCE.checkTransactionError(transactionId, getCurrentActivity(), new PayAuthorizeManager.TransactionErrorListener() {
            @Override
            public void onHttpError(int errorCode) {
                handleCardError("T3", ccError, paymentType);
                resetPurchaseState();
            }

            @Override
            public void onTransactionError(@NonNull TransactionError error) {
                boolean paymentSettled =
                        error.getPaymentInfo().getStatus() == TransactionError.PaymentStatus.PAYMENT_STATUS_SETTLED.getStatus();
                // Every status other than NOT_GRANTED counts as granted.
                boolean stampGranted =
                        error.getBrandStampsInfo().getStatus() != TransactionError.StampsStatus.STAMP_STATUS_NOT_GRANTED.getStatus();

                if (paymentSettled) {
                    VendingMachineController.updatePurchaseState(VendingMachineController.this, paymentType, stampGranted, true, transactionId);
                    VendingMachineController.cardEmulationDone = true;
                } else {
                    handleCardError("T3", ccError, paymentType);
                    resetPurchaseState();
                }
            }
        });
    }

    /**
     * With a non-null result, the first reason must have at least one message parameter. Otherwise
     * get(0) throws.
     */
    public void showCashCharged(@Nullable VmChargeResult result, int amount) {
        Intent intent = new Intent(VmApp.getAppContext(), CashChargedActivity.class);
        if (result != null) {
            intent.putExtra("chargeDateTime",
                    result.getReasons().get(0).getMessageParamList().get(0));
        }
        intent.putExtra("chargeAmount", amount);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VmApp.getAppContext().startActivity(intent);
    }

    public Integer getCashPrice(CCVMProduct product) {
        Integer price = null;
        try {
            // Price listed under money brand 1001
            int index = vmInfo.getMoneyBrandList().indexOf(1001);
            price = product.getMoneyList().get(index);
        } catch (Exception e) {
            // No price for this brand: null is returned
        }
        return price;
    }

    public void reset() {
        disconnectMachine();
        finishTransaction();
    }

    public final void showChargeFailed() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        NetworkErrorDialog.ButtonListener listener = new NetworkErrorDialog.ButtonListener() {
            @Override
            public void onPositive() {
            }

            @Override
            public void onNegative() {
                checkReadiness();
            }
        };
        NetworkErrorDialog.Companion.newInstance(VmApp.getAppContext().getString(R.string.chargeFailed),
                VmApp.getAppContext().getString(R.string.pleaseRetry),
                VmApp.getAppContext().getString(R.string.close), null, listener, false)
                .show(activity.getFragmentManager(), NetworkErrorDialog.class.getName());
    }

    /**
     * Returns the first ticket whose serial equals the pay card code. Returns null when the list
     * is null or nothing matches.
     */
    @Nullable
    public CCDTicket findTicket() {
        // The code is read before the null check, so getPayCardCode runs even when there are no
        // tickets.
        final long code = getPayCardCode();
        if (this.tickets == null) return null;

        CCDTicket ticket = null;
        for (int i = 0; i < this.tickets.size(); i++) {
            if (this.tickets.get(i).getTicketSerial() == code) {
                ticket = this.tickets.get(i);
                break;
            }
        }
        return ticket;
    }

    public void resetPurchaseState() {
        ScreenTransition.start(getCurrentActivity(), 2, 0L, 0);
    }
}
