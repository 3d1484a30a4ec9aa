package unnamed;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacolasdk.CCCard;
import jp.co.galrevik.cocacolasdk.CCException;
import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import jp.co.galrevik.cocacolasdk.CCVendingMachineAutoConnecter;
import jp.co.galrevik.cocacolasdk.CCVendingMachineManager;
import jp.co.galrevik.sdkwrapper.SDKWrapper;
import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.charge.VmChargeResult;
import jp.co.galrevik.vmapp.api.model.general.PurchaseInfoVO;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductListActivity;
import jp.co.galrevik.vmapp.ui.cvmproduct.CvmProductExchangedActivity;
import jp.co.galrevik.vmapp.ui.cvmproduct.CvmProductListActivity;
import jp.co.galrevik.vmapp.ui.vm.VendingMachineActivity;

public class VendingMachineController {
    /**
     * Static, so it is shared by all instances. readProducts can set it to null.
     */
    public static SDKWrapper sdkWrapper;

    /*
        自販機の種別を表す列挙
     */
    public enum MachineType {
        VM,
        CVM,
        UNKNOWN
    }

    /**
     * ボタンの状態を表す列挙
     */
    public enum ButtonState {
        UNDEFINED(0),  //未定義
        BUTTON(1),     //ボタン有り
        NOT_BUTTON(2); //ボタン無し
        public final int code;
        private ButtonState(int code)
        {
            this.code = code;
        }
    }

    /*
    チャージの状態を表す列挙
     */
    public enum ChargeMode {
        NONE(0),
        CHANGE_CHARGE(1),
        SPECIFIED_CHARGE(2);

        ChargeMode(int value) {
        }
    }

    public enum OpenState {
        NOT_OPEN(0),
        OPEN_SUCCESS(1),
        OPEN_FAILED(2);

        OpenState(int value) {
        }
    }

    /**
     * Static, so the selection is shared by all instances.
     */
    public static CCVMProduct selectedProduct;
    public static long ccjcProductCode;
    public static boolean backgroundConnecting = false;

    public ProductInfo dialogManager;
    public CCDTicket ticket;

    /**
     * Clears both the selected product info and the ticket together.
     */
    public void clearSelection() {
        this.dialogManager = null;
        this.ticket = null;
    }
    public boolean autoConnectEnabled;
    public boolean connecting;
    @Nullable
    public Date connectedAt;
    @Nullable
    public Date disconnectedAt;
    public boolean disconnecting = false;

    public CCVendingMachineAutoConnecter autoConnecter;
    public CCVendingMachine vendingMachine;
    public CCVMInfo vmInfo;
    public String transactionId = "";

    public boolean chargeCompleted2 = false;

    public boolean inProgress = false;
    public CCCard card;
    public boolean chargeStarted = false;
    public boolean notificationShown = false;
    public boolean active = false;
    public long connectStartTime2;
    public boolean cancelled = false;
    public ResultCallback resultCallback;
    public final Handler handler = new Handler();
    public Runnable pendingTask;
    public boolean setupDone = false;
    public boolean isRetrying = false;
    public BooleanCallback boolCallback;
    public boolean progressBarHidden = false;
    public boolean autoConnectActive = false;
    public boolean deviceReady = false;

    public boolean chargeFlag = false;

    public PurchaseCallback purchaseCallback;

    public boolean buttonEnabled = false;
    public boolean chargeCompleted = false;
    public int chargeLevel = 1;
    public int vmChargeType = 0;
    public ChargeMode chargeMode = ChargeMode.NONE;

    public Handler validationTimeoutHandler;
    public Handler cleanupHandler;
    public EventLogger eventLogger;
    public StateListener connectionListener;
    public final Runnable validationTimeoutTask;
    public final Runnable delayedRemovalTask;


    public interface ActionCallback {
        void onAction();
    }

    public interface ActionCallback2 {
        void onDone();
    }

    public boolean isButtonAvailable() {
        return CCVendingMachineManager.sharedVMManager(VmApp.getAppContext()).isButtonAvailable();
    }

    /**
     * The logger is created on first use. Events are queued and sent only when sendNow is true.
     */
    public void logEvent(String eventName, String level, @Nullable String transactionId, boolean sendNow) {
        if (eventLogger == null) {
            eventLogger = new EventLogger();
        }
        eventLogger.addEvent(eventName, level, transactionId, null);
        if (sendNow) {
            eventLogger.flush();
        }
    }

    public void logError(String eventName, String level, @Nullable String transactionId, @Nullable EventDetail detail,
            boolean sendNow) {
        if (eventLogger == null) {
            eventLogger = new EventLogger();
        }
        // A null detail is logged with null parameters.
        eventLogger.addEvent(eventName, level, transactionId, detail == null ? null : detail.toParams());
        if (sendNow) {
            eventLogger.flush();
        }
    }

    /**
     * The three product screens are closed only when no machine is connected.
     */
    public final void closeProductListIfDisconnected() {
        Logger2.debug("closeProductListActivityIfDisconnected.");
        if (isConnected2() == true) {
            Logger2.debug("接続中のため終了。");
            return;
        }
        Logger2.debug("自販機との接続が切れているため、製品一覧を終了させます。");
        ActivityStack activityTracker = VmApp.activityTracker;
        activityTracker.finish(ProductListActivity.class);
        activityTracker.finish(CvmProductListActivity.class);
        activityTracker.finish(CvmProductExchangedActivity.class);
    }

    public enum PaymentType {
        CASH,  //現金
        PAY,
        SUBSCRIPTION,  //サブスク
        TICKET,
        PACK_TICKET,
    }

    public interface PurchaseCallback {
        void onPurchaseResult(PurchaseInfoVO.PurchaseInfo info, int code);
    }

    /**
     * The flag is stored in active.
     */
    public void setSkipAuthorize(boolean skip) {
        this.active = skip;
    }

    public interface StateListener {
        void onCancel();
        void onAuthorized();
        void onClose();
        void onAuthError();
        void onReady();

        void onError2();
    }

    public void startVmSearch() {
        CCVendingMachineManager manager = CCVendingMachineManager.sharedVMManager(VmApp.getAppContext());
        // Return early when the manager is already running or a dialog is pending, so a search is
        // not started twice.
        if (manager.isRunning()) {
            Logger2.info("既に起動しています。");
            return;
        }
        if(VmApp.getInstance().getPendingDialog() != null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            BaseActivity activity = getCurrentActivity();
            if(activity != null) {
                if(!VmApp.hasNotificationPermission(VmApp.getAppContext())) {
                    activity.requestPostNotificationsPermission();
                } else if(!VmApp.hasLocationPermissions(VmApp.getAppContext())) {
                    activity.requestLocationPermission(null);
                } else {
                    activity.requestLocationPermission(null);
                }
                // On this branch, prepareStartVmSearch runs right after the permission request,
                // without waiting for the answer.
                prepareStartVmSearch();
            }
        } else if(VmApp.hasLocationPermissions(VmApp.getAppContext())) {
            Logger2.info("自動販売機探索開始");

            try {
                Logger2.info("SDKManager - startVMSearch() - manager.start() 1");
                // true is passed when the app is not in the foreground.
                manager.start(!VmApp.activityTracker.isForeground());
            } catch (Exception e) {
                // On failure, auto-connect is not started.
                VmApp.getInstance().reportStartError(CCVendingMachineManager.class.getSimpleName(), "start", e);
                return;
            }

            BaseActivity activity = getCurrentActivity();
            if(activity != null)
                activity.requestAroundDevicePermission();

            startAutoConnect();
        } else {
            BaseActivity activity = getCurrentActivity();
            if(activity != null)
                activity.requestLocationPermission(granted -> startVmSearchIfGranted(granted));
        }
    }


    public boolean allMoneyBrandsUnsupported() {

        if(vmInfo == null || vmInfo.getMoneyBrandList() == null)
            return false;

        // True only when at least one non-null brand exists and none of them passes
        // isNotCancelCode. An empty or all-null list also gives true, because noneMatch is true on
        // an empty stream. A missing vmInfo or list gives false.
        return vmInfo.getMoneyBrandList().stream().filter(Objects::nonNull).noneMatch(
                integer -> VendingMachineController.isNotCancelCode(integer));
    }

    public void stopAutoConnect2() {
        CCVendingMachineAutoConnecter connecter = autoConnecter;
        if (connecter == null) {
            Logger2.info("自動接続クラスのインスタンスがないため、自動接続停止処理をスキップします。");
            return;
        }
        // Stop is skipped until setup is done, even if the connecter is running.
        if (!setupDone) {
            Logger2.info("セットアップが完了していないため、自動接続停止処理をスキップします。");
            return;
        }
        if (!connecter.isRunning()) {
            Logger2.info("既に自動接続処理を停止しています。");
            return;
        }
        Logger2.info("自動接続処理を停止します。");
        // Readiness is checked only while a machine is connected, and before the auto-connecter is
        // stopped.
        if (isConnected2()) {
            checkReadiness();
        }
        Logger2.info("SDMManager - stopAutoConnect() - AutoConnector.stop()");
        autoConnecter.stop();
        Logger2.debug("stopAutoConnect end.");
    }

    public final void authorizeVm(CCVendingMachine vm) {
        try {
            vm.authorize();
            logEvent("app_sdk-CCVendingMachine-authorize", "2", null, false);
        } catch (CCException e) {
            Logger2.warn("自販機認証の呼び出しに失敗。", e);
            logError("app_sdk_error-CCVendingMachine-authorize", "2", null, new EventDetail(e), false);
        }
        // Posted 30 seconds after authorize whether or not authorize threw. Each call overwrites
        // pendingTask, so cancelAuthTimeout removes only the latest task.
        pendingTask = () -> scheduleConnectionExtension();
        handler.postDelayed(pendingTask, 30000L);
    }

    public final void authorizeIfSetupComplete(CCVendingMachine vm) {
        if (!isSetupComplete()) {
            return;
        }
        authorizeVm(vm);
    }

    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    public void cancelDelayedTask() {
        if (this.cleanupHandler != null) {
            Logger2.debug("removeCallbacks.");
            this.cleanupHandler.removeCallbacks(this.delayedRemovalTask);
            // The start time is reset to -1 only when a cleanup handler exists.
            this.connectStartTime2 = -1L;
        }
    }

    public final void readProducts(CCVendingMachine vm, boolean releaseSdkWrapper) {
        // inProgress is cleared before reading. The static sdkWrapper is released only on request,
        // and this affects every user of the field.
        inProgress = false;
        if(releaseSdkWrapper)
            sdkWrapper = null;

        try {
            Logger2.info("商品一覧の取得呼び出し。");
            vm.readProducts();
            logEvent("app_sdk-CCVendingMachine-readProducts", "2", transactionId, false);
        } catch (CCException e) {
            Logger2.warn("商品一覧の取得呼び出しに失敗。 CCError=", e);
            logError("app_sdk_error-CCVendingMachine-readProducts", "2", transactionId, new EventDetail(e), false);
        }
    }

    public interface BeaconListener {
        void onConnect();

        void onDisConnect();
        void didEnterRegion();
        void didExitRegion();
        void didChangeButtonAvailable(boolean available);
    }

    public boolean isReady3() {
        return this.chargeFlag;
    }

    public void setStateListener(@NonNull VendingMachineController.StateListener listener) {
        this.connectionListener = listener;
    }


    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public interface ResultCallback {
        void onResult(Boolean result);
    }

    public interface StringCallback {
        void onMessage(String msg);
    }

    public final void cancelAuthTimeout() {
        if (this.pendingTask != null) {
            this.handler.removeCallbacks(this.pendingTask);
        }
    }
    public final boolean hasErrorState(Map<String, Object> error, Byte state) {
        if (error != null) {
            Iterator iterator = error.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, Object> entry = (Map.Entry)iterator.next();
                if (Objects.equals(entry.getKey(), "CCErrorSelectProductFailStateKey")) {
                    // Only the first entry whose key matches is checked, and the result is
                    // returned immediately. A null map, or one without that key, gives false.
                    return entry.getValue() == state;
                }
            }
        }
        return false;
    }

    public boolean isProductSelected() {
        return buttonEnabled;
    }

    public final void applyCcjcProductCode() {
        // Both the news list and a selected product are needed. Otherwise the static code is left
        // unchanged.
        if (VmApp.getInstance().getImportantNewsList() == null || selectedProduct == null) {
            return;
        }
        if(!Device.isAvailable()) {
            return;
        }

        try {
            //選択した製品のccjcProductCodeを特定する
            for (ProductInfo importantNewsInfo : VmApp.getInstance().getImportantNewsList()) {
                // The loop stops at the first product with the same bottler code. Any exception is
                // logged and not rethrown, so the caller continues with the current code.
                if (importantNewsInfo.product.getBottlerProductCode() == selectedProduct.getBottlerProductCode()) {
                    VendingMachineController.getInstance().setCcjcProductCode(importantNewsInfo.ccjcProductCode);
                    break;
                }
            }
        } catch (Exception exception) {
            Logger2.error("自販機ボタンを押下して選択した製品のccjcProductCodeを設定エラー", exception);
        }
    }

    public void stopVmSearch2() {
        // Auto-connect is stopped first. This happens even when the manager search has already
        // stopped.
        stopAutoConnect2();

        CCVendingMachineManager manager = CCVendingMachineManager.sharedVMManager(VmApp.getAppContext());
        if (!manager.isRunning()) {
            Logger2.info("既に停止しています。");
            return;
        }

        Logger2.info("自動販売機探索停止。");

        try {
            Logger2.info("SDKManager - stopVmSearch() - manager.stop()");
            manager.stop();
        } catch (Exception e) {
            VmApp.getInstance().reportStartError(CCVendingMachineManager.class.getSimpleName(), "stop", e);
            // On failure, the end log is skipped.
            return;
        }
        Logger2.info("SDKManager - stopVmSearch() - end.");
    }

    public void connectManually() {
        Logger2.debug("connectManually.");
        if (isConnected2()) {
            Logger2.debug("すでに接続済みの場合は接続処理を行わない。");
            return;
        }

        CCVendingMachineManager manager = CCVendingMachineManager.sharedVMManager(VmApp.getAppContext());
        CCVendingMachine vm = manager.getButtonConnectVM();
        // The event is logged before the null check, so it is recorded even when no machine is
        // found.
        logEvent("app_sdk-CCVendingMachineManager-getButtonConnectVM", "4", "", false);
        if (vm == null) {
            Logger2.debug("手動接続可能な自販機がありません。");
            return;
        }
        // Manual connect turns auto-connect off and sets isRetrying to true. connectVm sets it to
        // false.
        autoConnectEnabled = false;
        autoConnectActive = false;
        isRetrying = true;
        vm.setCallback(machineCallback);

        // Long.parseLong throws NumberFormatException when the suffix is not a plain decimal
        // number, so the connect call is never reached.
        long appIdSuffix = Long.parseLong(VmApp.getInstance().getAppIdSuffix());
        int vmChargeType = this.vmChargeType;
        // A cancelled state sends charge type 0 to this connect call only. The vmChargeType field
        // itself keeps its value.
        if (this.cancelled) {
            vmChargeType = 0;
        }
        if (!manager.connect(vm, card, -1, appIdSuffix, vmChargeType, this.chargeLevel)) {
            EventDetail error = new EventDetail();
            error.setAppIdSuffix(appIdSuffix);
            error.setChargeLevel(this.chargeLevel);
            error.setChargeType(vmChargeType);
            logError("app_sdk_error-CCVendingMachineManager-connect", "2", null, error, false);
            Logger2.notice("自販機接続の呼び出しに失敗しました。");
            return;
        }
        else {
            logEvent("app_sdk-CCVendingMachineManager-connect", "2", null, false);
            Logger2.notice("自販機接続の呼び出しに成功しました。");
        }
        Logger2.debug("connectManually end.");
    }

    /**
     * Connection state depends only on whether vendingMachine is set.
     */
    public boolean isConnected2() {
        return this.vendingMachine != null;
    }

    /*
    自販機ボタンを選択した商品のccjcProductCodeを設定する
     */
    public void setCcjcProductCode(long ccjcProductCode) {
        VendingMachineController.ccjcProductCode = ccjcProductCode;
    }

    public void validateProductPurchase(boolean available, CCVMProduct product, PaymentType paymentType,
            SDKWrapper.SDKWrapperCallback.ValidateProductCallback callback) {
        // Without a connected machine, the callback is never called and no timeout is posted.
        if (vendingMachine == null) {
            return;
        }
        setPaymentType(paymentType);
        Logger2.info("validateProductPurchase. product=" + product);
        Logger2.info("product.getBottlerProductCode()=" + product.getBottlerProductCode());
        Handler previousHandler = validationTimeoutHandler;
        if (previousHandler != null) {
            previousHandler.removeCallbacks(validationTimeoutTask);
        }
        // The previous timeout is removed before a new handler is made, so at most one 25-second
        // validation timeout is pending.
        validationTimeoutHandler = new Handler();
        validationTimeoutHandler.postDelayed(validationTimeoutTask, 25000L);
        if (available) {
            // This runs before the callback so that the callback receives the updated code. If no
            // product matches, the static code keeps its earlier value, and that value is passed
            // on.
            applyCcjcProductCode();
            Logger2.info("validateProductPurchase. ccjcProductCode=" + ccjcProductCode);
            callback.onCompletion(true, ccjcProductCode);
            EventDetail detail = new EventDetail();
            detail.setCcjcProductCode(ccjcProductCode);
            logError("app_sdk-SDKWrapperCallback-ValidateProductCallback-onCompletion-available-purchase", "2",
                    transactionId, detail, false);
        } else {
            callback.onCompletion(false, 0L);
            logEvent("app_sdk-SDKWrapperCallback-ValidateProductCallback-onCompletion-not-available-purchase", "2",
                    transactionId, false);
        }
    }

    public final void connectVm(CCVendingMachine vm) {
        Logger2.info("connectVM start.");
        if (isConnected2() == true) {
            Logger2.debug("すでに接続済みの場合は接続処理を行わない。");
            return;
        }
        if (vm == null) {
            Logger2.info("vm is null.");
            return;
        }
        if (!VmApp.isActivityVisible()) {
            Logger2.info("バックグラウンドで自動販売機に接続開始");
        }

        // The static flag is set before connect is called, and it stays set even if connect fails.
        backgroundConnecting = true;

        // The visible machine screen is told about the connection before connect is called.
        if (getCurrentActivity() instanceof VendingMachineActivity) {
            ((VendingMachineActivity) (getCurrentActivity())).onConnectStart(vm);
        }

        this.autoConnectEnabled = false;
        this.autoConnectActive = false;
        this.isRetrying = false;
        vm.setCallback(this.machineCallback);
        long appIdSuffix = Long.parseLong(VmApp.getInstance().getAppIdSuffix());
        int vmChargeType = this.vmChargeType;
        // Same rule as the manual connect: when cancelled, charge type 0 is sent, and the field is
        // left as it is.
        if (this.cancelled) {
            vmChargeType = 0;
        }

        CCVendingMachineManager manager = CCVendingMachineManager.sharedVMManager(VmApp.getAppContext());
        boolean isPayAtVMGate = manager.connect(vm, this.card, -1, appIdSuffix, vmChargeType, this.chargeLevel);
        if (!isPayAtVMGate) {
            logEvent("app_sdk_error-CCVendingMachineManager-connect", "2", null, false);
            Logger2.notice("自販機接続の呼び出しに失敗しました。");
        }
        else {
            Logger2.notice("自販機接続の呼び出しに成功しました。");
            logEvent("app_sdk-CCVendingMachineManager-connect", "2", null, false);
        }
    }

    public boolean isScanEnabled() {
        return this.deviceReady;
    }


    /**
     * プログレスバーが表示不可か否かの状態を設定する
     * @param hidden true : プログレスバーを表示しない、false : プログレスバーを表示する
     */
    public void setProgressBarHidden(boolean hidden) {
        Logger2.info("プログレスバー表示不可:" + hidden + "に設定");
        this.progressBarHidden = hidden;
    }

    /**
     * キャンペーンAPIへステップを送信する
     * @param vm 自販機
     * @param step ステップ: 3 のときチャージ指定中ならチャージ結果を表示する
     * @param commandStatusCode コマンドステータスコード
     */
    public void logChargeStep(String transactionId, int step, CCVendingMachine vm, @Nullable Integer commandStatusCode, String errorCode) {
        new CampaignRequest().post(null, transactionId, step, vm, commandStatusCode, errorCode, new BaseActivityTask(getCurrentActivity(), getCurrentActivity()) {
            @Override
            public void onResponse(int code, ApiResponse response) {
                VmChargeResult result = new JsonParser2().fromJson(response.getBody(), VmChargeResult.class);
                // A result is shown only for step 3 while in specified-charge mode. Errors and
                // partial maintenance show it with a null result.
                if (step == 3 && chargeMode == ChargeMode.SPECIFIED_CHARGE) {
                    showCashCharged(result, commandStatusCode);
                }
            }

            @Override
            public void onError(int code, HttpAsyncTask asyncTask) {
                if (step == 3 && chargeMode == ChargeMode.SPECIFIED_CHARGE) {
                    showCashCharged((VmChargeResult) null, commandStatusCode);
                }

            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                // Full maintenance is handled by the base task, and no charge result is shown.
                if(MaintenanceType.ALL == maintenanceType) {
                    super.onMaintenance(maintenanceType);
                } else {
                    if (step == 3 && chargeMode == ChargeMode.SPECIFIED_CHARGE) {
                        showCashCharged((VmChargeResult) null, commandStatusCode);
                    }
                }
            }
        });
    }

    /**
     * チケット画面用のIntentを作成する
     */
    public final Intent buildTicketIntent(Class cls, PurchaseInfoVO.PurchaseInfo purchaseInfo) {
        Intent ticketIntent = new Intent(VmApp.getAppContext(), cls);
        ticketIntent.putExtra("isGettingTicket", purchaseInfo.isGetGrantReward());
        ticketIntent.putExtra("obtainNumber", purchaseInfo.getStampGrantCount());
        ticketIntent.putExtra("brandStampId", purchaseInfo.getBrandStampId());
        ticketIntent.putExtra("brandName", purchaseInfo.getBrandName()); //ブランド名
        ticketIntent.putExtra("reason", purchaseInfo.getReason());
        ticketIntent.putExtra("acquisitionDate", purchaseInfo.getPurchaseDatetime()); //購入/取得日
        ticketIntent.putExtra("isGrantCampaignPoints", purchaseInfo.isGetGrantOlympicPoints());
        ArrayList<PurchaseInfoVO.SpecialStamp> specialStampList = purchaseInfo.getSpecialStamps();
        // A null list is replaced with an empty one, so the specialStamps extra is never null.
        if (specialStampList == null) {
            specialStampList = new ArrayList<>();
        }
        ticketIntent.putExtra("specialStamps", specialStampList);
        return ticketIntent;
    }

    /**
     * リストが1つ以上かどうかの値を返す
     * @param list 任意のリスト
     * @return true : リストが一つ以上要素数がある、false : リストに1つ以上要素が無いもしくはリストが空(null)
     */
    public final boolean hasItems(List<String> list) {
        // null and empty lists both give false.
        return list != null && list.size() > 0;
    }
}
