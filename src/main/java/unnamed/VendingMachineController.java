package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.ParcelUuid;
import androidx.annotation.Nullable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacolasdk.CCCard;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCPIOServerResponseReceiver;
import jp.co.galrevik.cocacolasdk.CCVM88hFileManager;
import jp.co.galrevik.cocacolasdk.CCVMCapability;
import jp.co.galrevik.cocacolasdk.CCVMDeviceInfo;
import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import jp.co.galrevik.cocacolasdk.CCVendingMachineAutoConnecter;
import jp.co.galrevik.cocacolasdk.CCVendingMachineManager;
import jp.co.galrevik.sdkwrapper.SDKWrapper;
import jp.co.galrevik.vmapp.api.model.CompensateInfo;
import jp.co.galrevik.vmapp.api.model.charge.VmChargeSettings;
import jp.co.galrevik.vmapp.api.model.general.PurchaseInfoVO;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.MaintenanceInformationActivity;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;

public class VendingMachineController {
    public CCPIOServerResponseReceiver.CCPIOServerResponseReceiverCallback pioCallback;
    public final CCVM88hFileManager.CCVM88hFileManagerCallback fileCallback;

    public interface PurchaseCallback {
        void onPurchaseResult(PurchaseInfoVO.PurchaseInfo purchaseInfo, int status);
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public interface ActionCallback2 {
        void onDone();
    }

    public interface ActionCallback {
        void onAction();
    }

    public enum PaymentType {
        CASH,
        PAY,
        SUBSCRIPTION,
        TICKET,
        PACK_TICKET;

        PaymentType() {}

        /**
         * Each call returns a new array in declaration order, so callers may modify it without
         * affecting other callers.
         */
        public static PaymentType[] allValues() {
            return new PaymentType[]{CASH, PAY, SUBSCRIPTION, TICKET, PACK_TICKET};
        }
    }

    public enum ChargeMode {
        NONE(0),
        CHANGE_CHARGE(1),
        SPECIFIED_CHARGE(2);

        /**
         * The code value is discarded, so a ChargeMode cannot be mapped back to its number. Only
         * ButtonState keeps its code.
         */
        ChargeMode(int codeValue) {}

        public static ChargeMode[] allValues() {
            return new ChargeMode[]{NONE, CHANGE_CHARGE, SPECIFIED_CHARGE};
        }
    }

    public enum OpenState {
        NOT_OPEN(0),
        OPEN_SUCCESS(1),
        OPEN_FAILED(2);

        OpenState(int codeValue) {}

        public static OpenState[] allValues() {
            return new OpenState[]{NOT_OPEN, OPEN_SUCCESS, OPEN_FAILED};
        }
    }

    public interface ResultCallback {
        void onResult(Boolean result);
    }

    public interface StringCallback {
        void onMessage(String message);
    }

    public interface StateListener {
        void onAuthError();

        void onAuthorized();

        void onCancel();

        void onClose();

        void onError2();

        void onReady();
    }

    public interface BeaconListener {
        void didChangeButtonAvailable(boolean available);

        void didEnterRegion();

        void didExitRegion();

        void onConnect();

        void onDisConnect();
    }

    public enum ButtonState {
        UNDEFINED(0),
        BUTTON(1),
        NOT_BUTTON(2);

        public final int code;

        ButtonState(int codeValue) {
            code = codeValue;
        }

        public static ButtonState[] allValues() {
            return new ButtonState[]{UNDEFINED, BUTTON, NOT_BUTTON};
        }
    }
    public static CCVMProduct currentProduct;
    public static long lastActionTime;
    public static SDKWrapper sdkWrapper;
    public static final VendingMachineController INSTANCE = new VendingMachineController();
    public static boolean buttonAvailable = false;
    public static boolean connectRequested = false;
    public static boolean purchaseInProgress = false;
    public static ButtonState buttonState = ButtonState.UNDEFINED;
    public static boolean restartRequired = false;
    public static boolean compensateChecked = false;
    public static List<CompensateInfo> compensateInfos = new ArrayList<>();
    @Nullable
    public CCVMDeviceInfo deviceInfo;
    public boolean connected;
    public boolean connecting;
    public String vmName;
    public long connectTime;
    public CCVendingMachineAutoConnecter autoConnecter;
    public boolean autoConnectEnabled;
    public Handler timeoutHandler;
    public Handler retryHandler;
    public long disconnectTime;
    public VmSession vmSession;
    public CCDTicket selectedTicket;
    public CCVMCapability capability;
    public ChargeHelper chargeHelper;
    @Nullable
    public List<CCDTicket> tickets;
    @Nullable
    public List<PackTicket> packTickets;
    public StateListener stateListener;
    public PurchaseCallback purchaseCallback;
    public BooleanCallback booleanCallback;
    public boolean inPurchase;
    public double longitude;
    @Nullable
    public Date startDate;
    @Nullable
    public Date endDate;
    public Runnable timeoutRunnable;
    public String currentVmId;
    public ResultCallback resultCallback;
    public StringCallback messageCallback;
    public WeakReference<BeaconListener> listenerRef;
    public CCVendingMachine vendingMachine;
    public CCCard card;
    public List<CCVMProduct> products;
    public CCVMInfo vmInfo;
    /**
     * Holds the encoded one-time hardware number from the card callback. It is never null unless
     * set so from outside this class.
     */
    public String oneTimeHardwareNo = "";
    public boolean started = false;
    public boolean scanning = false;
    public boolean connectedOnce = false;
    public boolean charging = false;
    public boolean chargeCompleted = false;
    public boolean purchaseCompleted = false;
    public boolean cancelled = false;
    public boolean timedOut = false;
    public boolean retrying = false;
    public boolean disconnecting = false;
    public CCVendingMachine pendingMachine = null;
    public boolean reconnecting = false;
    public boolean manualConnect = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds it. INSTANCE is built
     * during class initialisation, so the first thread to load this class must have a Looper, or
     * construction throws.
     */
    public final Handler handler = new Handler();
    public ActionCallback2 actionListener = null;
    public ActionCallback cancelCallback = null;
    public boolean registered = false;
    public boolean closing = false;
    public boolean bleError = false;
    public boolean suspended = false;
    public LoadingDialog loadingDialog = null;
    @Nullable
    public PopupDialog popupDialog = null;
    public boolean ticketMode = false;
    public boolean subscriptionMode = false;
    public boolean payMode = false;
    public boolean doorChecking = false;
    public boolean doorOpened = false;
    public CCError lastError = null;
    public boolean errorShown = false;
    public PaymentType paymentType = PaymentType.CASH;
    public boolean productSelected = false;
    public boolean ticketUsed = false;
    public boolean packTicketUsed = false;
    public double latitude = 0.0;
    /**
     * A purchase count starts at 1, not 0.
     */
    public int purchaseCount = 1;
    public int vmChargeType = 0;
    public ChargeMode chargeMode = ChargeMode.NONE;
    public OpenState openState = OpenState.NOT_OPEN;
    public final CCCard.CCCardCallback cardCallback = new CCCard.CCCardCallback() {
        @Override
        public void onUpdateOneTimeHardwareNo(CCCard card, byte[] bs) {
            super.onUpdateOneTimeHardwareNo(card, bs);
            VendingMachineController controller = VendingMachineController.this;
            // The field starts as "", so the first update always takes the encode branch. The else
            // branch runs only after the field has been set to null, and it restores "" so the log
            // call below always gets a non-null value.
            if (controller.oneTimeHardwareNo != null) {
                controller.oneTimeHardwareNo = VendingMachineController.encodeHardwareNo(controller, bs);
            } else {
                controller.checkConnection();
                VendingMachineController.this.oneTimeHardwareNo = "";
            }
            VendingMachineController current = VendingMachineController.this;
            current.logEvent("app_sdk-CCCardCallback-onUpdateOneTimeHardwareNo", "4", current.oneTimeHardwareNo, false);
        }
    };
    public final CCVendingMachineAutoConnecter.CCVendingMachineAutoConnecterCallback autoConnecterCallback = new CCVendingMachineAutoConnecter.CCVendingMachineAutoConnecterCallback() {
        @Override
        public void willConnectVendingMachine(CCVendingMachineAutoConnecter autoConnecter, CCVendingMachine vm) {
            Logger2.info("\u63a5\u7d9a\u51e6\u7406\u3092\u958b\u59cb\u3057\u307e\u3059\u3002");
            // Connecting is skipped only when all three hold: data saver on, no visible activity,
            // and a metered network. Any one of them being false lets the connection proceed.
            if (AppUtils.isDataSaverOn() && !VmApp.isActivityVisible() && AppUtils.isMeteredNetwork()) {
                Logger2.info("\u30c7\u30fc\u30bf\u30bb\u30fc\u30d0\u30fc\uff1aON\u4e14\u3064\u3001\u30d0\u30c3\u30af\u30b0\u30e9\u30f3\u30c9\u4e14\u3064\u3001\u5f93\u91cf\u5236\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u4f7f\u7528\u4e2d\u306e\u70ba\u3001\u63a5\u7d9a\u51e6\u7406\u3092\u30b9\u30ad\u30c3\u30d7\u3057\u307e\u3059\u3002");
                return;
            }
            // While a dialog is pending, the auto-connect request is dropped rather than queued.
            if (VmApp.getInstance().getPendingDialog() != null) {
                return;
            }
            VendingMachineController.connectVendingMachine(VendingMachineController.this, vm);
        }

        @Override
        public void willConnectionRequestVendingMachine(CCVendingMachineAutoConnecter autoConnecter, CCVendingMachine vendingMachine) {
            // Long.parseLong throws NumberFormatException on a null or non-numeric suffix. That
            // would end this callback before the charge settings and the PIO receiver are applied.
            autoConnecter.setUserId(Long.parseLong(VmApp.getInstance().getAppIdSuffix()));
            VmChargeSettings chargeSettings = VmApp.getInstance().getChargeSettings();
            // Charge mode 1 is set only when settings exist, and it stays set even if the check
            // below zeroes the charge type.
            if (chargeSettings != null) {
                VendingMachineController.this.vmChargeType = chargeSettings.getVMChargeType();
                autoConnecter.setChargeType(VendingMachineController.this.vmChargeType);
                autoConnecter.setChargeMode(1);
            }
            // This runs after the settings block, so a disabled charge always overrides the
            // configured charge type with 0.
            if (VendingMachineController.isChargeDisabled(VendingMachineController.this)) {
                autoConnecter.setChargeType(0);
            }
            // pioCallback is read on each connection request, so reassigning it affects the next
            // connection, not the current one.
            CCPIOServerResponseReceiver defaultReceiver = CCPIOServerResponseReceiver.defaultReceiver();
            defaultReceiver.setCallback(VendingMachineController.this.pioCallback);
            vendingMachine.registerPIOReceiver(defaultReceiver);
            VendingMachineController.this.logEvent("app_sdk-CCVendingMachineAutoConnecterCallback-willConnectionRequestVendingMachine", "2", null, false);
        }
    };
    // Reacts to region, discovery and BLE notifications broadcast by the vending machine SDK.
    public final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger2.info("action=" + action);
            switch (action) {
                // A BLE problem ends the purchase flow without touching region state or the
                // listener.
                case "jp.co.galrevik.cocacolasdk.ACTION_DID_OCCUR_UNUSED_BLE":
                    Logger2.info("BLE\u306b\u554f\u984c\u767a\u751f");
                    VendingMachineController.finishPurchaseFlow(VendingMachineController.this);
                    break;
                case "jp.co.galrevik.cocacolasdk.ACTION_DID_EXIT_REGION":
                    Logger2.info("\u81ea\u52d5\u8ca9\u58f2\u6a5f\u30a8\u30ea\u30a2\u304b\u3089\u51fa\u305f");
                    VendingMachineController.setInRegion(VendingMachineController.this, false);
                    // The listener is held weakly. Once it has been collected, region and button
                    // notifications are dropped without error.
                    if (VendingMachineController.getListenerRef(VendingMachineController.this) != null
                            && VendingMachineController.getListenerRef(VendingMachineController.this).get() != null) {
                        ((BeaconListener) VendingMachineController.getListenerRef(VendingMachineController.this).get()).didExitRegion();
                    }
                    break;
                case "jp.co.galrevik.cocacolasdk.ACTION_DID_START_DISCOVER":
                    Logger2.info("\u5236\u5fa1\u570f\u63a2\u7d22\u306e\u958b\u59cb");
                    break;
                case "jp.co.galrevik.cocacolasdk.ACTION_DID_CHANGE_BUTTON_AVAILABLE":
                    {
                        // A broadcast without the extra is treated as unavailable.
                        boolean available = intent.getBooleanExtra("jp.co.galrevik.cocacolasdk.EXTRA_BUTTON_AVAILABLE", false);
                        // The static flag is updated before the listener check, so it reflects the
                        // latest broadcast even when no listener is attached.
                        VendingMachineController.buttonAvailable = available;
                        VendingMachineController.this.logEvent("app_sdk-BroadcastReceiver-ChangeConnectionButtonEnabled", "4", null, false);
                        Logger2.debug("available=" + available);
                        // Only a true value updates location and marks the region as entered. A
                        // false value leaves the region flag unchanged.
                        if (available) {
                            VmApp.getInstance().updateLocation();
                            Logger2.info("\u624b\u52d5\u63a5\u7d9a\u570f\u306eMachineType=>"
                                    + intent.getIntExtra("jp.co.galrevik.cocacolasdk.EXTRA_VENDINGMACHINE_TYPE", 255));
                            VendingMachineController.setInRegion(VendingMachineController.this, true);
                        }
                        if (VendingMachineController.getListenerRef(VendingMachineController.this) != null
                                && VendingMachineController.getListenerRef(VendingMachineController.this).get() != null) {
                            Activity act = VmApp.activityTracker.getCurrentActivity();
                            // While the splash screen is on top, the change is deferred and the
                            // listener is not told. The break leaves the switch.
                            if (act != null && act instanceof SplashActivity) {
                                VendingMachineController.deferToSplash(VendingMachineController.this, true);
                                break;
                            }
                            ((BeaconListener) VendingMachineController.getListenerRef(VendingMachineController.this).get()).didChangeButtonAvailable(available);
                        }
                        break;
                    }
                case "jp.co.galrevik.cocacolasdk.ACTION_DID_OCCUR_ERROR_GEOFENCE":
                    Logger2.info("\u901a\u77e5\u570f\u63a2\u7d22\u3067\u7570\u5e38\u304c\u767a\u751f");
                    break;
                case "jp.co.galrevik.cocacolasdk.ACTION_DID_CHANGE_NEAREST_DISCOVER_VM":
                    {
                        Logger2.info("\u6700\u3082\u8fd1\u3044\u81ea\u52d5\u8ca9\u58f2\u6a5f\u306e\u5909\u66f4\u3002 identifier="
                                + (ParcelUuid) intent.getParcelableExtra("jp.co.galrevik.cocacolasdk.EXTRA_VENDING_MACHINE"));
                        CCVendingMachine nearestVM = CCVendingMachineManager.sharedVMManager(VmApp.getAppContext())
                                .getNearestDiscoverVM();
                        VendingMachineController.this.logEvent("app_sdk-BroadcastReceiver-DidChangeNearestDiscoverVMNotification", "4", null, false);
                        // A null nearest machine fires the cancel callback. The purchase flow is
                        // finished in both cases.
                        if (nearestVM != null) {
                            Logger2.info("\u81ea\u52d5\u8ca9\u58f2\u6a5f\u5236\u5fa1\u570f\u5185");
                        } else {
                            Logger2.info("\u81ea\u52d5\u8ca9\u58f2\u6a5f\u5236\u5fa1\u570f\u5916");
                            ActionCallback callback = VendingMachineController.this.cancelCallback;
                            if (callback != null) {
                                callback.onAction();
                            }
                        }
                        VendingMachineController.finishPurchaseFlow(VendingMachineController.this);
                        break;
                    }
                case "jp.co.galrevik.cocacolasdk.ACTION_DID_ENTER_REGION":
                    Logger2.info("\u81ea\u52d5\u8ca9\u58f2\u6a5f\u30a8\u30ea\u30a2\u5185\u306b\u5165\u3063\u305f");
                    VendingMachineController.setInRegion(VendingMachineController.this, true);
                    Logger2.info("\u5236\u5fa1\u570f\u6848\u5185\u6642\u306eMachineType=>"
                            + intent.getIntExtra("jp.co.galrevik.cocacolasdk.EXTRA_VENDINGMACHINE_TYPE", 255));
                    // A visible app gets the listener call and a popup. Otherwise a local
                    // notification is posted and the listener is not called.
                    if (VmApp.isActivityVisible()) {
                        if (VendingMachineController.getListenerRef(VendingMachineController.this) != null
                                && VendingMachineController.getListenerRef(VendingMachineController.this).get() != null) {
                            ((BeaconListener) VendingMachineController.getListenerRef(VendingMachineController.this).get()).didEnterRegion();
                        }
                        Activity top = VmApp.activityTracker.getCurrentActivity();
                        // With the notice setting off, or no current activity, entering the region
                        // shows nothing.
                        if (VmApp.getInstance().isVmNoticeOn() && top != null) {
                            // Splash and maintenance screens are checked before BaseActivity, so
                            // neither ever reaches the popup call.
                            if (top instanceof SplashActivity) {
                                VendingMachineController.deferToSplash(VendingMachineController.this, true);
                                break;
                            }
                            if (top instanceof MaintenanceInformationActivity) {
                                Logger2.debug("\u30e1\u30f3\u30c6\u30ca\u30f3\u30b9\u4e2d\u306e\u305f\u3081\u3001\u81ea\u8ca9\u6a5f\u63a5\u7d9a\u6848\u5185\u306f\u8868\u793a\u3057\u306a\u3044\u3002");
                                break;
                            }
                            if (top instanceof BaseActivity) {
                                ((BaseActivity) top).showVendingClosingPopup();
                            }
                        }
                        break;
                    }
                    // In the background, post a local notification chosen by the machine type.
                    if (intent.getIntExtra("jp.co.galrevik.cocacolasdk.EXTRA_VENDINGMACHINE_TYPE", 255) == 0) {
                        LocalNotificationSender.showLocalNotification(2001);
                        break;
                    }
                    if (intent.getIntExtra("jp.co.galrevik.cocacolasdk.EXTRA_VENDINGMACHINE_TYPE", 255) == 1) {
                        LocalNotificationSender.showLocalNotification(2008);
                        break;
                    }
                    LocalNotificationSender.showLocalNotification(2009);
                    break;
                case "jp.co.galrevik.cocacolasdk.ACTION_DID_START_GEOFENCE":
                    Logger2.info("\u901a\u77e5\u570f\u63a2\u7d22\u306e\u958b\u59cb");
                    break;
                default:
                    break;
            }
        }
    };
}
