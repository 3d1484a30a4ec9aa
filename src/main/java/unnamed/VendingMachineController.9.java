package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Pair;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacoladigitalticket.CCVendingMachineDTicketHelper;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCException;
import jp.co.galrevik.cocacolasdk.CCVM88hFileManager;
import jp.co.galrevik.cocacolasdk.CCVMCapability;
import jp.co.galrevik.cocacolasdk.CCVMDeviceInfo;
import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVMServerResponse;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import jp.co.galrevik.cocacolasdk.CCVendingMachineAutoConnecter;
import jp.co.galrevik.sdkwrapper.SDKWrapper;
import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.charge.VmChargeSettings;
import jp.co.galrevik.vmapp.api.model.general.PurchaseInfoVO;
import jp.co.galrevik.vmapp.common.AnalyticsLogger;
import jp.co.galrevik.vmapp.common.TrackingEvents;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductListActivity;
import jp.co.galrevik.vmapp.ui.cokecard.stamp.GetStampActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;
import jp.co.galrevik.vmapp.ui.cvmproduct.CvmProductListActivity;
import jp.co.galrevik.vmapp.ui.vending.VendingConnectedActivity;

public class VendingMachineController {

    /**
     * This is static, so it is shared by all controllers. initSdkWrapper clears it.
     */
    public static CCVMProduct selectedProduct;

    protected static SDKWrapper sdkWrapper;

    public static boolean sdkPurchaseStarted = false;

    public static boolean sdkPurchaseFinished = false;

    public boolean purchasing;

    public boolean noPromotion;

    public String selectedProductCode;

    public CCVendingMachineAutoConnecter autoConnecter;

    public Handler purchaseTimeoutHandler;

    public Handler disconnectHandler;

    public long disconnectTimerStartedAt;

    private CCDTicket ticket;

    public CCVMCapability capability;

    public TraceLogSender traceLogSender;

    public ConnectionListener connectionListener;

    public PurchaseResultListener purchaseResultListener;

    public boolean ready;

    @Nullable
    protected Date connectedAt;

    protected CCVendingMachine connectedMachine;

    public List<CCVMProduct> products;

    public CCVMInfo vmInfo;

    private String transactionId = "";

    public boolean scanning = false;

    public boolean disconnecting = false;

    public boolean purchaseInProgress = false;

    public boolean reconnecting = false;

    public CCVendingMachine pendingMachine = null;

    public boolean autoConnectRequested = false;

    public boolean setupCompleted = false;

    public BaseVmDialogFragment currentDialog = null;

    @Nullable
    public ExchangeError lastError = null;

    public int chargeMode = 1;

    public int chargeType = 0;

    public final Runnable purchaseTimeoutTask;

    public final CCVendingMachineDTicketHelper.CCDTicketBLEP2PClientCallback bleCallback;

    public final Runnable disconnectTask;

    public interface PurchaseResultListener {
        void onPurchaseResult(PurchaseInfoVO.PurchaseInfo purchaseInfo, int walletPoint);
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public enum PaymentType {
        CASH,
        PAY,
        SUBSCRIPTION,
        TICKET,
        PACK_TICKET
    }

    public enum OpenStatus {
        NOT_OPEN(0),
        OPEN_SUCCESS(1),
        OPEN_FAILED(2);

        OpenStatus(int code) {}
    }

    public interface StringCallback {
        void onResult(String value);
    }

    public enum VmType {
        VM,
        CVM,
        UNKNOWN
    }

    public interface ConnectionListener {
        void onConnectStart();

        void onConnected();

        void onDisconnected();

        void onReady();

        void onError();

        void onClose();
    }

    public interface AutoConnectListener {
        void didChangeButtonAvailable(boolean available);

        void didEnterRegion();

        void didExitRegion();

        void onConnect();

        void onDisConnect();
    }

    /**
     * Loads the charge settings from the server and applies the charge mode and type.
     */
    public void loadChargeSettings() {
        new ChargeSettingsApi().getChargeSettings(null, new ApiCallback(getCurrentActivity(), getCurrentActivity()) {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                // The raw body is saved before parsing, so it is stored even if conversion fails.
                VmApp.getInstance().saveChargeSettings(response.getBody());
                VmChargeSettings settings = new JsonConverter().fromJson(response.getBody(), VmChargeSettings.class);
                // chargeMode is always forced to 1, whatever the response. Only the type comes
                // from the settings.
                chargeMode = 1;
                chargeType = settings.getVMChargeType();
            }

            @Override
            public void onError(int statusCode, ApiError error) {
                VendingConnectedActivity.showErrorScreen(999);
            }

            @Override
            public void onMaintenance(MaintenanceType type) {
                // Full maintenance goes to the base handling. Any other maintenance type shows
                // error screen 503.
                if (MaintenanceType.ALL == type) {
                    super.onMaintenance(type);
                    return;
                }
                VendingConnectedActivity.showErrorScreen(503);
            }
        });
    }

    public final void logIncorrectSetting(String settingType) {
        // The key has the form bottler_location_machine. vmInfo must be non-null here.
        String connectedVm = vmInfo.getBottlerCode() + "_" + vmInfo.getLocationCode() + "_" + vmInfo.getMachineCode();
        Map<AnalyticsParam, String> params = new HashMap<>();
        params.put(AnalyticsParam.CONNECTED_VM, connectedVm);
        params.put(AnalyticsParam.INCORRECTSETTING_TYPE, settingType);
        AnalyticsLogger.logEvent(VmApp.getAppContext(), AnalyticsEvent.VMCONNECTION_GET_INCORRECTSETTING, params);
    }

    public void showStampErrorDialog() {
        Activity activity = getCurrentActivity();
        // Dialogs appear only with a current activity in the foreground. Otherwise nothing is
        // shown and currentDialog keeps its previous value.
        if (activity != null && VmApp.isForeground()) {
            ExchangeError error = lastError;
            String errorType = error != null ? error.getErrorType() : null;
            currentDialog = VmGettingStampErrorDialogFragment.newInstance(errorType);
            currentDialog.setOnButtonClickListener((dialog, which) -> onStampErrorDialogClick(dialog, which));
            currentDialog.show(activity.getFragmentManager(), "VmGettingStampErrorDialogFragment");
        }
    }

    public void changeDrinkByTicket(ProductData productData, CCDTicket ticket, PaymentType paymentType) {
        setPaymentType(paymentType);
        Logger2.info("changeDrinkByTicket. productData=" + productData + ", ticket.ticketSerial=" + ticket.getTicketSerial());
        Logger2.info("changeDrinkByTicket. bottlerProductCode=" + productData.product.getBottlerProductCode() + ", price=" + productData.product.getPrice());
        Handler handler = purchaseTimeoutHandler;
        if (handler != null) {
            handler.removeCallbacks(purchaseTimeoutTask);
        }
        purchaseTimeoutHandler = new Handler();
        // Any timeout still pending from an earlier purchase is removed first, so only one timeout
        // task is ever queued. 25000 ms is 25 seconds. The no-argument Handler binds to the
        // calling thread's Looper, so this must run on a thread that has one.
        purchaseTimeoutHandler.postDelayed(purchaseTimeoutTask, 25000L);
        try {
            CCVendingMachine machine = connectedMachine;
            if (machine == null) {
                return;
            }
            CCVendingMachineDTicketHelper.purchaseProduct(machine, bleCallback, productData.product, productData.priceInfo, ticket);
            logEvent("app_sdk-CCVendingMachineDTicketHelper-purchaseProduct", "2", transactionId, false);
            // These two fields are set only after purchaseProduct returns without throwing. Later
            // error dialogs read noPromotion.
            noPromotion = ticket.getPromotion() == 0;
            selectedProductCode = productData.productCode;
        } catch (CCException e) {
            // On failure the steps run in this order: log, hand the transaction to the shared
            // error handler, show the T1 dialog, and only then reset the purchase state.
            Logger2.error("\u30c1\u30b1\u30c3\u30c8\u4f7f\u7528\u958b\u59cb\u6642\u306b\u4f8b\u5916\u767a\u751f", e);
            logError("app_sdk_error-CCVendingMachineDTicketHelper-purchaseProduct", "2", transactionId, new TracingLogParams(e), false);
            PurchaseErrorHandler.INSTANCE.handle(transactionId, getCurrentActivity(), null);
            showExchangeErrorDialog("T1", e.getError(), paymentType);
            resetPurchaseState();
        }
    }

    public CCVMInfo getVmInfo() {
        return vmInfo;
    }

    /**
     * Reports an incorrect setting when the machine supports pay but lacks money brand 1001.
     */
    public final void checkIncorrectSetting() {
        if (capability != null) {
            CCVMInfo info = vmInfo;
            // A null money brand list skips the report rather than counting as a missing brand.
            if (info != null && info.getMoneyBrandList() != null && capability.isPay() && !vmInfo.getMoneyBrandList().contains(1001)) {
                logIncorrectSetting(IncorrectSettingType.NO_INDEX1001.getValue());
            }
        }
    }

    public void showOtherCompanyStampErrorDialog() {
        Activity activity = getCurrentActivity();
        if (activity != null && VmApp.isForeground()) {
            currentDialog = VmGettingStampOtherCompanyErrorDialogFragment.newInstance();
            currentDialog.setOnButtonClickListener((dialog, which) -> onOtherCompanyErrorDialogClick(dialog, which));
            currentDialog.show(activity.getFragmentManager(), "VmGettingStampOtherCompanyErrorDialogFragment");
            // The dialog is also registered on the app instance. The cast holds because it was
            // just created from that class.
            VmApp.getInstance().setOtherCompanyErrorDialog((VmGettingStampOtherCompanyErrorDialogFragment) currentDialog);
        }
    }

    public final boolean isChargeReady() {
        Logger2.info(" VmApp.getInstance().isCompleteChargeSettingStatus():" + VmApp.getInstance().isCompleteChargeSettingStatus()
                + " VmApp.getInstance().isCompleteWalletStatus():" + VmApp.getInstance().isCompleteWalletStatus());
        // Both the charge setting status and the wallet status must be complete.
        return VmApp.getInstance().isCompleteChargeSettingStatus() && VmApp.getInstance().isCompleteWalletStatus();
    }

    public List<CCVMProduct> getProducts() {
        return products;
    }

    public final void trackPurchaseEvents(PurchaseInfoVO purchaseInfoVO, PaymentType paymentType) {
        boolean getGrantOlympicPoints = purchaseInfoVO.getResPurchaseInfo().isGetGrantOlympicPoints();
        trackPurchaseTime();
        if (getGrantOlympicPoints) {
            trackOlympicPoints();
        }
        if (paymentType == PaymentType.CASH) {
            // Only cash purchases are recorded here.
            PurchaseRecorder.save(null, purchaseInfoVO, paymentType, ticket);
        }
    }

    public void showMaxTicketDialog() {
        Activity activity = getCurrentActivity();
        if (activity != null && VmApp.isForeground()) {
            currentDialog = VmMaxTicketDialogFragment.newInstance();
            currentDialog.setOnButtonClickListener((dialog, which) -> onMaxTicketDialogClick(dialog, which));
            currentDialog.show(activity.getFragmentManager(), "VmMaxTicketDialogFragment");
        }
    }

    public final boolean supportsLoyaltyCharge(CCVendingMachine machine, CCVMDeviceInfo deviceInfo) {
        // Loyalty charge needs both the charge and loyalty capabilities, plus supported firmware.
        if (machine.getCapability().isCharge() && machine.getCapability().isLoyalty()) {
            return isFirmwareSupported(deviceInfo);
        }
        return false;
    }

    public VmType getVmTypeByMtype() {
        CCVMInfo info = vmInfo;
        if (info == null) {
            Logger2.info("[getVmTypeByMtype]vmInfo\u306a\u3057");
            return VmType.UNKNOWN;
        }
        // CVM requires device info and type 1. Any other machine with vmInfo is treated as VM.
        if (info.hasDeviceInfo() && vmInfo.getType() == 1) {
            Logger2.info("[getVmTypeByMtype]CVM");
            return VmType.CVM;
        }
        Logger2.info("[getVmTypeByMtype]VM");
        return VmType.VM;
    }

    public void trackOlympicPoints() {
        long lastOlympicPointTime = VmApp.getInstance().getLastOlympicPointTime();
        long firstLaunchTime = VmApp.getInstance().getFirstLaunchTime();
        // Times are compared in seconds. For a first point, firstLaunchTime 1,000,000 and now
        // 3,592,000 differ by exactly 2,592,000, which still counts as within 30 days. A later
        // point needs a gap strictly greater than that.
        long now = System.currentTimeMillis() / 1000L;
        // 2592000 seconds = 30 days
        if (lastOlympicPointTime == 0L) {
            // The first-point event fires on every first grant. The 30-day event is extra.
            VmApp.getInstance().trackEvent(TrackingEvents.firstOlympicPoint());
            if (now - firstLaunchTime <= 2592000L) {
                VmApp.getInstance().trackEvent(TrackingEvents.firstOlympicPointWithin30Days());
            }
        } else if (now - lastOlympicPointTime > 2592000L) {
            VmApp.getInstance().trackEvent(TrackingEvents.olympicPointAfter30Days());
        }
        // The stored time is updated after the checks, so each gap is measured from the previous
        // grant.
        VmApp.getInstance().setLastOlympicPointTime(now);
    }

    public void showExchangeErrorDialog(String errorType, CCError error, PaymentType paymentType) {
        stopPurchaseTimer();
        Activity activity = getCurrentActivity();
        if (activity != null && VmApp.isForeground()) {
            // lastError is replaced only when the dialog is actually shown. showStampErrorDialog
            // reads this value later.
            lastError = new ExchangeError(errorType, error);
            VmExchangeErrorDialogFragment dialog = VmExchangeErrorDialogFragment.newInstance(lastError, noPromotion, paymentType);
            dialog.setOnCloseClickListener(view -> onExchangeErrorDialogClose(errorType, view));
            currentDialog = dialog;
            // The fragment tag differs between PAY and every other payment type.
            if (paymentType == PaymentType.PAY) {
                dialog.show(activity.getFragmentManager(), "VmPayExchangeErrorDialogFragment");
            } else {
                dialog.show(activity.getFragmentManager(), "VmTicketExchangeErrorDialogFragment");
            }
        } else if (errorType.equals("T3")) {
            disconnectMachine();
        }
    }

    public final void fetchMustBuy(PurchaseInfoVO.PurchaseInfo purchaseInfo, PaymentType paymentType, String orderWalletId, PurchaseResultListener listener) {
        logEvent("app_api-wapi-getMustBuy", "2", orderWalletId, false);
        new MustBuyApi().getMustBuy(new MustBuyCallback(purchaseInfo, paymentType, orderWalletId, listener));
    }

    public final void onPurchaseCompleted(PurchaseInfoVO.PurchaseInfo purchaseInfo, PaymentType paymentType, String orderWalletId, int walletPoint, PurchaseResultListener listener) {
        int grantReward;
        // A reward counts only when the count is present and the flag is set. The background
        // notification below checks the flag alone.
        if (purchaseInfo.getGrantRewardCount() != null && purchaseInfo.isGetGrantReward()) {
            grantReward = 1;
        } else {
            grantReward = 0;
        }
        if (VmApp.isForeground()) {
            trackPurchaseComplete("foreground", paymentType);
            VmApp.getInstance().trackEvent(TrackingEvents.purchaseCompleted());
            if (grantReward != 0) {
                VmApp.getInstance().trackEvent(TrackingEvents.rewardGranted());
            }
            // The purchase is completed before the activity check, so state is finished even when
            // no activity exists to show results.
            completePurchase();
            BaseActivity activity = getCurrentActivity();
            if (activity == null) {
                return;
            }
            // PAY, SUBSCRIPTION and PACK_TICKET hand the result to the listener. CASH opens the
            // stamp screen. TICKET does nothing here.
            switch (paymentType) {
                case PAY:
                case SUBSCRIPTION:
                case PACK_TICKET:
                    if (listener != null) {
                        listener.onPurchaseResult(purchaseInfo, walletPoint);
                    }
                    break;
                case CASH:
                    {
                        logEvent("app_action-show-getStampView", "4", orderWalletId, true);
                        Intent intent = createPurchaseIntent(GetStampActivity.class, purchaseInfo);
                        intent.putExtra("othwid_key", orderWalletId);
                        intent.putExtra("wallet_point_key", walletPoint);
                        activity.startActivity(intent);
                        break;
                    }
                default:
                    break;
            }
            // Product list screens are closed whenever a foreground completion reaches this point,
            // whatever the payment type.
            ActivityStack activityStack = VmApp.activityStack;
            activityStack.finishActivity(ProductListActivity.class);
            activityStack.finishActivity(CvmProductListActivity.class);
            return;
        }
        completePurchase();
        trackPurchaseComplete("background", paymentType);
        VmApp.getInstance().trackEvent(TrackingEvents.purchaseCompleted());
        if (grantReward != 0) {
            VmApp.getInstance().trackEvent(TrackingEvents.rewardGranted());
        }
        // In the background, notifications 2004 and 2005 are always shown, and 2007 only when a
        // reward was granted.
        LocalNotificationHelper.show(2004);
        LocalNotificationHelper.show(2005);
        if (purchaseInfo.isGetGrantReward()) {
            LocalNotificationHelper.show(2007);
        }
    }

    public final void trackPurchaseComplete(String appState, PaymentType paymentType) {
        // Each VM type maps to its own tracking label, and a null vmInfo ends up under the unknown
        // label.
        if (getVmType() == VmType.VM) {
            trackPurchase("purchase", appState, paymentType);
            Logger2.info("[GA]VM\u81ea\u8ca9\u6a5f\u8cfc\u8cb7\u5b8c\u4e86\u8a08\u6e2c:" + appState);
        } else if (getVmType() == VmType.CVM) {
            trackPurchase("purchase-cvm", appState, paymentType);
            Logger2.info("[GA]CVM\u81ea\u8ca9\u6a5f\u8cfc\u8cb7\u5b8c\u4e86\u8a08\u6e2c:" + appState);
        } else {
            trackPurchase("purchase-unknown-vm", appState, paymentType);
            Logger2.info("[GA]UNKNOWN\u81ea\u8ca9\u6a5f\u8cfc\u8cb7\u5b8c\u4e86\u8a08\u6e2c:" + appState);
        }
    }

    public void showTicketNotAcceptDialog(@Nullable PaymentType paymentType) {
        Activity activity = getCurrentActivity();
        if (activity != null && VmApp.isForeground()) {
            currentDialog = VmTicketNotAcceptErrorDialogFragment.newInstance(paymentType);
            currentDialog.setOnButtonClickListener((dialog, which) -> onTicketNotAcceptDialogClick(dialog, which));
            currentDialog.show(activity.getFragmentManager(), "VmTicketNotAcceptErrorDialogFragment");
        }
    }

    public final void handleCashPurchase(PurchaseInfoVO purchaseInfoVO, PaymentType paymentType, String orderWalletId, PurchaseResultListener listener) {
        VmApp app = VmApp.getInstance();
        // The stamp count is unboxed, so it must not be null. Vibration depends only on a setting
        // being present, not on its value.
        if (purchaseInfoVO.getResPurchaseInfo().getStampGrantCount().intValue() > 0) {
            if (app.getVibrationSetting() != null) {
                ((Vibrator) VmApp.getAppContext().getSystemService("vibrator")).vibrate(500L);
            }
            fetchMustBuy(purchaseInfoVO.getResPurchaseInfo(), paymentType, orderWalletId, listener);
        } else if (isInPurchaseFlow()) {
            purchasing = false;
        } else {
            showPurchaseComplete();
        }
    }

    public final void notifyReady() {
        BaseActivity activity = getCurrentActivity();
        // Progress is finished only when a dialog can be shown. ready is set regardless, before
        // the listener runs, so the listener sees true.
        if (VmApp.isForeground() && activity != null && activity.canShowDialog()) {
            activity.finishProgress();
        }
        ready = true;
        ConnectionListener listener = connectionListener;
        if (listener != null) {
            listener.onReady();
        }
    }

    public final void trackPurchaseTime() {
        long lastPurchaseTime = VmApp.getInstance().getLastPurchaseTime();
        long firstLaunchTime = VmApp.getInstance().getFirstLaunchTime();
        long now = System.currentTimeMillis() / 1000L;
        // 2592000 seconds = 30 days
        if (lastPurchaseTime == 0L) {
            // A first purchase is tracked only when it falls within 30 days of first launch. Later
            // first purchases record just the time.
            if (now - firstLaunchTime <= 2592000L) {
                VmApp.getInstance().trackEvent(TrackingEvents.firstPurchaseWithin30Days());
            }
        } else if (now - lastPurchaseTime > 2592000L) {
            VmApp.getInstance().trackEvent(TrackingEvents.purchaseAfter30Days());
        }
        VmApp.getInstance().setLastPurchaseTime(now);
    }

    public void startAutoConnect() {
        // The guards run in order: setup done, connecter not already running, user settings
        // present. Unlike isAutoConnectRunning, this method requires autoConnecter to be non-null.
        if (!setupCompleted) {
            Logger2.info("\u30bb\u30c3\u30c8\u30a2\u30c3\u30d7\u304c\u5b8c\u4e86\u3057\u3066\u3044\u306a\u3044\u305f\u3081\u3001\u81ea\u52d5\u63a5\u7d9a\u958b\u59cb\u51e6\u7406\u3092\u30b9\u30ad\u30c3\u30d7\u3057\u307e\u3059\u3002");
            return;
        }
        if (autoConnecter.isRunning()) {
            Logger2.info("\u65e2\u306b\u81ea\u52d5\u63a5\u7d9a\u51e6\u7406\u3092\u958b\u59cb\u3057\u3066\u3044\u307e\u3059\u3002");
            return;
        }
        if (!hasUserSettings()) {
            Logger2.info("\u30e6\u30fc\u30b6\u30fc\u306e\u8a2d\u5b9a\u5024\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u305f\u3081\u300160. \u81ea\u52d5\u8ca9\u58f2\u6a5f\u3078\u306e\u81ea\u52d5\u63a5\u7d9a\u3092\u30b9\u30ad\u30c3\u30d7\u3057\u307e\u3059");
            return;
        }
        Logger2.info("\u81ea\u52d5\u63a5\u7d9a\u51e6\u7406\u3092\u958b\u59cb\u3057\u307e\u3059\u3002");
        try {
            // Mode and type are set before start so the connecter uses the values loaded by
            // loadChargeSettings.
            autoConnecter.setChargeMode(chargeMode);
            autoConnecter.setChargeType(chargeType);
            autoConnecter.start();
            logEvent("app_sdk-CCVendingMachineAutoConnecter-start", "2", null, false);
        } catch (Exception e) {
            TracingLogParams params = new TracingLogParams();
            params.setUserId(autoConnecter.getUserId());
            params.setChargeMode(chargeMode);
            params.setChargeType(chargeType);
            logError("app_sdk_error-CCVendingMachineAutoConnecter-start", "2", null, params, false);
            VmApp.getInstance().reportException(CCVendingMachineAutoConnecter.class.getSimpleName(), "start", e);
            return;
        }
        Logger2.debug("startAutoConnect end.");
    }

    public final void handlePurchaseResult(PurchaseInfoVO purchaseInfoVO, PaymentType paymentType, String orderWalletId, PurchaseResultListener listener) {
        switch (paymentType) {
            case PAY:
            case SUBSCRIPTION:
            case PACK_TICKET:
                fetchMustBuy(purchaseInfoVO.getResPurchaseInfo(), paymentType, orderWalletId, listener);
                break;
            case CASH:
                handleCashPurchase(purchaseInfoVO, paymentType, orderWalletId, listener);
                break;
            default:
                break;
        }
        // This runs right after dispatch, before any asynchronous must-buy response arrives.
        VmApp.getInstance().resetPurchase();
    }

    public boolean hasDetectedMachines() {
        return !getDetectedMachines().isEmpty();
    }

    public void sendPendingLogs() {
        try {
            // Logs are sent only in server mode 3 and only when some are pending. Send errors are
            // logged, not rethrown.
            if (VmApp.getInstance().getServerMode() == 3) {
                CCVM88hFileManager manager = CCVM88hFileManager.shared88hFileManager();
                if (getPendingLogCount() > 0) {
                    manager.sendToPIOServer();
                    logEvent("app_sdk-CCVM88hFileManager-sendToPIOServer", "2", transactionId, true);
                }
            }
        } catch (CCException e) {
            TracingLogParams params = new TracingLogParams();
            params.setException(e);
            logError("app_sdk_error-CCVM88hFileManager-sendToPIOServer", "2", transactionId, params, true);
            e.printStackTrace();
        }
    }

    public void startDisConnectTimer(int waitingMillis) {
        Logger2.debug("startDisConnectTimer. waitingMillis=" + waitingMillis);
        // A pending disconnect is cancelled first, and -1 marks that no timer is running until the
        // new one is posted.
        if (disconnectHandler != null) {
            Logger2.debug("removeCallbacks.");
            disconnectHandler.removeCallbacks(disconnectTask);
            disconnectTimerStartedAt = -1L;
        }
        // The task is posted on the main Looper, so it runs on the main thread whichever thread
        // calls this.
        disconnectHandler = new Handler(Looper.getMainLooper());
        disconnectHandler.postDelayed(disconnectTask, waitingMillis);
        disconnectTimerStartedAt = System.currentTimeMillis();
    }

    /**
     * Returns whether the device firmware is new enough: each pair is a hardware version
     * and the minimum Bluetooth software version it needs.
     */
    public final boolean isFirmwareSupported(CCVMDeviceInfo deviceInfo) {
        List<Pair<Integer, Integer>> list = new ArrayList<>();
        list.add(new Pair<>(Integer.valueOf(100), Integer.valueOf(300)));
        list.add(new Pair<>(Integer.valueOf(200), Integer.valueOf(320)));
        for (Pair<Integer, Integer> pair : list) {
            // For example, hardware 200 with Bluetooth software 319 fails and 320 passes. A
            // hardware version not in the list always fails.
            if (deviceInfo.getHardwareVersion() == pair.first.intValue()
                    && deviceInfo.getSoftwareVersionBT() >= pair.second.intValue()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAutoConnectRunning() {
        CCVendingMachineAutoConnecter connecter = autoConnecter;
        if (connecter == null) {
            Logger2.info("\u81ea\u52d5\u63a5\u7d9a\u30af\u30e9\u30b9\u306e\u30a4\u30f3\u30b9\u30bf\u30f3\u30b9\u304c\u306a\u3044\u305f\u3081\u3001\u81ea\u52d5\u63a5\u7d9a\u505c\u6b62\u51e6\u7406\u3092\u30b9\u30ad\u30c3\u30d7\u3057\u307e\u3059\u3002");
            return false;
        }
        return connecter.isRunning();
    }

    public void sendTraceLog(String eventName, String step, @Nullable String id, TracingLogParams params, boolean sendNow, List<CCVMServerResponse> responses) {
        // The sender is created on first use. Entries accumulate until a call passes sendNow.
        if (traceLogSender == null) {
            traceLogSender = new TraceLogSender();
        }
        traceLogSender.add(eventName, step, id, params.build(), responses);
        if (sendNow) {
            traceLogSender.send();
        }
    }

    public final void initSdkWrapper() {
        try {
            Logger2.debug("sdkWrapper\u3000\u521d\u671f\u5316\u51e6\u7406");
            // The wrapper and the static purchase flags are cleared before anything can throw. If
            // the SDK wrapper constructor fails, sdkWrapper stays null and the fallback branch
            // below runs.
            sdkWrapper = null;
            purchaseInProgress = false;
            sdkPurchaseStarted = false;
            sdkPurchaseFinished = false;
            CCVendingMachine machine = connectedMachine;
            if (machine != null) {
                sdkWrapper = new SDKWrapper(machine, sdkWrapperCallback);
            }
            selectedProduct = null;
            // The selected price is reset together with the product so the two never disagree.
            setSelectedPrice(0L);
            VmApp.getInstance().setSelectedTab(ConnectedTabItemView.TabType.PAY);
            logEvent("app_sdk-SDKWrapper-initSDKWrapper", "2", transactionId, false);
        } catch (CCException e) {
            Logger2.debug("sdkWrapper\u3000\u521d\u671f\u5316\u51e6\u7406 \u5931\u6557\u3000e\uff1a" + e);
            logEvent("app_sdk_error-SDKWrapper-initSDKWrapper", "2", transactionId, false);
        }
        // A usable wrapper marks the app ready and starts purchasing. Otherwise, including when no
        // machine is connected, a connection is retried with pendingMachine.
        if (sdkWrapper != null) {
            VmApp.getInstance().setSdkWrapperReady(true);
            startPurchase(1);
        } else {
            connectMachine(pendingMachine, true);
        }
    }
}
