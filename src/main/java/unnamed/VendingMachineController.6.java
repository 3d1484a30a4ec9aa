package unnamed;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.cocacoladigitalticket.CCCardDTicketReaderEmulationHelper;
import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacolasdk.CCCard;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCException;
import jp.co.galrevik.cocacolasdk.CCModelDependentInfo;
import jp.co.galrevik.cocacolasdk.CCSDK;
import jp.co.galrevik.cocacolasdk.CCVM88hFileManager;
import jp.co.galrevik.cocacolasdk.CCVMCapability;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import jp.co.galrevik.cocacolasdk.CCVendingMachineManager;
import jp.co.galrevik.sdkwrapper.SDKWrapper;
import jp.co.galrevik.vmapp.api.model.CompensateInfo;
import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.charge.VmChargeSettings;
import jp.co.galrevik.vmapp.api.model.general.PurchaseInfoVO;
import jp.co.galrevik.vmapp.api.model.wallet.BalanceInquiryInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;
import jp.co.galrevik.vmapp.ui.vending.VendingConnectedActivity;
import jp.co.galrevik.vmapp.ui.vm.VendingMachineActivity;

public class VendingMachineController {
    /**
     * These static fields are shared by every controller instance.
     */
    public static CCVMProduct selectedProduct;
    public static long ccjcProductCode;
    public static SDKWrapper sdkWrapper;
    public static boolean isPurchaseFlowActive = false;
    public static List<CompensateInfo> compensateList = new ArrayList<>();
    public boolean connected;
    public ProductInfo dialogManager;
    public CCDTicket ticket;
    public CCVMCapability capability;
    public PurchaseCallback purchaseCallback;
    public BooleanCallback boolCallback;
    public boolean chargeStarted;
    @Nullable
    public Date disconnectedAt;
    @Nullable
    public Date connectedAt;
    public Runnable pendingTask;
    public String lastTag;
    public StringCallback stringCallback;
    public CCVendingMachine vendingMachine;
    public CCCard card;
    public String transactionId = "";
    public boolean chargeDone = false;
    public boolean initialized = false;
    public boolean chargeCompleted2 = false;
    public boolean isAuthorized = false;
    public boolean inProgress = false;
    public boolean active = false;
    public boolean isCompleteCommand39 = false;
    public final Handler handler = new Handler();
    public ActionCallback cancelCallback = null;
    public BaseDialogFragment3 chargeController = null;
    @Nullable
    public ErrorInfo cardEmulationState = null;
    public boolean connecting = false;
    public boolean isBleProblem = false;
    /**
     * Defaults to cash until setPaymentType is called.
     */
    public PaymentType paymentType = PaymentType.CASH;
    public int vmChargeType = 0;
    public final Runnable delayedRemovalTask;

    // 接続時間延長処理の間隔
    private static final long DELAYED_CHECK_MS = 30000L;

    public interface PurchaseCallback {
        void onPurchaseResult(PurchaseInfoVO.PurchaseInfo purchaseInfo, int index);
    }

    public interface CompletionCallback {
        void onComplete();
    }

    public interface ActionCallback {
        void onAction();
    }

    public enum PaymentType {
        CASH,
        PAY,
        SUBSCRIPTION,
        TICKET,
        PACK_TICKET
    }

    public enum OpenResult {
        NOT_OPEN(0),
        OPEN_SUCCESS(1),
        OPEN_FAILED(2);

        OpenResult(int code) {}
    }

    public interface StringCallback {
        void onMessage(String message);
    }

    public enum MachineType {
        VM,
        CVM,
        UNKNOWN
    }

    public interface MachineStateListener {
        void onConnecting();

        void onConnected();

        void onDisconnected();

        void onTimeout();

        void onError();

        void onFinished();
    }

    public interface BeaconListener {
        void didChangeButtonAvailable(boolean available);

        void didEnterRegion();

        void didExitRegion();

        void onConnect();

        void onDisConnect();
    }

    /**
     * Extends the connection by calling decontrolLightUpButtons. Returns true only when that call
     * succeeds. Returns false when no machine is connected, when a purchase flow is running, or
     * when the SDK throws.
     */
    public boolean extendConnectionTime() {
        if (!isVmConnected()) {
            Logger2.info("vm is not connected");
            return false;
        }
        // While a purchase flow is active the SDK extends the connection itself, so the app skips
        // its own call and reports false.
        if (isPurchaseFlowActive) {
            Logger2.info("SDKで接続延長処理実施");
            return false;
        }
        try {
            Logger2.debug("接続時間延長");
            vendingMachine.decontrolLightUpButtons();
            logEvent("app_sdk-CCVendingMachine-decontrolLightUpButtons", "2", transactionId, false);
            return true;
        } catch (CCException e) {
            Logger2.error("自販機の接続時間延長に失敗しました。", e);
            logError("app_sdk_error-CCVendingMachine-decontrolLightUpButtons", "2", transactionId,
                    new TracingLogParams(e), false);
            return false;
        }
    }

    public boolean isReady2() {
        return connecting;
    }

    /**
     * PAY records lastTag as the label, and CASH records the given label. Other payment types
     * record nothing.
     */
    public final void trackPurchaseEvent(String category, String label, PaymentType type) {
        switch (type) {
            case PAY:
                VmApp.getInstance().updateSecureData(category, "pay", lastTag);
                break;
            case CASH:
                VmApp.getInstance().updateSecureData(category, "complete", label);
                break;
            default:
                break;
        }
    }

    /**
     * Same extension as extendConnectionTime, but it is gated on the timeout/disconnect check
     * instead of the purchase flag.
     */
    public boolean extendConnectionTimeIfAllowed() {
        if (!isVmConnected()) {
            Logger2.info("vm is not connected");
            return false;
        }
        // When the timeout or disconnect condition already holds, the removal task runs right away
        // on this thread and nothing is extended.
        if (checkTimeoutOrDisconnect()) {
            delayedRemovalTask.run();
            return false;
        }
        try {
            Logger2.debug("接続時間延長");
            vendingMachine.decontrolLightUpButtons();
            logEvent("app_sdk-CCVendingMachine-decontrolLightUpButtons", "2", transactionId, false);
            return true;
        } catch (CCException e) {
            logError("app_sdk_error-CCVendingMachine-decontrolLightUpButtons", "2", transactionId,
                    new TracingLogParams(e), false);
            Logger2.error("自販機の接続時間延長に失敗しました。", e);
            return false;
        }
    }

    /**
     * Null and empty values both abort setup.
     */
    public final boolean isSetupParamsValid() {
        String hardwareNo = VmApp.getInstance().getHardwareNo();
        Logger2.debug("hardwareNo=" + hardwareNo);
        if (TextUtils.isEmpty(hardwareNo)) {
            Logger2.debug("hardwareNo が null なので、セットアップ処理を中断。");
            return false;
        }
        String appId = VmApp.getInstance().getAppId();
        Logger2.debug("appId=" + appId);
        if (TextUtils.isEmpty(appId)) {
            Logger2.debug("appId が null なので、セットアップ処理を中断。");
            return false;
        }
        return true;
    }

    public void setPurchaseCallback(PurchaseCallback callback) {
        purchaseCallback = callback;
    }

    public int getFileCount() {
        int fileCount = CCVM88hFileManager.shared88hFileManager().getFileCount();
        TracingLogParams tracingLog = new TracingLogParams();
        tracingLog.setFileCount(fileCount);
        logError("app_sdk-CCVM88hFileManager-fileCount", "2", transactionId, tracingLog, false);
        return fileCount;
    }

    /**
     * Does nothing when no machine is set. A Java byte is signed, so the duration can be at most
     * 127 seconds. SDK errors are logged and swallowed.
     */
    public void issueAuthNumberForSeconds(byte seconds) {
        if (vendingMachine == null) {
            return;
        }
        try {
            vendingMachine.issueAuthNumberSeconds(seconds);
            logEvent("app_sdk-CCVendingMachine-issueAuthNumberSeconds", "2", transactionId, false);
        } catch (CCException e) {
            TracingLogParams tracingLog = new TracingLogParams();
            tracingLog.setException(e);
            logError("app_sdk_error-CCVendingMachine-issueAuthNumberSeconds", "2", transactionId,
                    tracingLog, false);
            Logger2.warn("暗証番号表示エラー" + e.getMessage());
        }
    }

    public void setCancelCallback(ActionCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /**
     * Loads digital tickets from the card, then resolves them through TicketFetcher. The event
     * always gets non-null lists: the SDK's list or an empty one, plus the fetched tickets on
     * success or an empty list on failure.
     */
    public void fetchDTickets(BleConnectionEvent event, TicketCallback callback) {
        CCCard card = getCard();
        // Clears the helper's stored tickets before the read, so an earlier read's tickets aren't
        // returned with this one.
        CCCardDTicketReaderEmulationHelper.clearDTickets();
        logEvent("app_sdk-CCCardDTicketReaderEmulationHelper-getDTickets", "2", null, false);
        CCCardDTicketReaderEmulationHelper.getDTickets(card, new CCCardDTicketReaderEmulationHelper.OnGetDTicketsListener() {
            @Override
            public void onGetDTickets(@Nullable List<CCDTicket> list, @Nullable CCError ccError) {
                // The error is recorded before the activity check, so it is kept even when the
                // result is dropped.
                VendingMachineController.setLastError(VendingMachineController.this, ccError);
                if (ccError != null) {
                    logError("app_sdk_error-CCCardDTicketReaderEmulationHelper-onGetDTickets", "4", null,
                            new TracingLogParams(ccError), false);
                } else {
                    logEvent("app_sdk-CCCardDTicketReaderEmulationHelper-onGetDTickets",
                            "4", null, false);
                }
                // With no current activity, neither the callback nor the event is notified.
                if (VendingMachineController.accessCurrentActivity() == null) {
                    return;
                }
                List<CCDTicket> loadTickets = new ArrayList<>();
                if (list != null) {
                    loadTickets = list;
                }
                // A null list from the SDK reaches the callback as an empty list, never as null.
                if (callback != null) {
                    if (list == null) {
                        callback.onTicketsLoaded(new ArrayList<>());
                    } else {
                        callback.onTicketsLoaded(list);
                    }
                }
                TicketFetcher.Companion.fetch(loadTickets, VendingMachineController.accessCurrentActivity(),
                        new TicketFetcher.Callback() {
                    @Override
                    public void onFailure(int statusCode, int errorCode, @Nullable AsyncRequestTask task) {
                        // Failure sets the card-emulating flag and success clears it. In both
                        // cases the SDK's list and error are still passed on.
                        VendingMachineController.setCardEmulating(VendingMachineController.this, true);
                        if (list == null) {
                            BleConnectionEvent.Result result = new BleConnectionEvent.Result(new ArrayList<>(), ccError);
                            BleConnectionEvent.TicketList ticketList = new BleConnectionEvent.TicketList(new ArrayList<>());
                            event.onResult(result, ticketList);
                        } else {
                            BleConnectionEvent.Result result = new BleConnectionEvent.Result(list, ccError);
                            BleConnectionEvent.TicketList ticketList = new BleConnectionEvent.TicketList(new ArrayList<>());
                            event.onResult(result, ticketList);
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull ArrayList<TicketInfo> arrayList) {
                        VendingMachineController.setCardEmulating(VendingMachineController.this, false);
                        if (list == null) {
                            BleConnectionEvent.Result result = new BleConnectionEvent.Result(new ArrayList<>(), ccError);
                            BleConnectionEvent.TicketList ticketList = new BleConnectionEvent.TicketList(arrayList);
                            event.onResult(result, ticketList);
                        } else {
                            BleConnectionEvent.Result result = new BleConnectionEvent.Result(list, ccError);
                            BleConnectionEvent.TicketList ticketList = new BleConnectionEvent.TicketList(arrayList);
                            event.onResult(result, ticketList);
                        }
                    }
                });
            }
        });
    }

    /**
     * Extends once immediately, then queues pendingTask on this controller's handler to run after
     * DELAYED_CHECK_MS (30000 ms, i.e. 30 s). Each call posts another copy. finishAndReset calls
     * cancelDelayedTask before resetting.
     */
    public final void scheduleConnectionExtension() {
        Logger2.debug("接続時間延長処理開始待ち");
        extendConnectionTime();
        handler.postDelayed(pendingTask, DELAYED_CHECK_MS);
    }

    public void setLocked(boolean bool) {
        isBleProblem = bool;
    }

    /**
     * Queries the wallet balance, then refreshes the machine. Notifications are unpaused for the
     * duration of the request. Every outcome pauses them again and ends in onMachineRefresh.
     */
    public final void requestBalanceInquiry(CCVendingMachine machine) {
        VmApp.getInstance().setNotificationsPaused(false);
        VmApp.getInstance().setBingoCompleted(false);
        new BalanceInquiryApi().request(new BaseActivityTask(getCurrentActivity(), getCurrentActivity()) {
            @Override
            public void onResponse(int httpStatus, ApiResponse res) {
                //  通信取得成功OK処理
                try {
                    BalanceInquiryInfo balanceInquiryInfo = new JsonParser2().fromJson(res.getBody(), BalanceInquiryInfo.class);
                    // The state is updated before the result code is checked, so failure results
                    // still publish the parsed response. A parse failure skips this update.
                    VendingConnectedActivity.updateCurrentState(new VendingState.BalanceState(balanceInquiryInfo));
                    if (balanceInquiryInfo.getResult() == 0) {
                        Logger2.debug("balanceInquiry　処理成功");
                        VmApp.getInstance().setValueTotal(balanceInquiryInfo.getValueTotal());
                        VmChargeSettings chargeSettingsData2 = VmApp.getInstance().getChargeSettings();
                        if (chargeSettingsData2 != null) {
                            int balanceTotal = balanceInquiryInfo.getPrepaidValue().getBalanceTotal();
                            // The flag is true when the balance is at or below the threshold. For
                            // example, balance 100 with threshold 100 gives true, and 101 gives
                            // false.
                            VendingMachineController.setDoorOpen(VendingMachineController.this,
                                    balanceTotal <= chargeSettingsData2.getBalanceThreshold().getChange());
                        }
                    } else if (balanceInquiryInfo.getResult() == 1) {
                        // Result 1 and any other non-zero result both clear the total and set
                        // charge-in-progress; only the log line differs.
                        Logger2.debug("balanceInquiry　処理失敗");
                        VmApp.getInstance().setValueTotal(0);
                        VendingMachineController.setChargeInProgress(VendingMachineController.this, true);
                    } else {
                        VmApp.getInstance().setValueTotal(0);
                        VendingMachineController.setChargeInProgress(VendingMachineController.this, true);
                        Logger2.debug("balanceInquiry　その他エラー");
                    }
                } catch (Exception e) {
                    // Any exception raised while parsing or reading the nested balance lands here.
                    // The total is cleared without touching the charge-in-progress flag.
                    Logger2.debug("requestRemoveTeamMember json parse Exception");
                    VmApp.getInstance().setMultiPayment(false);
                    VmApp.getInstance().setBingoCompleted(true);
                    VmApp.getInstance().setValueTotal(0);
                }
                VmApp.getInstance().setNotificationsPaused(true);
                VendingMachineController.onMachineRefresh(VendingMachineController.this, machine);
            }

            @Override
            public void onError(int httpStatus, HttpAsyncTask err) {
                // Only 400 and 500 set the started flag. Other HTTP errors still reset the payment
                // state below.
                if (httpStatus == 400 || httpStatus == 500) {
                    VendingMachineController.setStarted(VendingMachineController.this, true);
                }
                VmApp.getInstance().setMultiPayment(false);
                VmApp.getInstance().setBingoCompleted(true);
                VmApp.getInstance().setValueTotal(0);
                VendingConnectedActivity.updateCurrentState(new VendingState.ErrorState(httpStatus));
                VmApp.getInstance().setNotificationsPaused(true);
                VendingMachineController.onMachineRefresh(VendingMachineController.this, machine);
            }

            @Override
            public void onMaintenance(MaintenanceType type) {
                //  メンテナンスON処理
                if (type == MaintenanceType.WALLET || type == MaintenanceType.CHARGE) {
                    // Only wallet or charge maintenance sets started and shows the maintenance
                    // state. Other types only reset the payment state.
                    VendingMachineController.setStarted(VendingMachineController.this, true);
                    VendingConnectedActivity.updateCurrentState(new VendingState.MaintenanceState(type));
                }
                VmApp.getInstance().setMultiPayment(false);
                VmApp.getInstance().setBingoCompleted(true);
                VmApp.getInstance().setValueTotal(0);
                VmApp.getInstance().setNotificationsPaused(true);
                VendingMachineController.onMachineRefresh(VendingMachineController.this, machine);
            }
        });
    }

    public void setMessageListener(StringCallback listener) {
        this.stringCallback = listener;
    }

    public CCCard getCard() {
        return card;
    }

    /**
     * Only CVM machines record a timeout event. Both machine types go on to checkReadiness.
     */
    public final void disconnectOnMaxConnectionTime() {
        Logger2.info("最大接続時間が経過したため、自販機から切断します。");
        if (getStrictVmType() == MachineType.CVM) {
            VmApp.getInstance().updateSecureData("timeout-cvm", "disconnection", null);
            Logger2.info("[GA]CVM自販機タイムアウト計測");
        }
        checkReadiness();
    }

    /**
     * Runs only when no model info is cached and the current screen isn't VendingMachineActivity.
     * Every API outcome ends in startVmSearch, except when setModelDependent throws on the success
     * path.
     */
    public void setModelDependentInfo() {
        if (VmApp.getInstance().getModelDependentInfo() == null && !(getCurrentActivity() instanceof VendingMachineActivity)) {
            Logger2.info("setModelDependentInfo.");
            new ModelDependentInfoApi().request(new ApiCallback<ApiResponse>() {
                @Override
                public void onFailure(int statusCode, int result, AsyncRequestTask task) {
                    Logger2.warn("getModelDependentInfo API エラーが発生 statusCode=" + statusCode
                            + ", result=" + result + ", asyncRequestTask=" + task);
                    // 取得できない場合は既定値を設定する
                    CCSDK.setModelDependent(new CCModelDependentInfo(-79, 3, 2, -6, -12, 158));
                    VendingMachineController.this.startVmSearch();
                }

                @Override
                public void onResponse(int httpStatus, ApiResponse res) {
                    Logger2.info("SDKManager - setModelDependentInfo() getModelDependentInfo onResponse response=" + res);
                    Map<String, String> map = res.toMap();
                    int rssi;
                    int mtu;
                    int samplingCount;
                    int manualRssiIn;
                    int manualRssiOut;
                    int withInCount;
                    try {
                        // Integer.parseInt throws NumberFormatException for a missing key (null)
                        // as well as for non-numeric text. Either case falls back to the default
                        // values.
                        rssi = Integer.parseInt(map.get("rssi"));
                        mtu = Integer.parseInt(map.get("mtu"));
                        samplingCount = Integer.parseInt(map.get("samplingCount"));
                        manualRssiIn = Integer.parseInt(map.get("manualRssiIn"));
                        manualRssiOut = Integer.parseInt(map.get("manualRssiOut"));
                        withInCount = Integer.parseInt(map.get("withInCount"));
                    } catch (NumberFormatException e) {
                        Logger2.error("APIの返り値が数値ではありませんでした。", e);
                        // Fallback values, given in the same argument order as the parsed call
                        // below: rssi -79, samplingCount 3, withInCount 2, manualRssiIn -6,
                        // manualRssiOut -12, mtu 158.
                        CCSDK.setModelDependent(new CCModelDependentInfo(-79, 3, 2, -6, -12, 158));
                        VendingMachineController.this.startVmSearch();
                        return;
                    }
                    Logger2.info("RSSI : " + rssi + ", MTU : " + mtu
                            + ", サンプリング数 : " + samplingCount + ", 超過数 : "
                            + withInCount + " が設定されます。");
                    // The VendingMachineActivity statics are set before the SDK call, so they keep
                    // the API values even if that call fails. rssi and manualRssiIn are stored as
                    // double.
                    VendingMachineActivity.rssi = (double) rssi;
                    VendingMachineActivity.mtu = mtu;
                    VendingMachineActivity.samplingCount = samplingCount;
                    VendingMachineActivity.manualRssiIn = (double) manualRssiIn;
                    VendingMachineActivity.manualRssiOut = manualRssiOut;
                    VendingMachineActivity.withInCount = withInCount;
                    try {
                        CCSDK.setModelDependent(new CCModelDependentInfo(rssi, samplingCount, withInCount, manualRssiIn,
                                manualRssiOut, mtu));
                        VendingMachineController.this.startVmSearch();
                    } catch (Exception e) {
                        // A failure here is reported, but startVmSearch is not called.
                        VmApp.getInstance().reportException(CCVendingMachineManager.class.getSimpleName(), "stop", e);
                    }
                }

                @Override
                public void onMaintenance(MaintenanceType type) {
                    Logger2.warn("getModelDependentInfo API メンテナンスが発生");
                    CCSDK.setModelDependent(new CCModelDependentInfo(-79, 3, 2, -6, -12, 158));
                    VendingMachineController.this.startVmSearch();
                }
            });
        }
    }

    public CCVMCapability getCapability() {
        return capability;
    }

    public final void onProductExchangeTimeout() {
        Logger2.debug("製品交換処理待ちがタイムアウト処理開始。");
        // Cash purchases are left alone. Only the other payment types log the timeout and close
        // the progress view.
        if (paymentType != PaymentType.CASH) {
            Logger2.info("製品交換処理待ちがタイムアウトしました。");
            VmApp.getInstance().updateSecureData("progress-time-out", "ticket", null);
            BaseActivity activity = getCurrentActivity();
            if (activity != null) {
                activity.finishProgress();
            }
        }
    }

    /**
     * The host is applied before the port is parsed. A non-numeric port throws
     * NumberFormatException after the host is already set.
     */
    public void setPioServer() {
        String host = VmApp.getInstance().getPioServerHost();
        CCSDK.setPIOServerHost(host);
        int port = Integer.parseInt(VmApp.getInstance().getPioServerPort());
        CCSDK.setPIOServerPort(port);
        TracingLogParams tracingLog = new TracingLogParams();
        tracingLog.setHost(host);
        tracingLog.setPort(String.valueOf(port));
        logError("app_sdk-CCSDK-setPIOServerHost", "2", transactionId, tracingLog, false);
    }

    public boolean isPaymentCompleted() {
        return chargeDone;
    }

    public void setLastTag(String tag) {
        lastTag = tag;
    }

    /**
     * transactionActive stays false while the request runs. Every outcome sets it back to true
     * before the machine refresh.
     */
    public void loadChargeSettings(CCVendingMachine machine) {
        VmApp.getInstance().setTransactionActive(false);
        CampaignRequest api = new CampaignRequest();
        api.request(null, new BaseActivityTask(getCurrentActivity(), getCurrentActivity()) {
            @Override
            public void onResponse(int httpStatus, ApiResponse res) {
                // Error codes passed on: 0 on success, 999 on an HTTP error, 503 on charge
                // maintenance. Other maintenance types leave the code unchanged.
                VendingConnectedActivity.updateErrorCode(0);
                VmApp.getInstance().setChargeSettingsJson(res.getBody());
                VmChargeSettings chargeSettingsData = new JsonParser2().fromJson(res.getBody(), VmChargeSettings.class);
                VendingMachineController.this.vmChargeType = chargeSettingsData.getVMChargeType();
                VmApp.getInstance().setTransactionActive(true);
                VendingMachineController.onMachineRefresh(VendingMachineController.this, machine);
            }

            @Override
            public void onError(int httpStatus, HttpAsyncTask err) {
                // Only 400 and 500 set the charged flag.
                if (httpStatus == 400 || httpStatus == 500) {
                    VendingMachineController.setCharged(VendingMachineController.this, true);
                }
                VendingConnectedActivity.updateErrorCode(999);
                VmApp.getInstance().setTransactionActive(true);
                VendingMachineController.onMachineRefresh(VendingMachineController.this, machine);
            }

            @Override
            public void onMaintenance(MaintenanceType type) {
                if (MaintenanceType.CHARGE == type) {
                    VendingMachineController.setCharged(VendingMachineController.this, true);
                    VendingConnectedActivity.updateErrorCode(503);
                }
                VmApp.getInstance().setTransactionActive(true);
                VendingMachineController.onMachineRefresh(VendingMachineController.this, machine);
            }
        });
    }

    /**
     * Cancels pending delayed work before checkReadiness, so that work doesn't run after the
     * reset.
     */
    public final void finishAndReset(BaseDialogFragment3 dialog, int buttonPosition) {
        cancelDelayedTask();
        checkReadiness();
    }

    public void setTicketSelection(ProductInfo product, CCDTicket ticket) {
        dialogManager = product;
        this.ticket = ticket;
    }

    /**
     * Ends the transaction and clears the dialog and emulation state, then navigates. Button
     * position 2 opens the help page in a web view, with the app id and version in the query. Any
     * other position returns to the splash screen.
     */
    public final void openHelpOrSplash(BaseDialogFragment3 dialog, int buttonPosition) {
        finishTransaction();
        closeProductListIfDisconnected();
        chargeController = null;
        cardEmulationState = null;
        if (buttonPosition == 2) {
            Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
            String url = String.format("https://help.example/spn/app/help/stamp/?appid=%s&version=%s",
                    VmApp.getInstance().getAppId(), AppUtils.getAppVersionName());
            intent.putExtra("url", url);
            intent.putExtra("title", com.zaltador.cokeon.R.string.strTitleWebViewHelp);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getCurrentActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(VmApp.getAppContext(), SplashActivity.class);
            getCurrentActivity().startActivity(intent);
        }
    }

    public final void setPaymentType(PaymentType type) {
        paymentType = type;
    }

    public boolean isActive() {
        return active;
    }
}
