package unnamed;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import jp.co.galrevik.cocacoladigitalticket.CCDTicketCardEmulationCompletionReceiver;
import jp.co.galrevik.cocacoladigitalticket.CCVendingMachineDTicketHelper;
import jp.co.galrevik.cocacolareceipt.CCReceiptCardEmulationCompletionReceiver;
import jp.co.galrevik.cocacolasdk.CCCard;
import jp.co.galrevik.cocacolasdk.CCDefaultCardEmulationReceiver;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCException;
import jp.co.galrevik.cocacolasdk.CCPIOServerResponseReceiver;
import jp.co.galrevik.cocacolasdk.CCVMCapability;
import jp.co.galrevik.cocacolasdk.CCVMDeviceInfo;
import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVMSelectionStatus;
import jp.co.galrevik.cocacolasdk.CCVMServerResponse;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import jp.co.galrevik.vmapp.api.model.CompensateInfo;
import jp.co.galrevik.vmapp.api.model.general.PurchaseInfoVO;
import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.vending.VendingConnectedActivity;
import jp.co.galrevik.vmapp.ui.vm.VendingMachineActivity;

public class VendingMachineController {
    /**
     * These static fields are shared by every instance and are written from SDK callbacks.
     */
    public static boolean backgroundConnecting = false;
    public static boolean discovering = false;
    public static boolean cardEmulationDone = false;
    public static List<CompensateInfo> compensateList = new ArrayList<>();
    @Nullable
    public CCVMDeviceInfo deviceInfo;
    public boolean autoConnectEnabled;
    public boolean connected;
    public String hardwareNo;
    public long connectStartTime;
    public boolean chargeRequired;
    public Handler cleanupHandler;
    public long connectTimeMillis;
    public DialogManager dialogManager;
    public CCVMCapability capability;
    public StateListener connectionListener;
    public PurchaseCallback purchaseCallback;
    public BooleanCallback boolCallback;
    @Nullable
    public Date connectedAt;
    @Nullable
    public Date disconnectedAt;
    public Runnable pendingTask;
    public String lastTag;
    public ResultCallback resultCallback;
    public StringCallback stringCallback;
    public CCVendingMachine vendingMachine;
    public CCCard card;
    public List<CCVMProduct> products;
    public CCVMInfo vmInfo;
    /**
     * Starts empty. onConnect logs with a null transaction id rather than this field.
     */
    public String transactionId = "";
    public boolean active = false;
    public boolean cardEmulationActive = false;
    public boolean setupDone = false;
    public boolean isCharged = false;
    public boolean isAuthorized = false;
    public boolean isCompleteRead = false;
    public boolean inProgress = false;
    public boolean chargeStarted = false;
    public boolean isCompletePayAuthorize = false;
    public boolean isCompensated = false;
    public ActionCallback2 actionListener = null;
    public boolean bleEnabled = false;
    public boolean chargeDone = false;
    public boolean deviceReady = false;
    public boolean chargeFlag = false;
    public BaseDialogFragment3 chargeController = null;
    public boolean connecting = false;
    public boolean disconnecting = false;
    public boolean chargeCompleted = false;
    public boolean isRetrying = false;
    public CCError lastError = null;
    public boolean isBleProblem = false;
    /**
     * Cash is the payment type until something changes it.
     */
    public PaymentMethod paymentType = PaymentMethod.CASH;
    public boolean isCCIDTouch = false;
    public boolean progressBarHidden = false;
    public boolean buttonEnabled = false;
    public int vmChargeType = 0;
    public ChargeMode chargeMode = ChargeMode.NONE;
    public final Runnable delayedRemovalTask;
    public final CCVendingMachineDTicketHelper.CCDTicketBLEP2PClientCallback dTicketClientCallback;
    public final CCDTicketCardEmulationCompletionReceiver.CCDTicketCardEmulationCompletionReceiverCallback dTicketCompletionCallback;
    public CCPIOServerResponseReceiver.CCPIOServerResponseReceiverCallback pioCallback;
    public final Runnable onPollTask;
    /**
     * SDK callbacks drive the connect handshake in a fixed chain: onAuthorize calls
     * readDeviceInfo, onReadDeviceInfo calls readInfo, and onReadInfo sets up the machine. A
     * failed step returns early, so later steps never run for that connection.
     */
    public final CCVendingMachine.CCVendingMachineCallback machineCallback = new CCVendingMachine.CCVendingMachineCallback() {
        @Override
        public void onLightUpButtons(CCVendingMachine machine, CCError error) {
            Logger2.info("onLightUpButtons start.");
            if (error != null) {
                VendingMachineController.this.logError("app_sdk_error-CCVendingMachineCallback-onLightUpButtons", "4", VendingMachineController.this.transactionId, new TracingLogParams(error), false);
            } else {
                VendingMachineController.this.logEvent("app_sdk-CCVendingMachineCallback-onLightUpButtons", "4", VendingMachineController.this.transactionId, false);
            }
        }

        @Override
        public void onReadInfo(CCVendingMachine machine, CCVMInfo info, CCError error) {
            String format;
            StringBuilder sb = new StringBuilder();
            sb.append("onReadInfo start.");
            // A null info appends nothing, so only the start marker is logged.
            if (info == null) {
                format = "";
            } else {
                format = " machineCode=" + info.getMachineCode() + ", locationCode=" + info.getLocationCode() + ", bottlerCode=" + info.getBottlerCode() + ", areaCode=" + info.getAreaCode();
            }
            sb.append(format);
            Logger2.info(sb.toString());
            // On error nothing is stored and setup is skipped. checkReadiness runs before the
            // error is logged.
            if (error != null) {
                Logger2.warn("自販機情報の取得に失敗。 CCError=" + error);
                VendingMachineController.this.checkReadiness();
                VendingMachineController.this.logError("app_sdk_error-CCVendingMachine-onReadInfo", "4", VendingMachineController.this.transactionId, new TracingLogParams(error), false);
            } else {
                VendingMachineController.this.logEvent("app_sdk-CCVendingMachine-onReadInfo", "4", VendingMachineController.this.transactionId, false);
                VendingMachineController.setVmInfo(VendingMachineController.this, info);
                // A local notification is shown only when the app is not in the foreground. One
                // notification exists for each strict machine type.
                if (!VmApp.isActivityVisible()) {
                    Logger2.info("バックグラウンドで自販機接続完了");
                    if (VendingMachineController.this.getStrictVmType() == MachineType.VM) {
                        LocalNotificationSender.showLocalNotification(2003);
                    } else if (VendingMachineController.this.getStrictVmType() == MachineType.CVM) {
                        LocalNotificationSender.showLocalNotification(2010);
                    } else {
                        LocalNotificationSender.showLocalNotification(2011);
                    }
                }
                // Only a CVM shows the progress bar again after the info read. onConnect hid it
                // for every type.
                if (VendingMachineController.this.getStrictVmType() == MachineType.CVM) {
                    VendingMachineController.this.setProgressBarHidden(false);
                    Logger2.info("[CVM]canShowProgressTimerをfalseに設定");
                }
                // This must run after setVmInfo, because logConnectionTime reads the machine info
                // to build its key.
                logConnectionTime();
                VendingMachineController.hideProgress(VendingMachineController.this);
                // While the dialog is showing, the product list is not read and setupMachine is
                // skipped for this connection.
                if (VendingMachineController.isDialogShowing(VendingMachineController.this)) {
                    Logger2.info("購買証明があるので、商品一覧の取得は行わない。");
                    return;
                }
                VendingMachineController.setupMachine(VendingMachineController.this, machine);
                VendingMachineController.setButtonState(ButtonState.UNDEFINED);
                // Fast mode "1" on a VM skips setMachineOpen. onCompensationList also calls
                // tryPurchaseAfterAuth once the ticket list arrives, so either callback may finish
                // second.
                if (VendingMachineController.this.getVmType() == MachineType.VM && VmApp.getInstance().getFastMode().equals("1")) {
                    VendingMachineController.setMachineInfoLoaded(VendingMachineController.this, true);
                    VendingMachineController.this.tryPurchaseAfterAuth();
                    return;
                }
                VendingMachineController.setMachineOpen(VendingMachineController.this, machine, true);
            }
        }

        public final void logConnectionTime() {
            String str;
            String str2;
            if (VendingMachineController.isManualStart(VendingMachineController.this)) {
                str = "manual";
            } else {
                str = "auto";
            }
            if (VmApp.isActivityVisible()) {
                str2 = "foreground";
            } else {
                str2 = "background";
            }
            float time;
            // The elapsed value is in seconds, e.g. dates 12,500 ms apart give 12.5. If either
            // date is null the value is 0.0 and is still sent.
            if (VendingMachineController.getSessionStartTime(VendingMachineController.this) != null && VendingMachineController.getStartDate(VendingMachineController.this) != null) {
                time = (VendingMachineController.getSessionStartTime(VendingMachineController.this).getTime() - VendingMachineController.getStartDate(VendingMachineController.this).getTime()) / 1000.0f;
            } else {
                time = 0.0f;
            }
            // Both dates are cleared after the value is computed, so a later call in the same
            // session reports 0.0.
            VendingMachineController.this.setStartDate(null);
            VendingMachineController.setConnectedAt(VendingMachineController.this, null);
            // The event category follows the strict type. Anything that is neither VM nor CVM is
            // recorded as "connect-unknown-vm".
            if (VendingMachineController.this.getStrictVmType() == MachineType.VM) {
                VmApp.getInstance().updateSecureData("connect", str, str2);
                Logger2.info("[GA]VM自販機接続計測:action=>" + str + " label=>" + str2);
            } else if (VendingMachineController.this.getStrictVmType() == MachineType.CVM) {
                VmApp.getInstance().updateSecureData("connect-cvm", str, str2);
                Logger2.info("[GA]CVM自販機接続計測:action=>" + str + " label=>" + str2);
            } else {
                VmApp.getInstance().updateSecureData("connect-unknown-vm", str, str2);
                Logger2.info("[GA]UNKNOWN自販機接続計測:action=>" + str + " label=>" + str2);
            }
            // A charge amount of exactly 0.0 is replaced by the total amount before both are
            // logged.
            if (VendingMachineController.getChargeAmount(VendingMachineController.this) == 0.0d) {
                VendingMachineController.setAmount(VendingMachineController.this, VendingMachineController.getTotalAmount(VendingMachineController.this));
            }
            // The key is bottler_location_machine, e.g. codes "B1", "L2" and "M3" give "B1_L2_M3".
            String str4 = VendingMachineController.getMachineInfo(VendingMachineController.this).getBottlerCode() + "_" + VendingMachineController.getMachineInfo(VendingMachineController.this).getLocationCode() + "_" + VendingMachineController.getMachineInfo(VendingMachineController.this).getMachineCode();
            Logger2.debug("Firebaseイベント計測 自販機接続完了_購入自販機: " + str4);
            Map<AnalyticsParam, String> hashMap = new HashMap<>();
            hashMap.put(AnalyticsParam.TRANSACTION_AFFILIATION, str4);
            hashMap.put(AnalyticsParam.METHOD, str);
            hashMap.put(AnalyticsParam.DEVICE_MODEL, Build.MODEL);
            hashMap.put(AnalyticsParam.OS_VERSION, Build.VERSION.RELEASE);
            hashMap.put(AnalyticsParam.RSSI_DISPLAY_PERCENT, String.valueOf(VendingMachineController.getTotalAmount(VendingMachineController.this)));
            hashMap.put(AnalyticsParam.RSSI_CONNECT, String.valueOf(VendingMachineController.getChargeAmount(VendingMachineController.this)));
            // A negative value, where the session start precedes the start date, is left out of
            // the event instead of being sent.
            if (time >= 0.0f) {
                hashMap.put(AnalyticsParam.ELAPSED_TIME, String.valueOf(time));
            }
            AnalyticsTracker.sendEvent(VmApp.getAppContext(), AnalyticsEvent.VMCONNECTION_COMPLETE_CONNECT, hashMap);
            // The amount is reset only after the event has been sent, so the event carries the
            // values from this connection.
            VendingMachineController.this.setChangeAmount(0.0d);
        }

        @Override
        public void onSetLEDStatus(CCVendingMachine machine, CCError error) {
            Logger2.info("onSetLEDStatus start.");
        }

        @Override
        public void onUpdateSelectionStatus(CCVendingMachine machine, CCVMSelectionStatus status, CCError error) {
            // The status must be non-null. The error argument is not checked, and an entry is
            // added on every call.
            Logger2.info("onUpdateSelectionStatus start.");
            CompensateInfo compensateInfo = new CompensateInfo();
            compensateInfo.setProductCode(status.getBottlerProductCode());
            compensateInfo.setTemperature(status.getTemperature());
            VendingMachineController.getCompensateList().add(compensateInfo);
            PaymentReporter.trackEvent("ProductTap", VmApp.getAppContext());
        }

        @Override
        public void onConnect(CCVendingMachine machine) {
            // The background flag is cleared first, before any listener or UI work that might
            // check it.
            VendingMachineController.backgroundConnecting = false;
            Logger2.info("TEST:\u3000onConnect start.");
            // The activity is captured at connect time. The fetchDTickets callbacks use this
            // instance even if another activity becomes current later.
            final BaseActivity activity = VendingMachineController.getActivity();
            if (VendingMachineController.this.actionListener != null) {
                VendingMachineController.this.actionListener.onDone();
            }
            VendingMachineController.setConnectedAt(VendingMachineController.this, Calendar.getInstance().getTime());
            VendingMachineController.this.logEvent("app_sdk-CCVendingMachineCallback-onConnect", "4", null, false);
            VendingMachineController.setDoorOpen(VendingMachineController.this, false);
            VendingMachineController.setChargeInProgress(VendingMachineController.this, false);
            VendingMachineController.setStarted(VendingMachineController.this, false);
            VendingMachineController.setCharged(VendingMachineController.this, false);
            VendingConnectedActivity.updateErrorCode(-1);
            VendingConnectedActivity.updateCurrentState(null);
            // Any wallet status other than 3 marks a transaction active and pauses notifications.
            // Status 3 selects the machine and loads charge settings instead.
            if (VmApp.getInstance().getWalletStatus() != 3) {
                VmApp.getInstance().setTransactionActive(true);
                VmApp.getInstance().setNotificationsPaused(true);
                VendingMachineController.onMachineSelected(VendingMachineController.this, machine);
            } else {
                VendingMachineController.selectMachine(VendingMachineController.this, machine);
                VendingMachineController.this.loadChargeSettings(machine);
            }
            // The pending balance, settings and ticket flags are reset before the new requests
            // start, so results from a previous connection are not counted.
            fetchChargeStatus();
            TimingTracker.INSTANCE.start("app_connect_time");
            VendingMachineController.setTicketCharge(VendingMachineController.this, false);
            VendingMachineController.clearTicketState(VendingMachineController.this);
            VendingMachineController.this.setProgressBarHidden(true);
            VendingMachineController.setSelectedMachine(VendingMachineController.this, machine);
            VmApp.getInstance().keepScreenOn();
            // Data from a previous machine is cleared, so the later read callbacks have to
            // repopulate it.
            VendingMachineController.setVmInfo(VendingMachineController.this, null);
            VendingMachineController.setProductList(VendingMachineController.this, null);
            VendingMachineController.setTicketList(VendingMachineController.this, null);
            VendingMachineController.setItems(VendingMachineController.this, null);
            VendingMachineController.this.clearSelection();
            VendingMachineController.runPollTask(VendingMachineController.this);
            // compensateList is static and grows with every onUpdateSelectionStatus. It is cleared
            // only on connect, so it holds the selections of the current connection.
            VendingMachineController.getCompensateList().clear();
            VendingMachineController.setStarting(VendingMachineController.this, false);
            // Both the reference and its target must be non-null. The target must implement
            // BeaconListener for the cast to succeed.
            if (VendingMachineController.getActivityRef(VendingMachineController.this) != null && VendingMachineController.getActivityRef(VendingMachineController.this).get() != null) {
                ((BeaconListener) VendingMachineController.getActivityRef(VendingMachineController.this).get()).onConnect();
            }
            // The connected screen opens only when the current activity is not already a
            // VendingMachineActivity.
            if (!(VendingMachineController.getActivity() instanceof VendingMachineActivity)) {
                VendingMachineController.this.showVendingConnectedScreen();
            }
            VendingMachineController.setManualStart(VendingMachineController.this, false);
            VendingMachineController.setPurchaseStarted(VendingMachineController.this, false);
            VmApp.getInstance().setMaintenance(true);
            VendingMachineController.this.fetchDTickets((status, result) -> onPurchaseInfo(activity, status, result), list -> onCompensationList(list));
        }

        @Override
        public void onDisconnect(CCVendingMachine machine, int status, CCError error) {
            Logger2.debug("onDisconnect");
            VendingMachineController.this.onMachineDisconnected(machine, status, error);
        }

        @Override
        public void onReadProducts(CCVendingMachine machine, List<CCVMProduct> list, CCError error) {
            Logger2.info("onReadProducts start. vm=" + machine + ", products=" + list + ", error=" + error);
            VendingMachineController.setElapsedMark(VendingMachineController.this, System.currentTimeMillis());
            Logger2.debug("connectTimeMillis=" + VendingMachineController.getConnectTimeMillis(VendingMachineController.this));
            // The elapsed mark is set even on error. On failure the session is stopped and
            // loadProducts is skipped.
            if (error != null) {
                Logger2.warn("onReadProducts error=" + error);
                VendingMachineController.stopSession(VendingMachineController.this);
                VendingMachineController.this.logError("app_sdk_error-CCVendingMachine-onReadProducts", "4", VendingMachineController.this.transactionId, new TracingLogParams(error), false);
                return;
            }
            VendingMachineController.this.logEvent("app_sdk-CCVendingMachine-onReadProducts", "4", VendingMachineController.this.transactionId, false);
            VendingMachineController.loadProducts(VendingMachineController.this, machine, list);
        }

        @Override
        public void onFailToConnect(CCVendingMachine machine, CCError error) {
            Logger2.info("接続に失敗しました error=" + error);
            VendingMachineController.this.logError("app_sdk_error_CCVendingMachineCallback-onFailToConnect", "4", null, new TracingLogParams(error), false);
            // After a failed connect the poll task restarts, the button is reported unavailable
            // and the selected machine is cleared.
            VendingMachineController.runPollTask(VendingMachineController.this);
            if (VendingMachineController.getActivityRef(VendingMachineController.this) != null && VendingMachineController.getActivityRef(VendingMachineController.this).get() != null) {
                ((BeaconListener) VendingMachineController.getActivityRef(VendingMachineController.this).get()).didChangeButtonAvailable(false);
            }
            VendingMachineController.setSelectedMachine(VendingMachineController.this, null);
            VmApp.getInstance().clearAdid();
        }

        @Override
        public void onAuthorize(CCVendingMachine machine, CCVMCapability capability, List<CCVMServerResponse> list, @Nullable CCError error) {
            Logger2.info("onAuthorize start.");
            // The server responses are logged with the error, and the handshake ends here without
            // setting the authorized flag.
            if (error != null) {
                Logger2.info("onAuthorize error. error=" + error);
                VendingMachineController.this.checkReadiness();
                VendingMachineController.this.logServerResponse("app_sdk_error-CCVendingMachineCallback-onAuthorize", "2", VendingMachineController.this.transactionId, new TracingLogParams(error), false, list);
                return;
            }
            VendingMachineController.this.logEvent("app_sdk-CCVendingMachineCallback-onAuthorize", "2", VendingMachineController.this.transactionId, false);
            VendingMachineController.setAuthorized(VendingMachineController.this, true);
            VendingMachineController.setMachineCapability(VendingMachineController.this, capability);
            VendingMachineController.setSelectedMachine(VendingMachineController.this, machine);
            CCPIOServerResponseReceiver pioReceiver = CCPIOServerResponseReceiver.defaultReceiver();
            pioReceiver.setCallback(VendingMachineController.this.pioCallback);
            // Receivers are registered only after a successful authorization. An authorization
            // error returns before this point and registers none of them.
            machine.registerPIOReceiver(pioReceiver);
            CCDefaultCardEmulationReceiver cardReceiver = CCDefaultCardEmulationReceiver.defaultReceiver();
            cardReceiver.setCallback(VendingMachineController.getDefaultCardCallback(VendingMachineController.this));
            machine.registerCardEmulationStartReceiver(cardReceiver);
            CCDTicketCardEmulationCompletionReceiver dTicketReceiver = CCDTicketCardEmulationCompletionReceiver.defaultReceiver();
            dTicketReceiver.setCallback(VendingMachineController.getDTicketCardCallback(VendingMachineController.this));
            machine.registerCardEmulationCompletionReceiver(dTicketReceiver);
            // The receipt receiver is registered as a completion receiver alongside the d-ticket
            // one.
            CCReceiptCardEmulationCompletionReceiver receiptReceiver = CCReceiptCardEmulationCompletionReceiver.defaultReceiver();
            receiptReceiver.setCallback(VendingMachineController.getReceiptCallback(VendingMachineController.this));
            machine.registerCardEmulationCompletionReceiver(receiptReceiver);
            if (VendingMachineController.getStateListener(VendingMachineController.this) != null) {
                VendingMachineController.getStateListener(VendingMachineController.this).onAuthorized();
            }
            // A synchronous failure of readDeviceInfo goes through checkReadiness, just like an
            // error delivered to onReadDeviceInfo.
            try {
                machine.readDeviceInfo();
                VendingMachineController.this.logEvent("app_sdk-CCVendingMachine-readDeviceInfo", "2", VendingMachineController.this.transactionId, false);
            } catch (CCException e) {
                Logger2.error("自販機のデバイス情報取得の呼び出しに失敗しました。", e);
                VendingMachineController.this.checkReadiness();
                VendingMachineController.this.logError("app_sdk_error-CCVendingMachine-readDeviceInfo", "2", VendingMachineController.this.transactionId, new TracingLogParams(e), false);
            }
        }

        @Override
        public void onReadDeviceInfo(CCVendingMachine machine, CCVMDeviceInfo info, @Nullable CCError error) {
            Logger2.info("onReadDeviceInfo start.");
            if (error != null) {
                Logger2.warn("自販機のデバイス情報の取得に失敗。 CCError=" + error);
                VendingMachineController.this.checkReadiness();
                VendingMachineController.this.logError("app_sdk_error-CCVendingMachine-onReadDeviceInfo", "4", VendingMachineController.this.transactionId, new TracingLogParams(error), false);
                return;
            }
            VendingMachineController.this.logEvent("app_sdk-CCVendingMachine-onReadDeviceInfo", "4", VendingMachineController.this.transactionId, false);
            VendingMachineController.setDeviceInfo(VendingMachineController.this, info);
            CCVMCapability capability = machine.getCapability();
            boolean hasCapability = capability != null;
            // Hardware 200 / BT 310 with charge and loyalty support is only kept while isChargeDisabled holds
            if ((machine.getChargeType() == 1 || machine.getChargeType() == 3) && info.getHardwareVersion() == 200
                    && info.getSoftwareVersionBT() == 310 && hasCapability && machine.getCapability().isCharge()
                    && machine.getCapability().isLoyalty()) {
                // The matching hardware and BT combination with charge and loyalty stops the
                // handshake here. Unless charging is disabled, the machine is flagged as
                // firmware-blocked and readInfo is never called.
                if (!VendingMachineController.isChargeDisabled(VendingMachineController.this)) {
                    VendingMachineController.setFirmwareBlocked(VendingMachineController.this, true);
                    VendingMachineController.this.checkReadiness();
                    return;
                }
                VendingMachineController.setFirmwareBlocked(VendingMachineController.this, false);
            }
            // Charging is on only when the machine reports a capability and isMachineCompatible
            // accepts it. A null capability always turns charging off.
            VendingMachineController.setCharging(VendingMachineController.this, hasCapability && VendingMachineController.isMachineCompatible(VendingMachineController.this, machine, info));
            try {
                machine.readInfo();
                VendingMachineController.this.logEvent("app_sdk-CCVendingMachine-readInfo", "2", VendingMachineController.this.transactionId, false);
            } catch (CCException e) {
                Logger2.error("自販機情報の取得呼び出しに失敗。", e);
                VendingMachineController.this.logError("app_sdk_error-CCVendingMachine-readInfo", "2", VendingMachineController.this.transactionId, new TracingLogParams(e), false);
            }
        }

        @Override
        public void onChargeMode(@NonNull CCVendingMachine machine, CCError error) {
            String valueOf;
            // chargeMode becomes SPECIFIED_CHARGE whether or not the call failed. Only the logged
            // code differs: "00000" on success, otherwise the error code.
            VendingMachineController.this.chargeMode = ChargeMode.SPECIFIED_CHARGE;
            if (error == null) {
                VendingMachineController.this.logEvent("app_sdk-CCVendingMachineCallback-onChargeMode", "2", VendingMachineController.this.transactionId, false);
                valueOf = "00000";
            } else {
                valueOf = String.valueOf(error.getCode());
                TracingLogParams tracingLogParams = new TracingLogParams(error);
                VendingMachineController.this.logError("app_sdk_error-CCVendingMachineCallback-onChargeMode", "2", VendingMachineController.this.transactionId, tracingLogParams, false);
            }
            VendingMachineController.this.logChargeStep(VendingMachineController.this.transactionId, 1, machine, null, valueOf);
        }

        @Override
        public void onIssueAuthenticationNumber(CCVendingMachine machine, int number, @Nullable CCError error) {
            if (error == null) {
                // The number is zero-padded to five digits, e.g. 427 becomes "00427". The fixed
                // locale keeps the digits independent of the device settings.
                String format = String.format(Locale.JAPAN, "%05d", Integer.valueOf(number));
                if (VendingMachineController.getStringCallback(VendingMachineController.this) != null) {
                    VendingMachineController.getStringCallback(VendingMachineController.this).onMessage(format);
                }
                VendingMachineController.this.logEvent("app_sdk-CCVendingMachineCallback-onIssueAuthenticationNumber", "2", VendingMachineController.this.transactionId, false);
                return;
            }
            // On failure the string callback receives an empty string, so listeners get a call
            // either way.
            if (VendingMachineController.getStringCallback(VendingMachineController.this) != null) {
                VendingMachineController.getStringCallback(VendingMachineController.this).onMessage("");
            }
            TracingLogParams tracingLogParams = new TracingLogParams();
            tracingLogParams.setError(error);
            VendingMachineController.this.logError("app_sdk_error-CCVendingMachineCallback-onIssueAuthenticationNumbe", "2", VendingMachineController.this.transactionId, tracingLogParams, false);
            Logger2.warn("確認番号発行失敗。 error=" + error);
        }

        @Override
        public void onSelectProduct(CCVendingMachine machine, CCError error) {
            Logger2.info("onSelectProduct start.");
        }

        @Override
        public int chargeTypeForDeviceInfo(CCVendingMachine machine, CCVMDeviceInfo info, int chargeType) {
            if (VendingMachineController.isChargeDisabled(VendingMachineController.this)) {
                VendingMachineController.this.vmChargeType = 0;
                return 0;
            }
            if (canAutoConnect()) {
                // A null info skips the device check and keeps the stored vmChargeType.
                if (info != null && !VendingMachineController.isDeviceReady(VendingMachineController.this, info)) {
                    VendingMachineController.this.vmChargeType = 0;
                    return VendingMachineController.this.vmChargeType;
                }
                return VendingMachineController.this.vmChargeType;
            }
            VendingMachineController.this.vmChargeType = 0;
            return VendingMachineController.this.vmChargeType;
        }

        // All four conditions must hold together. Any exception while checking them counts as
        // false, which makes chargeTypeForDeviceInfo return 0.
        public final boolean canAutoConnect() {
            boolean z;
            try {
                if (VendingMachineController.isPaused(VendingMachineController.this) && !VendingMachineController.isConnectionAllowed(VendingMachineController.this) && !VendingMachineController.isStarted(VendingMachineController.this) && !VendingMachineController.isChargeBlocked(VendingMachineController.this)) {
                    z = true;
                    return z;
                }
                z = false;
                return z;
            } catch (Exception e) {
                Logger2.error("チャージ対応判定（Wallet残高参照API,自販機チャージ設定取得APIレスポンス結果）(1)でエラーが発生しました。", e);
                return false;
            }
        }

        public final void onPurchaseInfo(BaseActivity activity, BleConnectionEvent.Request request, BleConnectionEvent.Response response) {
            VendingMachineController.setItems(VendingMachineController.this, response.getItems());
            // Manual start is set only when the ticket list is full, an activity was captured and
            // the app is in the foreground. notifyRecovered runs in every case.
            if (VendingMachineController.this.isListFull(VendingMachineController.getTicketList(VendingMachineController.this)) && activity != null && VmApp.isActivityVisible()) {
                VendingMachineController.setManualStart(VendingMachineController.this, true);
            }
            notifyRecovered();
        }

        public final void onCompensationList(List list) {
            VendingMachineController.setTicketList(VendingMachineController.this, list);
            if (VmApp.getInstance().getFastMode().equals("1")) {
                VendingMachineController.setTicketListLoaded(VendingMachineController.this, true);
                VendingMachineController.this.tryPurchaseAfterAuth();
            }
        }

        // This sets the purchase-started flag before notifying the listener, so the listener sees
        // it already set.
        public void notifyRecovered() {
            VendingMachineController.setPurchaseStarted(VendingMachineController.this, true);
            if (VendingMachineController.getStateListener(VendingMachineController.this) != null) {
                VendingMachineController.getStateListener(VendingMachineController.this).onError2();
            }
        }

        public final void fetchChargeStatus() {
            VendingMachineController.setBalanceChecked(VendingMachineController.this, false);
            VendingMachineController.setBalanceUpdated(VendingMachineController.this, false);
            VendingMachineController.setChargeSettingsChecked(VendingMachineController.this, false);
            VendingMachineController.setTicketListLoaded(VendingMachineController.this, false);
            // onSuccess does nothing. Readiness is reported through the completion action, and
            // onFailure reports onAuthError.
            PayAuthorizeClient.INSTANCE.authorize(new PayAuthorizeClient.Listener() {
                @Override
                public void onFailure() {
                    if (VendingMachineController.getStateListener(VendingMachineController.this) != null) {
                        VendingMachineController.getStateListener(VendingMachineController.this).onAuthError();
                    }
                }

                @Override
                public void onSuccess(@NonNull BaseActivity activity, @Nullable PayAuthorizeVO vo) {}
            }, () -> notifyReady());
            ChargeSettingClient.INSTANCE.fetch(() -> notifyCancel());
        }

        public final void notifyReady() {
            if (VendingMachineController.getStateListener(VendingMachineController.this) != null) {
                VendingMachineController.getStateListener(VendingMachineController.this).onReady();
            }
        }

        public final void notifyCancel() {
            if (VendingMachineController.getStateListener(VendingMachineController.this) != null) {
                VendingMachineController.getStateListener(VendingMachineController.this).onCancel();
            }
        }
    };

    /**
     * ButtonState is the only enum here that keeps its numeric code. allValues returns a new array
     * on each call.
     */
    public enum ButtonState {
        UNDEFINED(0),
        BUTTON(1),
        NOT_BUTTON(2);
        
        public final int code;

        ButtonState(int code) {
            this.code = code;
        }

        public static ButtonState[] allValues() {
            return new ButtonState[]{UNDEFINED, BUTTON, NOT_BUTTON};
        }
    }

    public enum ChargeMode {
        NONE(0),
        CHANGE_CHARGE(1),
        SPECIFIED_CHARGE(2);

        /**
         * The code argument is discarded, so constants compare only by identity and ordinal.
         */
        ChargeMode(int code) {}

        public static ChargeMode[] allValues() {
            return new ChargeMode[]{NONE, CHANGE_CHARGE, SPECIFIED_CHARGE};
        }
    }

    public enum OpenState {
        NOT_OPEN(0),
        OPEN_SUCCESS(1),
        OPEN_FAILED(2);

        /**
         * The code argument is discarded here as well.
         */
        OpenState(int code) {}

        public static OpenState[] allValues() {
            return new OpenState[]{NOT_OPEN, OPEN_SUCCESS, OPEN_FAILED};
        }
    }

    public enum MachineType {
        VM,
        CVM,
        UNKNOWN;

        MachineType() {}

        public static MachineType[] allValues() {
            return new MachineType[]{VM, CVM, UNKNOWN};
        }
    }

    public interface ActionCallback {
        void onAction();
    }

    public interface ActionCallback2 {
        void onDone();
    }

    public interface BeaconListener {
        void didChangeButtonAvailable(boolean available);

        void didEnterRegion();

        void didExitRegion();

        void onConnect();

        void onDisConnect();
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public interface PurchaseCallback {
        void onPurchaseInfo(PurchaseInfoVO.PurchaseInfo purchaseInfo, int code);
    }

    public interface ResultCallback {
        void onResult(Boolean result);
    }

    public interface StateListener {
        void onAuthError();

        void onReady();

        void onCancel();

        void onClose();

        void onError2();

        void onAuthorized();
    }
}
