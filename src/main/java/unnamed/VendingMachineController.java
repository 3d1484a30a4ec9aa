package unnamed;

import com.google.gson.Gson;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.zaltador.cokeon.R;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import jp.co.galrevik.cocacoladigitalticket.CCCardDTicketReaderEmulationHelper;
import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacoladigitalticket.CCDTicketCardEmulationCompletionReceiver;
import jp.co.galrevik.cocacoladigitalticket.CCVendingMachineDTicketHelper;
import jp.co.galrevik.cocacolamessaging.CCNotificationCenter;
import jp.co.galrevik.cocacolareceipt.CCReceiptCardEmulationCompletionReceiver;
import jp.co.galrevik.cocacolasdk.CCCard;
import jp.co.galrevik.cocacolasdk.CCDefaultCardEmulationReceiver;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCException;
import jp.co.galrevik.cocacolasdk.CCModelDependentInfo;
import jp.co.galrevik.cocacolasdk.CCPIOServerResponseReceiver;
import jp.co.galrevik.cocacolasdk.CCSDK;
import jp.co.galrevik.cocacolasdk.CCVM88hFileManager;
import jp.co.galrevik.cocacolasdk.CCVMCapability;
import jp.co.galrevik.cocacolasdk.CCVMDeviceInfo;
import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVMSelectionStatus;
import jp.co.galrevik.cocacolasdk.CCVMServerResponse;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import jp.co.galrevik.cocacolasdk.CCVendingMachineAutoConnecter;
import jp.co.galrevik.cocacolasdk.CCVendingMachineManager;
import jp.co.galrevik.sdkwrapper.SDKWrapper;
import jp.co.galrevik.vmapp.api.model.CompensateInfo;
import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;
import jp.co.galrevik.vmapp.api.model.VmVOFactory;
import jp.co.galrevik.vmapp.api.model.charge.VmChargeResult;
import jp.co.galrevik.vmapp.api.model.charge.VmChargeSettings;
import jp.co.galrevik.vmapp.api.model.general.PurchaseInfoVO;
import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO;
import jp.co.galrevik.vmapp.api.model.purchase.TransactionError;
import jp.co.galrevik.vmapp.api.model.wallet.BalanceInquiryInfo;
import jp.co.galrevik.vmapp.common.AnalyticsManager;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.notification.ChargeNotificationReceiver;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.cash.CashChargedActivity;
import jp.co.galrevik.vmapp.ui.cokecard.CokeCardActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductExchangedActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductListActivity;
import jp.co.galrevik.vmapp.ui.cokecard.stamp.GetStampActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;
import jp.co.galrevik.vmapp.ui.common.MaintenanceInformationActivity;
import jp.co.galrevik.vmapp.ui.cvmproduct.CvmProductExchangedActivity;
import jp.co.galrevik.vmapp.ui.cvmproduct.CvmProductListActivity;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;
import jp.co.galrevik.vmapp.ui.support.VmParams;
import jp.co.galrevik.vmapp.ui.vending.PurchaseDelayActivity;
import jp.co.galrevik.vmapp.ui.vending.VendingConnectedActivity;
import jp.co.galrevik.vmapp.ui.vm.VendingMachineActivity;
import org.json.JSONException;

/**
 * 自販機との接続および購買処理を扱うクラスです。
 *
 * Central holder for vending machine connection, purchase and charge state. Most fields are public
 * and are changed from outside this class, so the methods here cannot assume a field still holds
 * the value they last wrote.
 */
public class VendingMachineController {
    // ==============================================================================================
    // インスタンス
    // ==============================================================================================

    /**
     * Static fields are shared by every controller instance and persist for the life of the
     * process. These static fields are shared by every instance and are written from SDK callbacks.
     */
    public static CCVMProduct selectedProduct;
    /**
     * Product code that `applyCcjcProductCode` looks up for `selectedProduct` in the important
     * news list by bottler product code. `initSdkWrapper` resets it to 0, and
     * `validateProductPurchase2` passes it to the SDK's validate callback when the purchase is
     * allowed.
     */
    public static long ccjcProductCode;
    /**
     * Shared wrapper around `connectedMachine`, created only by `initSdkWrapper`. It is nulled by
     * `readProducts` when `releaseSdkWrapper` is true and by `resetAfterDisconnect`.
     * `startPurchase`, `stopPurchase` and `purchaseViaSdk` all return without doing anything while
     * it is null.
     */
    public static SDKWrapper sdkWrapper;
    /**
     * Created eagerly during class initialisation; `getInstance` returns it. Code such as
     * `checkProductPrices` and `applyCcjcProductCode` reaches state through it rather than through
     * `this`, so in practice there is one controller.
     */
    public static final VendingMachineController instance = new VendingMachineController();
    /**
     * Written from the button-available broadcast and read back by `isButtonAvailable2`.
     * `isButtonAvailable` asks the SDK manager instead, so the two can disagree until the next
     * broadcast arrives.
     */
    public static boolean buttonAvailable = false;
    /**
     * True from the moment `connectVm` hands a machine to the manager until `onConnect` runs. A
     * failed connection does not reset it in the code shown.
     */
    public static boolean backgroundConnecting = false;
    /**
     * Set by the error branches of `onEndProcedure` and cleared by `initSdkWrapper`. While it is
     * true, a failed product selection does not dismiss the purchase dialog, because the error
     * branch has already replaced it with an error dialog.
     */
    public static boolean discovering = false;
    /**
     * Records how the current product was chosen. `validateProductPurchase` sets BUTTON for a
     * press on the machine, unless NOT_BUTTON is already set. `purchaseViaSdk` sets NOT_BUTTON for
     * an in-app choice. `onReadInfo` and `startProductExchangedScreen` put it back to UNDEFINED.
     */
    public static ButtonState buttonState = ButtonState.UNDEFINED;
    /**
     * Set when a receipt emulation or a charge completion arrives, or when a failed ticket
     * emulation turns out to be settled. It is cleared only by `initSdkWrapper`.
     */
    public static boolean cardEmulationDone = false;
    /**
     * Static, although `setPurchaseFlowActive` writes it through an instance reference.
     * `startPurchase` sets it to true. While it is true, `extendConnectionTime` leaves extension
     * to the SDK and `handleCashPurchase` skips the result screen.
     */
    public static boolean isPurchaseFlowActive = false;
    /**
     * Gets one entry per selection-status event from the machine and is cleared on each
     * `onConnect`. `sendCompensateStamp` uses only its last entry as the purchased product.
     */
    public static List<CompensateInfo> compensateList = new ArrayList<>();
    /**
     * Only ever written false in the code shown, by `onMachineDisconnected`. Connection checks go
     * through `isVmConnected`, which tests `vendingMachine` instead.
     */
    public static boolean vmConnected = false;
    /**
     * When true, a disconnect stops the auto-connecter, restarts the manager scan in the app's
     * current foreground mode and closes the connected screen.
     */
    public static boolean restartManagerOnDisconnect = false;
    // 接続時間延長処理の間隔
    private static final long DELAYED_CHECK_MS = 30000L;
    @Nullable
    public CCVMDeviceInfo deviceInfo;
    /**
     * Written by `setConnected`, `accessSetConnected` and `clearForceDisconnect`. Connection
     * checks in this class use `vendingMachine` instead.
     */
    public boolean connected;
    public boolean initialized;
    public String hardwareNo;
    /**
     * Despite its name, `setElapsedMark` writes the wall-clock time at which products were
     * delivered. `getStartTime` reads it back to measure how long a CVM cash purchase took.
     */
    public long connectStartTime;
    /**
     * Created in `setup` before `setupDone` becomes true, so methods that first check `setupDone`
     * can use it. `startAutoConnect` pushes `chargeLevel` and `vmChargeType` into it before each
     * start.
     */
    public CCVendingMachineAutoConnecter autoConnecter;
    public boolean ready;
    public boolean keepCurrentScreen;
    public boolean autoConnectEnabled;
    /**
     * Replaced on every ticket or product purchase start. The pending timeout on the old handler
     * is removed first, so only one product-exchange timeout is queued at a time.
     */
    public Handler purchaseTimeoutHandler;
    /**
     * Bound to the main looper, so the forced disconnect runs on the UI thread whatever thread
     * started the timer.
     */
    public Handler forceDisconnectHandler;
    /**
     * Time in milliseconds at which the forced-disconnect timer was armed. It is 0 before any
     * timer and -1 after a cancel. `isTimerEnabled`, `isPurchaseTimedOut` and `getRemainingTime`
     * treat any value of 0 or below as no timer.
     */
    public long disconnectTimerStartedAt;
    /** 現在選択している商品 */
    public ProductInfo dialogManager;
    /** 現在選択しているチケット */
    public CCDTicket ticket;
    /**
     * Set from `onAuthorize`. `isConnectionEstablished` requires it, and the fast-mode check in
     * `isPushVmButtonPurchase` reads its charge flag.
     */
    public CCVMCapability capability;
    /**
     * Replaced in `setup`. `logEvent`, `logError` and `sendTraceLog` create it on first use if it
     * is still null, so events are queued even before `setup`.
     */
    public AnalyticsLogger eventLogger;
    @Nullable
    public List<CCDTicket> tickets;
    @Nullable
    public List<TicketInfo> cokeCardProducts;
    /**
     * SDKの認証状態通知用のコールバック
     */
    public StateListener connectionListener;
    /** 商品購入用のコールバック */
    public PurchaseCallback purchaseCallback;
    /**
     * Receives the outcome of a receipt emulation that was delayed or not paid in cash, and of a
     * failed one after the transaction error is checked. `onMachineDisconnected` clears it.
     */
    public BooleanCallback boolCallback;
    public boolean purchaseStarted;
    public boolean productsLoaded;
    /**
     * `logConnectionTime` copies `balance` into it when it is exactly 0, then reports both values
     * with the connection event.
     */
    public double chargeAmount;
    @Nullable
    public Date connectedAt;
    @Nullable
    public Date disconnectedAt;
    /**
     * Holds the lambda that runs `scheduleConnectionExtension`. Keeping the instance is what lets
     * `cancelAuthTimeout` remove it from the handler.
     */
    public Runnable pendingTask;
    /**
     * Reported as the label of the purchase event when the payment type is PAY.
     */
    public String lastTag;
    public ResultCallback resultCallback;
    public StringCallback stringCallback;
    /**
     * Held weakly so the controller does not keep a finished screen alive. Every use checks both
     * the reference and `get()` for null.
     */
    public WeakReference<BeaconListener> listenerRef;
    /**
     * The machine of the current connection. It is set on connect and on authorize, and nulled on
     * connect failure and disconnect. `isConnected2`, and through it `isVmConnected` and
     * `isConnected`, only test it for null.
     */
    public CCVendingMachine vendingMachine;
    /**
     * Created in `setup` from the hardware number's bytes. Every connection request passes it to
     * the SDK.
     */
    public CCCard card;
    /** 利用可能商品情報 */
    public List<CCVMProduct> products;
    /** 自販機情報 */
    public CCVMInfo vmInfo;
    /**
     * 注文番号. Holds the encoded one-time hardware number from the card callback. Starts as an
     * empty string rather than null, so logging calls always receive a non-null id until one is
     * assigned; it is reset to "" on disconnect.
     */
    public String transactionId = "";
    public boolean connecting = false;
    /**
     * Written from the balance inquiry: true when the wallet total is at or below the
     * change-charge threshold. `isPaused` reads it for `canAutoConnect`.
     */
    public boolean isDoorOpen = false;
    /**
     * Set when the balance inquiry reports failure (`setChargeInProgress`). `isConnectionAllowed`
     * reads it, and a true value stops `canAutoConnect`.
     */
    public boolean disconnecting = false;
    public boolean deviceReady = false;
    /**
     * True after a successful `onAuthorize` and false again on disconnect; `isReady3` reports it.
     */
    public boolean chargeFlag = false;
    /**
     * Set when the charge settings request fails with 400/500 or charge maintenance.
     * `isChargeBlocked` reads it, and a true value stops `canAutoConnect`.
     */
    public boolean isCharged = false;
    public boolean isAuthorized = false;
    public boolean isCompleteRead = false;
    public boolean buttonEnabled = false;
    public boolean active = false;
    /**
     * Set near the end of `setup` after the card, the auto-connecter and the receivers exist.
     * `startAutoConnect`, `stopAutoConnect2` and `resumeVmSearch` do nothing while it is false.
     */
    public boolean setupDone = false;
    public boolean chargeStarted = false;
    public boolean cardEmulating = false;
    /**
     * `isDialogShowing` returns this flag. While it is true, `onReadInfo` does not read the
     * product list.
     */
    public boolean purchasing = false;
    /**
     * Set true when the balance inquiry fails with 400/500 or wallet/charge maintenance, and
     * cleared on connect. `isStarted` reads it, and a true value stops `canAutoConnect`.
     */
    public boolean starting = false;
    public boolean productSelected = false;
    /**
     * The five isComplete* flags are the readiness steps that `isPushVmButtonPurchase` waits for.
     * `fetchChargeStatus` and `clearVendingState` reset them for each connection.
     */
    public boolean isCompleteCommand28 = false;
    public boolean isCompletePassAuthorize = false;
    public boolean isCompletePayAuthorize = false;
    public boolean isCompleteMultiPaymentSettings = false;
    /**
     * Set by `setupMachine` once the machine info is read, and nulled by `resetAfterDisconnect`.
     * `readProducts`, `initSdkWrapper` and ticket purchases use this machine rather than
     * `vendingMachine`.
     */
    public CCVendingMachine connectedMachine = null;
    public boolean isCompleteCommand39 = false;
    /**
     * Set by `setFirmwareBlocked` after a device with hardware 200 / BT 310 is found.
     * `isChargeDisabled` reads it, and while it is true each connection requests charge type 0.
     */
    public boolean cancelled = false;
    public boolean isCompensated = false;
    public boolean reconnecting = false;
    /**
     * `setManualStart` writes it when the ticket list reaches 90 entries; `isPaymentCompleted`
     * returns it.
     */
    public boolean chargeDone = false;
    public boolean chargeRequired;
    public boolean noPromotion;
    public String selectedProductCode;
    /**
     * Set after device info from the capability and firmware check; `isReady2` returns it.
     */
    public boolean charging = false;
    public boolean ticketMode = false;
    /** Pay の購入セッション ID（決済開始時に設定される）。 */
    public String sessionId;
    /**
     * A no-argument Handler binds to the Looper of the creating thread. Creating the controller on
     * a thread without a Looper throws; instance is built during class initialisation, so
     * the first thread to load this class must have a Looper.
     */
    public final Handler handler = new Handler();
    /**
     * Called when the nearest-machine broadcast reports no machine nearby. A disconnect clears it.
     */
    public ActionCallback cancelCallback = null;
    /**
     * Called at the start of `onConnect`. A disconnect clears it.
     */
    public ActionCallback2 actionListener = null;
    /**
     * Despite its name, this holds whether the device is inside the machine region. Region
     * broadcasts and `checkInRegion` write it.
     */
    public boolean cardEmulationActive = false;
    /**
     * While true, a foreground disconnect does not open the disconnect-complete screen.
     */
    public boolean bleEnabled = false;
    /**
     * Set when a CVM exchange screen opens, cleared when a connection starts; `isPaymentPending`
     * returns it.
     */
    public boolean autoConnectActive = false;
    @Nullable
    public ErrorInfo cardEmulationState = null;
    /** 表示中のダイアログ */
    public BaseDialogFragment3 chargeController = null;
    @Nullable
    public ErrorDialogFragment errorDialog = null;
    public boolean dialogShowing = false;
    public boolean inProgress = false;
    public boolean exchangeInProgress = false;
    public boolean authorized = false;
    public boolean charged = false;
    /**
     * True for a manual connection and false for an auto-connection. `isManualStart` reads it to
     * label the connection event "manual" or "auto".
     */
    public boolean isRetrying = false;
    public CCError lastError = null;
    /**
     * Set when a region or button broadcast arrives while the splash screen is on top, and by
     * `setLocked`.
     */
    public boolean isBleProblem = false;
    /**
     * 決済手段. Cash is the default, and while it holds, d-ticket emulation completions are
     * ignored.
     */
    public PaymentType paymentType = PaymentType.CASH;
    public boolean isCCIDTouch = false;
    /** プログレスバー表示不可 */
    public boolean progressBarHidden = false;
    public boolean purchaseCompleted = false;
    public boolean chargeCompleted = false;
    public double balance = 0.0;
    /**
     * Passed as the charge mode argument to every connection request and to the auto-connecter.
     * Loading the charge settings forces it back to 1.
     */
    public int chargeLevel = 1;
    /**
     * Charge type requested on connection. It comes from the charge settings, and is forced to 0
     * when charging is disabled or not allowed for the device.
     */
    public int vmChargeType = 0;
    /**
     * `onChargeMode` sets SPECIFIED_CHARGE. PIO type 2 sets CHANGE_CHARGE unless SPECIFIED_CHARGE
     * is already set. A disconnect returns it to NONE.
     */
    public ChargeMode chargeMode = ChargeMode.NONE;
    /**
     * Updated by the PIO account-open (type 1) and close (type 3) results, and reset on
     * disconnect.
     */
    public OpenState openState = OpenState.NOT_OPEN;
    public final Runnable purchaseTimeoutTask;
    public final Runnable forceDisconnectTask;
    public final CCVendingMachineDTicketHelper.CCDTicketBLEP2PClientCallback bleCallback;
    public final CCDTicketCardEmulationCompletionReceiver.CCDTicketCardEmulationCompletionReceiverCallback dTicketCardCallback;
    /**
     * Not final, unlike the other callbacks. It is registered with the PIO receiver both in the
     * connection request and again after authorization.
     */
    public CCPIOServerResponseReceiver.CCPIOServerResponseReceiverCallback pioCallback;
    public final CCVM88hFileManager.CCVM88hFileManagerCallback fileCallback;

    // ==============================================================================================
    // 内部列挙・クラス定義
    // ==============================================================================================

    public interface PurchaseCallback {
        /**
         * 購入コールバック
         * @param purchaseInfo 購入情報
         * @param resultCode 結果コード
         */
        void onPurchaseResult(PurchaseInfoVO.PurchaseInfo purchaseInfo, int resultCode);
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

    /**
     * 決済手段
     */
    public enum PaymentType {
        /** 現金 */
        CASH,
        /** PAY */
        PAY,
        /** 定期購入 */
        SUBSCRIPTION,
        /** チケット */
        TICKET,
        /** パックチケット */
        PACK_TICKET;

        /**
         * Values hold no data; only the constant identity matters.
         */
        PaymentType() {}

        /**
         * Builds a new array on each call, so callers may change the result without affecting the
         * enum.
         */
        public static PaymentType[] allValues() {
            return new PaymentType[]{CASH, PAY, SUBSCRIPTION, TICKET, PACK_TICKET};
        }
    }

    /*
    チャージの状態を表す列挙
     */
    public enum ChargeMode {
        NONE(0),
        CHANGE_CHARGE(1),
        SPECIFIED_CHARGE(2);

        /**
         * The code value is discarded, so a ChargeMode carries no number; comparisons use the
         * constants themselves.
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

        /**
         * As with ChargeMode, the code is not stored.
         */
        OpenState(int codeValue) {}

        public static OpenState[] allValues() {
            return new OpenState[]{NOT_OPEN, OPEN_SUCCESS, OPEN_FAILED};
        }
    }

    /** 自販機の種類 */
    public enum MachineType {
        /** VM */
        VM,
        /** CVM */
        CVM,
        /** UNKNOWN */
        UNKNOWN;

        MachineType() {}

        public static MachineType[] allValues() {
            return new MachineType[]{VM, CVM, UNKNOWN};
        }
    }

    /** 真偽値を受け取るコールバック */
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

    /**
     * ボタンの状態を表す列挙. ButtonState is the only enum here that keeps its numeric code.
     * allValues returns a new array on each call.
     */
    public enum ButtonState {
        /** 未定義 */
        UNDEFINED(0),
        /** ボタン経由 */
        BUTTON(1),
        /** ボタン経由ではない */
        NOT_BUTTON(2);

        public final int code;

        ButtonState(int codeValue) {
            code = codeValue;
        }

        public static ButtonState[] allValues() {
            return new ButtonState[]{UNDEFINED, BUTTON, NOT_BUTTON};
        }
    }

    /**
     * Every change of the card's one-time hardware number lands here. It becomes the id attached
     * to each log event as `transactionId`.
     */
    public final CCCard.CCCardCallback cardCallback = new CCCard.CCCardCallback() {
        @Override
        public void onUpdateOneTimeHardwareNo(CCCard card, byte[] bs) {
            super.onUpdateOneTimeHardwareNo(card, bs);
            VendingMachineController controller = VendingMachineController.this;
            // `transactionId` starts as "" and is reset to "", so the encoding branch is the one
            // taken. For example, bytes 01 02 03 become "AQID", and empty or null bytes become "".
            if (controller.transactionId != null) {
                controller.transactionId = VendingMachineController.encodeHardwareNo(controller, bs);
            } else {
                // If the id were ever null, the machine would be disconnected and the id reset to
                // "" so that later logging gets a non-null value.
                controller.checkReadiness();
                VendingMachineController.this.transactionId = "";
            }
            VendingMachineController current = VendingMachineController.this;
            current.logEvent("app_sdk-CCCardCallback-onUpdateOneTimeHardwareNo", "4", current.transactionId, false);
        }
    };
    /**
     * The auto-connecter asks before connecting and before sending the connection request; the
     * answers decide whether to connect and with which charge settings.
     */
    public final CCVendingMachineAutoConnecter.CCVendingMachineAutoConnecterCallback autoConnecterCallback = new CCVendingMachineAutoConnecter.CCVendingMachineAutoConnecterCallback() {
        @Override
        public void willConnectVendingMachine(CCVendingMachineAutoConnecter autoConnecter, CCVendingMachine vm) {
            Logger2.info("\u63a5\u7d9a\u51e6\u7406\u3092\u958b\u59cb\u3057\u307e\u3059\u3002");
            // All three must hold to skip: data saver on, app in the background and a metered
            // network. A foreground app always connects.
            if (AppUtils.isDataSaverOn() && !VmApp.isActivityVisible() && AppUtils.isMeteredNetwork()) {
                Logger2.info("\u30c7\u30fc\u30bf\u30bb\u30fc\u30d0\u30fc\uff1aON\u4e14\u3064\u3001\u30d0\u30c3\u30af\u30b0\u30e9\u30f3\u30c9\u4e14\u3064\u3001\u5f93\u91cf\u5236\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u4f7f\u7528\u4e2d\u306e\u70ba\u3001\u63a5\u7d9a\u51e6\u7406\u3092\u30b9\u30ad\u30c3\u30d7\u3057\u307e\u3059\u3002");
                return;
            }
            // A pending dialog blocks automatic connection entirely.
            if (VmApp.getInstance().getPendingDialog() != null) {
                return;
            }
            VendingMachineController.connectVendingMachine(VendingMachineController.this, vm);
        }

        @Override
        public void willConnectionRequestVendingMachine(CCVendingMachineAutoConnecter autoConnecter, CCVendingMachine vendingMachine) {
            // The user id is the app id suffix parsed as a long; a non-numeric suffix throws
            // NumberFormatException out of this callback.
            autoConnecter.setUserId(Long.parseLong(VmApp.getInstance().getAppIdSuffix()));
            VmChargeSettings chargeSettings = VmApp.getInstance().getChargeSettings();
            // Charge type comes from the saved settings and the charge mode is fixed to 1. Without
            // settings, the values from `setup` stay.
            if (chargeSettings != null) {
                VendingMachineController.this.vmChargeType = chargeSettings.getVMChargeType();
                autoConnecter.setChargeType(VendingMachineController.this.vmChargeType);
                autoConnecter.setChargeMode(1);
            }
            // Runs after the settings step so that a disabled charge always wins, giving charge
            // type 0 even when the settings allow charging.
            if (VendingMachineController.isChargeDisabled(VendingMachineController.this)) {
                autoConnecter.setChargeType(0);
            }
            // The PIO receiver is attached before the connection request, so PIO results during
            // connection reach `pioCallback`.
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
                case "jp.co.galrevik.cocacolasdk.ACTION_DID_OCCUR_UNUSED_BLE":
                    Logger2.info("BLE\u306b\u554f\u984c\u767a\u751f");
                    // Any BLE problem ends the purchase in progress: timer, dialog, selection and
                    // payment type are reset.
                    VendingMachineController.finishPurchaseFlow(VendingMachineController.this);
                    break;
                case "jp.co.galrevik.cocacolasdk.ACTION_DID_EXIT_REGION":
                    Logger2.info("\u81ea\u52d5\u8ca9\u58f2\u6a5f\u30a8\u30ea\u30a2\u304b\u3089\u51fa\u305f");
                    // Marks the device as outside the region, through the field
                    // `cardEmulationActive`.
                    VendingMachineController.setInRegion(VendingMachineController.this, false);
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
                        // A missing extra counts as not available.
                        boolean available = intent.getBooleanExtra("jp.co.galrevik.cocacolasdk.EXTRA_BUTTON_AVAILABLE", false);
                        VendingMachineController.buttonAvailable = available;
                        VendingMachineController.this.logEvent("app_sdk-BroadcastReceiver-ChangeConnectionButtonEnabled", "4", null, false);
                        Logger2.debug("available=" + available);
                        if (available) {
                            // Location is refreshed and the region flag set only when the button
                            // becomes available; losing it leaves the region flag alone.
                            VmApp.getInstance().updateLocation();
                            Logger2.info("\u624b\u52d5\u63a5\u7d9a\u570f\u306eMachineType=>"
                                    + intent.getIntExtra("jp.co.galrevik.cocacolasdk.EXTRA_VENDINGMACHINE_TYPE", 255));
                            VendingMachineController.setInRegion(VendingMachineController.this, true);
                        }
                        if (VendingMachineController.getListenerRef(VendingMachineController.this) != null
                                && VendingMachineController.getListenerRef(VendingMachineController.this).get() != null) {
                            Activity act = VmApp.activityTracker.getCurrentActivity();
                            // With the splash screen on top, the listener is not told;
                            // `isBleProblem` is set instead and the broadcast ends there.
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
                        // The parcel extra is only logged; the nearest machine is asked of the
                        // manager, and only null or non-null matters.
                        CCVendingMachine nearestVM = CCVendingMachineManager.sharedVMManager(VmApp.getAppContext())
                                .getNearestDiscoverVM();
                        VendingMachineController.this.logEvent("app_sdk-BroadcastReceiver-DidChangeNearestDiscoverVMNotification", "4", null, false);
                        if (nearestVM != null) {
                            Logger2.info("\u81ea\u52d5\u8ca9\u58f2\u6a5f\u5236\u5fa1\u570f\u5185");
                        } else {
                            Logger2.info("\u81ea\u52d5\u8ca9\u58f2\u6a5f\u5236\u5fa1\u570f\u5916");
                            // No machine nearby: the cancel callback, if any, is run so the
                            // waiting screen can react.
                            ActionCallback callback = VendingMachineController.this.cancelCallback;
                            if (callback != null) {
                                callback.onAction();
                            }
                        }
                        // In both cases the current purchase transaction is ended.
                        VendingMachineController.finishPurchaseFlow(VendingMachineController.this);
                        break;
                    }
                case "jp.co.galrevik.cocacolasdk.ACTION_DID_ENTER_REGION":
                    Logger2.info("\u81ea\u52d5\u8ca9\u58f2\u6a5f\u30a8\u30ea\u30a2\u5185\u306b\u5165\u3063\u305f");
                    VendingMachineController.setInRegion(VendingMachineController.this, true);
                    Logger2.info("\u5236\u5fa1\u570f\u6848\u5185\u6642\u306eMachineType=>"
                            + intent.getIntExtra("jp.co.galrevik.cocacolasdk.EXTRA_VENDINGMACHINE_TYPE", 255));
                    // In the foreground the listener and the current screen react. In the
                    // background a local notification is posted instead.
                    if (VmApp.isActivityVisible()) {
                        if (VendingMachineController.getListenerRef(VendingMachineController.this) != null
                                && VendingMachineController.getListenerRef(VendingMachineController.this).get() != null) {
                            ((BeaconListener) VendingMachineController.getListenerRef(VendingMachineController.this).get()).didEnterRegion();
                        }
                        Activity top = VmApp.activityTracker.getCurrentActivity();
                        // The closing popup appears only with the machine notice setting on, and
                        // never over the splash or maintenance screens.
                        if (VmApp.getInstance().isVmNoticeOn() && top != null) {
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

    public final CCVendingMachine.CCVendingMachineCallback machineCallback = new CCVendingMachine.CCVendingMachineCallback() {
        @Override
        public void onLightUpButtons(CCVendingMachine machine, CCError error) {
            Logger2.info("onLightUpButtons start.");
            // Only logging: a failure to light the buttons does not change any state.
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
            // Null info still logs the start line, just without the codes.
            if (info == null) {
                format = "";
            } else {
                format = " machineCode=" + info.getMachineCode() + ", locationCode=" + info.getLocationCode() + ", bottlerCode=" + info.getBottlerCode() + ", areaCode=" + info.getAreaCode();
            }
            sb.append(format);
            Logger2.info(sb.toString());
            // A failed read ends the connection via `checkReadiness`, which requests a disconnect.
            if (error != null) {
                Logger2.warn("自販機情報の取得に失敗。 CCError=" + error);
                VendingMachineController.this.checkReadiness();
                VendingMachineController.this.logError("app_sdk_error-CCVendingMachine-onReadInfo", "4", VendingMachineController.this.transactionId, new TracingLogParams(error), false);
            } else {
                VendingMachineController.this.logEvent("app_sdk-CCVendingMachine-onReadInfo", "4", VendingMachineController.this.transactionId, false);
                // Stored before any type check below, because `getStrictVmType` and `getVmType`
                // read `vmInfo`.
                VendingMachineController.setVmInfo(VendingMachineController.this, info);
                // Connected in the background: the notification is picked by machine type, where
                // VM gives 2003, CVM gives 2010 and unknown gives 2011.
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
                // On a CVM the progress bar is allowed again, because `onConnect` had hidden it.
                if (VendingMachineController.this.getStrictVmType() == MachineType.CVM) {
                    VendingMachineController.this.setProgressBarHidden(false);
                    Logger2.info("[CVM]canShowProgressTimerをfalseに設定");
                }
                logConnectionTime();
                VendingMachineController.this.dismissConnectingDialog();
                // `isDialogShowing` returns `purchasing`. A purchase already in progress means the
                // product list is not read again.
                if (VendingMachineController.isDialogShowing(VendingMachineController.this)) {
                    Logger2.info("購買証明があるので、商品一覧の取得は行わない。");
                    return;
                }
                // `connectedMachine` is set only here, and every later product read or wrapper
                // creation uses it.
                VendingMachineController.setupMachine(VendingMachineController.this, machine);
                VendingMachineController.setButtonState(ButtonState.UNDEFINED);
                // Fast mode on a VM: rather than reading products now, the machine-info step is
                // marked complete and the purchase starts once all other authorization steps are
                // done too.
                if (VendingMachineController.this.getVmType() == MachineType.VM && VmApp.getInstance().getFastMode().equals("1")) {
                    VendingMachineController.setMachineInfoLoaded(VendingMachineController.this, true);
                    VendingMachineController.this.tryPurchaseAfterAuth();
                    return;
                }
                // Normal path: read the product list and drop any SDKWrapper (the second argument
                // is `releaseSdkWrapper`).
                VendingMachineController.setMachineOpen(VendingMachineController.this, machine, true);
            }
        }

        // Reports how long connecting took and how it started. It must run while `vmInfo` is set,
        // since the machine key dereferences it; `onReadInfo` calls it right after storing the
        // info.
        public final void logConnectionTime() {
            String action;
            String label;
            if (VendingMachineController.isManualStart(VendingMachineController.this)) {
                action = "manual";
            } else {
                action = "auto";
            }
            if (VmApp.isActivityVisible()) {
                label = "foreground";
            } else {
                label = "background";
            }
            float time;
            // The elapsed time is the `onConnect` time (kept in `disconnectedAt`) minus the start
            // time in `connectedAt`, in seconds. For example, 10:00:00.000 to 10:00:02.500 gives
            // 2.5. Without both dates it is 0.
            if (VendingMachineController.getSessionStartTime(VendingMachineController.this) != null && VendingMachineController.getStartDate(VendingMachineController.this) != null) {
                time = (VendingMachineController.getSessionStartTime(VendingMachineController.this).getTime() - VendingMachineController.getStartDate(VendingMachineController.this).getTime()) / 1000.0f;
            } else {
                time = 0.0f;
            }
            // Both timestamps are cleared so the next connection cannot reuse them.
            VendingMachineController.this.setStartDate(null);
            VendingMachineController.setConnectedAt(VendingMachineController.this, null);
            if (VendingMachineController.this.getStrictVmType() == MachineType.VM) {
                VmApp.getInstance().updateSecureData("connect", action, label);
                Logger2.info("[GA]VM自販機接続計測:action=>" + action + " label=>" + label);
            } else if (VendingMachineController.this.getStrictVmType() == MachineType.CVM) {
                VmApp.getInstance().updateSecureData("connect-cvm", action, label);
                Logger2.info("[GA]CVM自販機接続計測:action=>" + action + " label=>" + label);
            } else {
                VmApp.getInstance().updateSecureData("connect-unknown-vm", action, label);
                Logger2.info("[GA]UNKNOWN自販機接続計測:action=>" + action + " label=>" + label);
            }
            // `setChangeAmount` writes `balance`, so `chargeAmount` receives the balance when
            // unset. Both values are then sent under the RSSI_DISPLAY_PERCENT and RSSI_CONNECT
            // keys.
            if (VendingMachineController.getChargeAmount(VendingMachineController.this) == 0.0d) {
                VendingMachineController.setAmount(VendingMachineController.this, VendingMachineController.getTotalAmount(VendingMachineController.this));
            }
            // Machine key in the form bottler_location_machine, for example "12_345_678".
            String machineKey = VendingMachineController.getVmInfo(VendingMachineController.this).getBottlerCode() + "_" + VendingMachineController.getVmInfo(VendingMachineController.this).getLocationCode() + "_" + VendingMachineController.getVmInfo(VendingMachineController.this).getMachineCode();
            Logger2.debug("Firebaseイベント計測 自販機接続完了_購入自販機: " + machineKey);
            Map<AnalyticsParam, String> params = new HashMap<>();
            params.put(AnalyticsParam.TRANSACTION_AFFILIATION, machineKey);
            params.put(AnalyticsParam.METHOD, action);
            params.put(AnalyticsParam.DEVICE_MODEL, Build.MODEL);
            params.put(AnalyticsParam.OS_VERSION, Build.VERSION.RELEASE);
            params.put(AnalyticsParam.RSSI_DISPLAY_PERCENT, String.valueOf(VendingMachineController.getTotalAmount(VendingMachineController.this)));
            params.put(AnalyticsParam.RSSI_CONNECT, String.valueOf(VendingMachineController.getChargeAmount(VendingMachineController.this)));
            // A negative time is left out of the event rather than sent.
            if (time >= 0.0f) {
                params.put(AnalyticsParam.ELAPSED_TIME, String.valueOf(time));
            }
            AnalyticsTracker.sendEvent(VmApp.getAppContext(), AnalyticsEvent.VMCONNECTION_COMPLETE_CONNECT, params);
            // Resets `balance` to 0 through `setChangeAmount` once it has been reported.
            VendingMachineController.this.setChangeAmount(0.0d);
        }

        @Override
        public void onSetLEDStatus(CCVendingMachine machine, CCError error) {
            Logger2.info("onSetLEDStatus start.");
        }

        @Override
        public void onUpdateSelectionStatus(CCVendingMachine machine, CCVMSelectionStatus status, CCError error) {
            Logger2.info("onUpdateSelectionStatus start.");
            // `status` is used without checking `error`. Each selection event appends one entry,
            // and only the newest entry is used for the stamp request.
            CompensateInfo compensateInfo = new CompensateInfo();
            compensateInfo.setProductCode(status.getBottlerProductCode());
            compensateInfo.setTemperature(status.getTemperature());
            VendingMachineController.getCompensateList().add(compensateInfo);
            PaymentReporter.trackEvent("ProductTap", VmApp.getAppContext());
        }

        @Override
        public void onConnect(CCVendingMachine machine) {
            // The SDK has connected, so the background-connecting phase is over.
            VendingMachineController.backgroundConnecting = false;
            Logger2.info("TEST:\u3000onConnect start.");
            final BaseActivity activity = VendingMachineController.getActivity();
            if (VendingMachineController.this.actionListener != null) {
                VendingMachineController.this.actionListener.onDone();
            }
            // Connect time is stored in `disconnectedAt` (`setConnectedAt` writes that field) for
            // `logConnectionTime`.
            VendingMachineController.setConnectedAt(VendingMachineController.this, Calendar.getInstance().getTime());
            VendingMachineController.this.logEvent("app_sdk-CCVendingMachineCallback-onConnect", "4", null, false);
            // Clears the charge-gate flags that the balance inquiry and charge settings will set
            // again for this connection.
            VendingMachineController.setDoorOpen(VendingMachineController.this, false);
            VendingMachineController.setChargeInProgress(VendingMachineController.this, false);
            VendingMachineController.setStarted(VendingMachineController.this, false);
            VendingMachineController.setCharged(VendingMachineController.this, false);
            VendingConnectedActivity.updateErrorCode(-1);
            VendingConnectedActivity.updateCurrentState(null);
            // For wallet status 3, both the balance inquiry and the charge settings request run,
            // and each ends with `authorizeIfSetupComplete`. Each clears its own VmApp flag first
            // and sets it at the end, so only the second to finish finds both flags set and
            // authorizes. Any other status authorizes at once.
            if (VmApp.getInstance().getWalletStatus() != 3) {
                VmApp.getInstance().setTransactionActive(true);
                VmApp.getInstance().setNotificationsPaused(true);
                VendingMachineController.onMachineSelected(VendingMachineController.this, machine);
            } else {
                VendingMachineController.selectMachine(VendingMachineController.this, machine);
                VendingMachineController.this.loadChargeSettings(machine);
            }
            // Resets the four readiness flags and starts the pay authorization and pass exchange
            // checks that report through the state listener.
            fetchChargeStatus();
            TimingTracker.INSTANCE.start("app_connect_time");
            VendingMachineController.setTicketCharge(VendingMachineController.this, false);
            VendingMachineController.clearTicketState(VendingMachineController.this);
            VendingMachineController.this.setProgressBarHidden(true);
            VendingMachineController.setSelectedMachine(VendingMachineController.this, machine);
            VmApp.getInstance().keepScreenOn();
            // Drops machine info, products, tickets and the selection of any earlier connection
            // before this one's reads start.
            VendingMachineController.setVmInfo(VendingMachineController.this, null);
            VendingMachineController.setProductList(VendingMachineController.this, null);
            VendingMachineController.setTicketList(VendingMachineController.this, null);
            VendingMachineController.setItems(VendingMachineController.this, null);
            VendingMachineController.this.clearSelection();
            // Despite its name, this only stops a pending product-exchange timeout.
            VendingMachineController.runPollTask(VendingMachineController.this);
            VendingMachineController.getCompensateList().clear();
            VendingMachineController.setStarting(VendingMachineController.this, false);
            if (VendingMachineController.getListenerRef(VendingMachineController.this) != null && VendingMachineController.getListenerRef(VendingMachineController.this).get() != null) {
                ((BeaconListener) VendingMachineController.getListenerRef(VendingMachineController.this).get()).onConnect();
            }
            // The connected screen opens unless the machine screen itself is on top.
            if (!(VendingMachineController.getActivity() instanceof VendingMachineActivity)) {
                VendingMachineController.this.showVendingConnectedScreen();
            }
            VendingMachineController.setManualStart(VendingMachineController.this, false);
            VendingMachineController.setPurchaseStarted(VendingMachineController.this, false);
            VmApp.getInstance().setMaintenance(true);
            // Reads the card's digital tickets. Ticket details go to `onPurchaseInfo`, and the raw
            // ticket list goes to `onCompensationList`.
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
            // Products arrived: now is stored in `connectStartTime`.
            VendingMachineController.setElapsedMark(VendingMachineController.this, System.currentTimeMillis());
            Logger2.debug("connectTimeMillis=" + VendingMachineController.getConnectTimeMillis(VendingMachineController.this));
            if (error != null) {
                Logger2.warn("onReadProducts error=" + error);
                // A failed product read disconnects.
                VendingMachineController.this.checkReadiness();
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
            // Despite its name, this stops a pending product-exchange timeout; the listener then
            // sees the button as unavailable.
            VendingMachineController.runPollTask(VendingMachineController.this);
            if (VendingMachineController.getListenerRef(VendingMachineController.this) != null && VendingMachineController.getListenerRef(VendingMachineController.this).get() != null) {
                ((BeaconListener) VendingMachineController.getListenerRef(VendingMachineController.this).get()).didChangeButtonAvailable(false);
            }
            VendingMachineController.setSelectedMachine(VendingMachineController.this, null);
            VmApp.getInstance().clearAdid();
        }

        // Authorization succeeded: the receivers for PIO, card-emulation start and both completion
        // kinds are registered on this machine, then device info is requested, which continues in
        // `onReadDeviceInfo`.
        @Override
        public void onAuthorize(CCVendingMachine machine, CCVMCapability capability, List<CCVMServerResponse> list, @Nullable CCError error) {
            Logger2.info("onAuthorize start.");
            if (error != null) {
                Logger2.info("onAuthorize error. error=" + error);
                // An authorization error disconnects and logs the server responses through
                // `sendTraceLog`.
                VendingMachineController.this.checkReadiness();
                VendingMachineController.this.sendTraceLog("app_sdk_error-CCVendingMachineCallback-onAuthorize", "2", VendingMachineController.this.transactionId, new TracingLogParams(error), false, list);
                return;
            }
            VendingMachineController.this.logEvent("app_sdk-CCVendingMachineCallback-onAuthorize", "2", VendingMachineController.this.transactionId, false);
            // `isReady3` reports this flag until disconnect.
            VendingMachineController.this.chargeFlag = true;
            VendingMachineController.setMachineCapability(VendingMachineController.this, capability);
            VendingMachineController.setSelectedMachine(VendingMachineController.this, machine);
            CCPIOServerResponseReceiver pioReceiver = CCPIOServerResponseReceiver.defaultReceiver();
            pioReceiver.setCallback(VendingMachineController.this.pioCallback);
            machine.registerPIOReceiver(pioReceiver);
            CCDefaultCardEmulationReceiver cardReceiver = CCDefaultCardEmulationReceiver.defaultReceiver();
            cardReceiver.setCallback(VendingMachineController.getDefaultCardCallback(VendingMachineController.this));
            machine.registerCardEmulationStartReceiver(cardReceiver);
            CCDTicketCardEmulationCompletionReceiver dTicketReceiver = CCDTicketCardEmulationCompletionReceiver.defaultReceiver();
            dTicketReceiver.setCallback(VendingMachineController.getDTicketCardCallback(VendingMachineController.this));
            machine.registerCardEmulationCompletionReceiver(dTicketReceiver);
            // Receipt and d-ticket completions are registered as two separate completion receivers
            // on the same machine.
            CCReceiptCardEmulationCompletionReceiver receiptReceiver = CCReceiptCardEmulationCompletionReceiver.defaultReceiver();
            receiptReceiver.setCallback(VendingMachineController.getReceiptCallback(VendingMachineController.this));
            machine.registerCardEmulationCompletionReceiver(receiptReceiver);
            if (VendingMachineController.getStateListener(VendingMachineController.this) != null) {
                VendingMachineController.getStateListener(VendingMachineController.this).onAuthorized();
            }
            // Device info is read next; its answer arrives in `onReadDeviceInfo`, which then reads
            // the machine info.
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
                // First time this device is seen with charging on: charging is marked disabled and
                // the machine is disconnected, so the next connection asks for charge type 0. When
                // charging is already disabled, the mark is cleared and the connection continues.
                if (!VendingMachineController.isChargeDisabled(VendingMachineController.this)) {
                    VendingMachineController.setFirmwareBlocked(VendingMachineController.this, true);
                    VendingMachineController.this.checkReadiness();
                    return;
                }
                VendingMachineController.setFirmwareBlocked(VendingMachineController.this, false);
            }
            // Charging is offered only with a capability, charge and loyalty support, and firmware
            // that `isFirmwareSupported` accepts.
            VendingMachineController.setCharging(VendingMachineController.this, hasCapability && VendingMachineController.isMachineCompatible(VendingMachineController.this, machine, info));
            try {
                // Reading the machine info continues the chain in `onReadInfo`; a failed call is
                // only logged.
                machine.readInfo();
                VendingMachineController.this.logEvent("app_sdk-CCVendingMachine-readInfo", "2", VendingMachineController.this.transactionId, false);
            } catch (CCException e) {
                Logger2.error("自販機情報の取得呼び出しに失敗。", e);
                VendingMachineController.this.logError("app_sdk_error-CCVendingMachine-readInfo", "2", VendingMachineController.this.transactionId, new TracingLogParams(e), false);
            }
        }

        @Override
        public void onChargeMode(@NonNull CCVendingMachine machine, CCError error) {
            String resultCode;
            // The mode becomes SPECIFIED_CHARGE even when the call failed. The PIO result handlers
            // check this mode to decide between a notification and the cash-charged screen.
            VendingMachineController.this.chargeMode = ChargeMode.SPECIFIED_CHARGE;
            if (error == null) {
                VendingMachineController.this.logEvent("app_sdk-CCVendingMachineCallback-onChargeMode", "2", VendingMachineController.this.transactionId, false);
                // "00000" is the status code these charge-step logs use for success; an error
                // sends its numeric code instead.
                resultCode = "00000";
            } else {
                resultCode = String.valueOf(error.getCode());
                TracingLogParams tracingLogParams = new TracingLogParams(error);
                VendingMachineController.this.logError("app_sdk_error-CCVendingMachineCallback-onChargeMode", "2", VendingMachineController.this.transactionId, tracingLogParams, false);
            }
            // Step 1 of the charge steps sent to the server; 0 is the setting, 2 the start and 3
            // the completion.
            VendingMachineController.this.logChargeStep(VendingMachineController.this.transactionId, 1, machine, null, resultCode);
        }

        @Override
        public void onIssueAuthenticationNumber(CCVendingMachine machine, int number, @Nullable CCError error) {
            if (error == null) {
                // Zero-padded to five digits, so 42 becomes "00042". On error the string callback
                // gets "" instead.
                String format = String.format(Locale.JAPAN, "%05d", Integer.valueOf(number));
                if (VendingMachineController.getStringCallback(VendingMachineController.this) != null) {
                    VendingMachineController.getStringCallback(VendingMachineController.this).onMessage(format);
                }
                VendingMachineController.this.logEvent("app_sdk-CCVendingMachineCallback-onIssueAuthenticationNumber", "2", VendingMachineController.this.transactionId, false);
                return;
            }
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
            // The incoming `chargeType` is ignored. The result is 0 when charging is disabled,
            // when `canAutoConnect` refuses, or when device info is present but its firmware is
            // not supported; otherwise it is the stored `vmChargeType`. Each 0 is also stored.
            if (VendingMachineController.isChargeDisabled(VendingMachineController.this)) {
                VendingMachineController.this.vmChargeType = 0;
                return 0;
            }
            if (canAutoConnect()) {
                if (info != null && !VendingMachineController.isDeviceReady(VendingMachineController.this, info)) {
                    VendingMachineController.this.vmChargeType = 0;
                    return VendingMachineController.this.vmChargeType;
                }
                return VendingMachineController.this.vmChargeType;
            }
            VendingMachineController.this.vmChargeType = 0;
            return VendingMachineController.this.vmChargeType;
        }

        // Change charge is allowed only when the wallet balance is at or below the threshold and
        // no balance or charge-settings failure was recorded. For example, balance 300 with
        // threshold 500 and no errors gives true. Any exception counts as not allowed.
        public final boolean canAutoConnect() {
            boolean allowed;
            try {
                if (VendingMachineController.isPaused(VendingMachineController.this) && !VendingMachineController.isConnectionAllowed(VendingMachineController.this) && !VendingMachineController.isStarted(VendingMachineController.this) && !VendingMachineController.isChargeBlocked(VendingMachineController.this)) {
                    allowed = true;
                    return allowed;
                }
                allowed = false;
                return allowed;
            } catch (Exception e) {
                Logger2.error("チャージ対応判定（Wallet残高参照API,自販機チャージ設定取得APIレスポンス結果）(1)でエラーが発生しました。", e);
                return false;
            }
        }

        // Ticket details arrived. At 90 or more tickets the full-list flag is set for a visible
        // screen, then the state listener is notified.
        public final void onPurchaseInfo(BaseActivity activity, BleConnectionEvent.Request request, BleConnectionEvent.Response response) {
            VendingMachineController.setItems(VendingMachineController.this, response.getItems());
            if (VendingMachineController.this.isListFull(VendingMachineController.getTicketList(VendingMachineController.this)) && activity != null && VmApp.isActivityVisible()) {
                VendingMachineController.setManualStart(VendingMachineController.this, true);
            }
            notifyRecovered();
        }

        // Raw card tickets for `findTicket`. In fast mode this completes the last readiness step
        // and may start the purchase.
        public final void onCompensationList(List list) {
            VendingMachineController.setTicketList(VendingMachineController.this, list);
            if (VmApp.getInstance().getFastMode().equals("1")) {
                VendingMachineController.setTicketListLoaded(VendingMachineController.this, true);
                VendingMachineController.this.tryPurchaseAfterAuth();
            }
        }

        // Despite its name, this marks the purchase flow as started and calls `onError2` on the
        // state listener.
        public void notifyRecovered() {
            VendingMachineController.setPurchaseStarted(VendingMachineController.this, true);
            if (VendingMachineController.getStateListener(VendingMachineController.this) != null) {
                VendingMachineController.getStateListener(VendingMachineController.this).onError2();
            }
        }

        // Called on each connection: the four readiness flags drop to false before the pay and
        // pass checks that set them again are started.
        public final void fetchChargeStatus() {
            VendingMachineController.setBalanceChecked(VendingMachineController.this, false);
            VendingMachineController.setBalanceUpdated(VendingMachineController.this, false);
            VendingMachineController.setChargeSettingsChecked(VendingMachineController.this, false);
            VendingMachineController.setTicketListLoaded(VendingMachineController.this, false);
            // onAuthorized does nothing. Readiness is reported through the completion action, and
            // onFinished reports onAuthError.
            PayAuthorizeManager.INSTANCE.authorizePay(new PayAuthorizeManager.AuthorizeResultListener() {
                @Override
                public void onFinished() {
                    if (VendingMachineController.getStateListener(VendingMachineController.this) != null) {
                        VendingMachineController.getStateListener(VendingMachineController.this).onAuthError();
                    }
                }

                @Override
                public void onAuthorized(@NonNull BaseActivity activity, @Nullable PayAuthorizeVO vo) {}
            }, () -> notifyReady());
            // A pass exchange result is reported to the listener as `onCancel`.
            PassExchangeManager.INSTANCE.requestValidExchange(() -> notifyCancel());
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

    public SDKWrapper.SDKWrapperCallback sdkCallback = new SDKWrapper.SDKWrapperCallback() {
        // Placeholder callback; `validateProductPurchase` replaces it with the SDK's callback for
        // the product being validated.
        public SDKWrapper.SDKWrapperCallback.ValidateProductCallback validateCallback = new SDKWrapper.SDKWrapperCallback.ValidateProductCallback() {
            @Override
            public void onCompletion(boolean canPurchase, long validUntil) {
                // NOP
            }
        };

        @Override
        public void onEndProcedure(@NonNull SDKWrapper sdkWrapper,
                                   int errorCode,
                                   @Nullable Map<String, Object> info) {
            // End of the SDK purchase procedure. The error code selects the recovery below, and
            // every code is logged afterwards.
            Logger3.info("sdkWrapper　購買プロシージャ終了　result：" + errorCode + " info:" + info);

            BaseActivity baseActivity = VendingMachineController.getActivity();

            switch (errorCode) {
                // The transaction is checked, select-product failures stop dismissing dialogs, the
                // T1 error dialog opens, and the machine is disconnected with the transaction
                // ended.
                case -205:
                    PayAuthorizeManager.INSTANCE.checkTransactionError(transactionId, VendingMachineController.getActivity(), null);

                    discovering = true;

                    handleCardError("T1", null, PaymentType.PAY);
                    reset();
                    break;

                case -203:
                    // A fail state of 32 in the error info means the machine rejected the
                    // selection. A button purchase falls back to cash, showing a loading dialog
                    // unless the badge is shown. An in-app purchase shows the not-accepted dialog
                    // and disconnects. Any other -203 shows T2 and disconnects.
                    if (VendingMachineController.isPurchaseCancelled(VendingMachineController.this, info, (byte) 32)) {
                        if (VendingMachineController.getButtonState() == ButtonState.BUTTON) {
                            if (baseActivity != null) {
                                if (!VmApp.getInstance().isReachBadgeShown()) {
                                    LoadingDialog loadingDialog = new LoadingDialog(baseActivity);
                                    loadingDialog.show();
                                }
                            }

                            VendingMachineController.setPaymentType(VendingMachineController.this, PaymentType.CASH);
                        } else {
                            PayAuthorizeManager.INSTANCE.checkTransactionError(transactionId, VendingMachineController.getActivity(), null);

                            discovering = true;

                            handleNoProductError(VendingMachineController.getPaymentType(VendingMachineController.this));
                            resetPurchaseState();
                            reset();
                        }
                    } else {
                        PayAuthorizeManager.INSTANCE.checkTransactionError(transactionId, VendingMachineController.getActivity(), null);

                        discovering = true;

                        handleCardError("T2", null, PaymentType.PAY);
                        reset();
                    }
                    break;

                case -201:
                case -103:
                case -2:
                    // These codes only end the connection, with no dialog.
                    checkReadiness();
                    break;

                case -1:
                    discovering = true;

                    Activity activity = VendingMachineController.getActivity();

                    // General error dialog, then the screen state and the connection are reset.
                    ErrorDialogFactory.create().show(activity.getFragmentManager(), "VmGeneralErrorDialogFragment");
                    resetPurchaseState();
                    reset();
                    break;

                default:
                    break;
            }
            TracingLogParams params = new TracingLogParams();
            params.setReason(errorCode);
            if (info != null) params.setInfo(info.toString());

            // 0・1・-101 以外はエラーとして記録する
            if (errorCode != 0 && errorCode != 1 && errorCode != -101) {
                logError("app_sdk_error-SDKWrapperCallback-onEndProcedure", "4", transactionId, params, false);
            } else {
                // Codes 0, 1 and -101 are logged under the event name without "error".
                logError("app_sdk-SDKWrapperCallback-onEndProcedure", "4", transactionId, params, false);
            }
        }

        @Override
        public void validateProductPurchase(SDKWrapper sdkWrapper,
                                            CCVMProduct product,
                                            SDKWrapper.SDKWrapperCallback.ValidateProductCallback callback) {
            // With any argument null, nothing happens and the SDK's callback is never answered.
            if (sdkWrapper != null
                    && product != null
                    && callback != null) {
                // Kept so that `PayAuthorizeManager` can answer the SDK later, after the payment
                // is authorized.
                validateCallback = callback;

                List<Object> stringList = buildProductInfo(product);

                TracingLogParams tracingLogParams = new TracingLogParams();
                tracingLogParams.setProduct(stringList.toString());
                logError("app_sdk-SDKWrapperCallback-validateProductPurchase", "4", transactionId, tracingLogParams, false);

                Logger3.info("sdkWrapper　押下された商品情報取得イベント　product：" + stringList);
                {
                    // A product passes only when it has a price of 1 or more under money brand
                    // 1001; otherwise the tampering dialog opens and the validation ends
                    // unanswered.
                    if (VendingMachineController.isProductAvailable(VendingMachineController.this, product)) {
                        selectedProduct = product;

                        // A press on the machine marks BUTTON, unless the app already chose the
                        // product (NOT_BUTTON).
                        if (VendingMachineController.getButtonState() != ButtonState.NOT_BUTTON) {
                            VendingMachineController.setButtonState(ButtonState.BUTTON);
                        }
                    } else {
                        // 改竄アラートを表示
                        showPayPurchaseError(
                                VmApp.getAppContext().getString(com.zaltador.cokeon.R.string.payProductTamperingErrorDialogTitle),
                                VmApp.getAppContext().getString(com.zaltador.cokeon.R.string.payProductTamperingErrorDialogMessage),
                                null,
                                null,
                                true
                        );
                        return;
                    }
                }

                BaseActivity baseActivity = VendingMachineController.getActivity();
                // The ticket is found by the pay card code of the authorized card type.
                VendingMachineController.setTicket(VendingMachineController.this, findTicket());
                final boolean nonNull = VendingMachineController.getCurrentTicket(VendingMachineController.this) != null;
                final boolean isTabItemListenerNotNull = VmApp.getInstance().getTabItemListener() != null;
                // The product purchase starts only with a matching ticket, a screen and the PAY
                // tab selected. A dialog is shown first, and the wrapper's callback is handed over
                // for the answer.
                if (nonNull && baseActivity != null && isTabItemListenerNotNull) {
                    final ConnectedTabItemView.TabMode tabMode = VmApp.getInstance().getTabItemListener();
                    if (tabMode == ConnectedTabItemView.TabMode.PAY) {

                        Analytics.INSTANCE.showErrorDialog(baseActivity.getFragmentManager(), new ErrorInfo(null, null));
                        PayAuthorizeManager.INSTANCE.startProductPurchase(product,
                                VendingMachineController.getCurrentTicket(VendingMachineController.this), baseActivity,
                                validateCallback);
                    }
                }

            }
        }
    };

    public final SDKWrapper.FetchProductsCallback fetchProductsCallback = new SDKWrapper.FetchProductsCallback() {
        @Override
        public void onComplete(List<CCVMProduct> buyableProducts, CCException ccException) {
            // Time of product delivery is stored before any result handling.
            VendingMachineController.setElapsedMark(VendingMachineController.this, System.currentTimeMillis());
            Logger3.info("connectTimeMillis=" + VendingMachineController.getSessionStartTime(VendingMachineController.this));
            if (ccException != null) {
                Logger3.info("sdkWrapper　商品情報取得 失敗 ccException：" + ccException);
                // On failure the product list is read directly from the machine while keeping the
                // wrapper (false).
                VendingMachineController.setMachineOpen(VendingMachineController.this,
                        VendingMachineController.getMachine(VendingMachineController.this), false);
                logEvent("app_sdk_error-SDKWrapper-fetchProductsWithCompletion", "2", transactionId, false);
            } else {
                Logger3.info("sdkWrapper　商品情報取得 成功");
                logEvent("app_sdk-SDKWrapper-fetchProductsWithCompletion", "2", transactionId, false);
                VendingMachineController.loadProducts(VendingMachineController.this,
                        VendingMachineController.getMachine(VendingMachineController.this), buyableProducts);
            }
        }
    };

    public final SDKWrapper.StartPurchaseProcedureCallback startPurchaseCallback = new SDKWrapper.StartPurchaseProcedureCallback() {
        @Override
        public void onComplete(CCException ccException) {
            if (ccException == null) {
                Logger3.info("sdkWrapper　購買プロシージャ開始 成功");
                // `authorized` gates the select and stop calls; it stays true until the stop
                // succeeds or the machine disconnects.
                VendingMachineController.setAuthorized(VendingMachineController.this, true);
                logEvent("app_sdk-SDKWrapper-StartPurchaseProcedureCallback-onComplete", "2", transactionId, false);

                // Products are fetched only if none are loaded yet: through the wrapper when one
                // exists, otherwise straight from the machine.
                if (VendingMachineController.getProductList(VendingMachineController.this) == null) {
                    if (VendingMachineController.getSdkWrapper() != null) {
                        Logger3.info("sdkWrapper　商品情報取得開始");
                        VendingMachineController.getSdkWrapper().fetchProductsWithCompletion(
                                VendingMachineController.getFetchCallback(VendingMachineController.this));
                    } else {
                        VendingMachineController.setMachineOpen(VendingMachineController.this,
                                VendingMachineController.getMachine(VendingMachineController.this), false);
                    }
                }
            } else {
                Logger3.info("sdkWrapper　購買プロシージャ開始 失敗 ccException：" + ccException);
                // In offline mode a failed start ends the SDK flow, so connection extension goes
                // back to this class.
                if (VmApp.getInstance().isOfflineMode()) {
                    isPurchaseFlowActive = false;
                }
                if (VendingMachineController.getProductList(VendingMachineController.this) == null) {
                    VendingMachineController.setMachineOpen(VendingMachineController.this,
                            VendingMachineController.getMachine(VendingMachineController.this), true);
                }
                logError("app_sdk_error-SDKWrapper-StartPurchaseProcedureCallback-onComplete", "2", transactionId,
                        new TracingLogParams(ccException), false);

            }
            // Unless offline, the PAY product list opens whether the start succeeded or failed.
            if(!VmApp.getInstance().isOfflineMode()){
                Logger3.debug("自販機接続中。製品一覧画面を表示します。");
                Intent intent = new Intent(VmApp.getAppContext(), ProductListActivity.class);
                intent.putExtra("tabMode", ConnectedTabItemView.TabMode.PAY.name());
                intent.putExtra("autoOpen", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                VmApp.getAppContext().startActivity(intent);
            }

        }
    };
    public final SDKWrapper.StopPurchaseProcedureCallback stopPurchaseCallback = new SDKWrapper.StopPurchaseProcedureCallback() {
        @Override
        public void onComplete(CCException ccException) {
            if (ccException == null) {
                Logger3.info("sdkWrapper　購買プロシージャ停止 成功");
                // Only a successful stop clears `authorized`; on failure the procedure is still
                // treated as running.
                VendingMachineController.setAuthorized(VendingMachineController.this, false);
                logEvent("app_sdk-SDKWrapper-StopPurchaseProcedureCallback-onComplete", "2", transactionId, false);

            } else {
                Logger3.info("sdkWrapper　購買プロシージャ停止 失敗 ccException：" + ccException);
                logError("app_sdk_error-SDKWrapper-StopPurchaseProcedureCallback-onComplete", "2", transactionId,
                        new TracingLogParams(ccException), false);

            }

        }
    };

    public final SDKWrapper.SelectProductProcedureCallback selectProductCallback = new SDKWrapper.SelectProductProcedureCallback() {
        @Override
        public void onComplete(CCException ccException) {
            if (ccException == null) {
                Logger3.info("sdkWrapper　アプリで選択された商品をSDKWrapper経由で購買した結果を返すコールバック 成功");
                logEvent("app_sdk-SDKWrapper-selectProductWithCompletion", "2", transactionId, false);

            } else {
                // A failed selection closes the purchase dialog unless an error branch of
                // `onEndProcedure` already handled it.
                if (!discovering) {
                    VendingMachineController.this.dismissPurchaseDialog();
                }
                Logger3.info("sdkWrapper　アプリで選択された商品をSDKWrapper経由で購買した結果を返すコールバック 失敗 ccException：" + ccException);
                logError("app_sdk_error-SDKWrapper-selectProductWithCompletion", "2", transactionId,
                        new TracingLogParams(ccException), false);

            }

        }
    };

    public final CCDefaultCardEmulationReceiver.CCDefaultCardEmulationReceiverCallback defaultCardEmulationCallback = new CCDefaultCardEmulationReceiver.CCDefaultCardEmulationReceiverCallback() {
        @Override
        public void onEndCardEmulation(CCDefaultCardEmulationReceiver receiver, CCVendingMachine machine) {
            Logger3.debug("仮想カードエミュレーション終了");
        }

        // Emulation started, so the forced-disconnect timer is reset. It waits 60 seconds only for
        // a machine whose info has device data and type 0, and 120 seconds otherwise.
        @Override
        public void onStartCardEmulation(CCDefaultCardEmulationReceiver receiver, CCVendingMachine machine) {
            Logger3.debug("仮想カードエミュレーション開始");
            // 缶VMと判定できた場合のみ短い延長時間を使う
            if (VendingMachineController.getVmInfo(VendingMachineController.this) != null
                    && VendingMachineController.getVmInfo(VendingMachineController.this).hasDeviceInfo()
                    && VendingMachineController.getVmInfo(VendingMachineController.this).getType() == 0) {
                startDisconnectTimer(60000);
                Logger3.debug("缶VM接続時間延長処理完了:60000ms");
            } else {
                startDisconnectTimer(120000);
                Logger3.debug("CVMor判定不可時の接続時間延長処理完了:120000ms");
            }
        }
    };

    public final CCReceiptCardEmulationCompletionReceiver.CCReceiptCardEmulationCompletionReceiverCallback receiptCardEmulationCallback = new CCReceiptCardEmulationCompletionReceiver.CCReceiptCardEmulationCompletionReceiverCallback() {
        @Override
        public void onCompleteReceiptCardEmulation(CCReceiptCardEmulationCompletionReceiver receiver,
                CCVendingMachine machine, boolean isDelayed, @Nullable CCError error) {
            // Values are captured first because the payment type is reset below, and the later
            // branches must use the type of the purchase that just ended.
            String transactionId = VendingMachineController.this.transactionId;
            PurchaseCallback purchaseCallback = VendingMachineController.getPurchaseCallback(VendingMachineController.this);
            BooleanCallback resultCallback = VendingMachineController.getBoolCallback(VendingMachineController.this);
            Logger3.debug("購買証明の仮想カードエミュレーション終了. error=" + error);
            if (error == null) {
                logEvent("app_sdk-CCReceiptCardEmulationCompletionReceiverCallback-onCompleteReceiptCardEmulation",
                        "4", transactionId, false);
            } else {
                // A failed receipt emulation is stored as error "P1" and its codes are copied to
                // the app for the error screens.
                VendingMachineController.setCardEmulationState(VendingMachineController.this, new ErrorInfo("P1", error));
                VmApp.getInstance().setPurchaseErrorCode(
                        VendingMachineController.getCardEmulationState(VendingMachineController.this).getErrorCode());
                VmApp.getInstance().setPurchaseErrorDetailCode(
                        VendingMachineController.getCardEmulationState(VendingMachineController.this).getErrorDetailCode());
                logError("app_sdk_error-CCReceiptCardEmulationCompletionReceiverCallback-onCompleteReceiptCardEmulation",
                        "4", transactionId, new TracingLogParams(error), false);
            }
            // `setReceiptEmulationFinished` writes `productSelected`.
            VendingMachineController.setReceiptEmulationFinished(VendingMachineController.this, true);
            cardEmulationDone = true;
            PaymentType paymentType = VendingMachineController.getPaymentType(VendingMachineController.this);
            VendingMachineController.this.resetPaymentType();
            VendingMachineController.setPurchasing(VendingMachineController.this, false);
            VmApp app = VmApp.getInstance();
            Boolean updated = Boolean.TRUE;
            app.setPurchaseUpdated(updated);
            VmApp.getInstance().setHistoryUpdated(updated);
            VmApp.getInstance().setStampUpdated(updated);
            VendingMachineController.setPurchaseFinished(VendingMachineController.this, true);
            VendingMachineController.setResultReceived(VendingMachineController.this, true);
            MachineType machineType = getMachineType();
            MachineType cvm = MachineType.CVM;
            // CVM cash purchase time is measured from product delivery. For example, 45,000 ms
            // elapsed is logged as "45".
            if (machineType == cvm && paymentType == PaymentType.CASH) {
                long toSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - getStartTime());
                VmApp.getInstance().updateSecureData("purchase-time-cvm", "purchase", String.valueOf(toSeconds));
            }
            // Delayed result: the server is told, with push requested only in the background. Cash
            // shows the delay screen; other payments answer the boolean callback, true only for
            // PAY. Nothing further runs.
            if (isDelayed) {
                new PurchaseApi().postDelayedPurchase(transactionId, isDelayNotificationRequired(),
                        new BaseActivityTask(VendingMachineController.getActivity(), VendingMachineController.getActivity()) {
                            @Override
                            public void onResponse(int code, ApiResponse response) {}
                        });
                if (paymentType == PaymentType.CASH) {
                    VendingMachineController.getActivity().startActivity(
                            new Intent(VendingMachineController.getActivity(), PurchaseDelayActivity.class));
                } else if (resultCallback != null) {
                    resultCallback.onResult(paymentType == PaymentType.PAY);
                }
                return;
            }
            // Cash: a stamp is requested for the last selected product. A card payment still
            // running on a non-CVM machine is marked pending.
            if (paymentType == PaymentType.CASH) {
                sendCompensateStamp(machine, VendingMachineController.getCompensateList(),
                        VendingMachineController.getProductList(VendingMachineController.this), paymentType,
                        transactionId, error, purchaseCallback);
                if (PayAuthorizeManager.INSTANCE.isPaymentInProgress() && getMachineType() != cvm) {
                    VmApp.getInstance().setPaymentPending(true);
                }
            } else if (error == null) {
                // Successful non-cash emulation: a ticket only answers false, while PAY,
                // subscription and pack ticket fetch the purchase info.
                switch (paymentType) {
                    case TICKET:
                        if (resultCallback != null) {
                            resultCallback.onResult(false);
                        }
                        break;
                    case PAY:
                    case SUBSCRIPTION:
                    case PACK_TICKET:
                        VendingMachineController.runPurchase(VendingMachineController.this, paymentType, transactionId,
                                purchaseCallback);
                        break;
                    default:
                        break;
                }
            } else {
                // Non-cash failure: the server's transaction error decides. A stamp status other
                // than "not granted" answers true, and an HTTP error answers false.
                PayAuthorizeManager.INSTANCE.checkTransactionError(transactionId, VendingMachineController.getActivity(),
                        new PayAuthorizeManager.TransactionErrorListener() {
                            @Override
                            public void onTransactionError(@NonNull TransactionError transactionError) {
                                // スタンプが未付与以外なら付与済みとして通知する
                                boolean stampGranted = transactionError.getBrandStampsInfo().getStatus()
                                        != TransactionError.StampsStatus.STAMP_STATUS_NOT_GRANTED.getStatus();
                                BooleanCallback callback = resultCallback;
                                if (callback != null) {
                                    callback.onResult(stampGranted);
                                }
                            }

                            @Override
                            public void onHttpError(int code) {
                                BooleanCallback callback = resultCallback;
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        });
            }
        }
    };

    public VendingMachineController() {
        // Created once so that `removeCallbacks(purchaseTimeoutTask)` can cancel what
        // `postDelayed` queued; the handler matches the runnable by identity, and a new lambda per
        // call would never match.
        this.purchaseTimeoutTask = () -> VendingMachineController.this.onProductExchangeTimeout();

        // Result of handing a digital ticket to the machine. Success is only logged here; the
        // exchange itself completes in `dTicketCardCallback`.
        this.bleCallback = new CCVendingMachineDTicketHelper.CCDTicketBLEP2PClientCallback() {
            @Override
            public void onPurchaseProductInDTicket(CCVendingMachine machine, CCError error) {

                AppLog.info("チケットを使用した製品交換。 error=" + error);
                if (error != null) {
                    AppLog.warn("チケットの交換に失敗。 error=" + error);
                    logError("app_sdk_error-CCDTicketBLEP2PClientCallback-onPurchaseProductInDTicket", "4", VendingMachineController.this.transactionId, new TracingLogParams(error), false);
                    PayAuthorizeManager.INSTANCE.checkTransactionError(VendingMachineController.this.transactionId, getActivity(), null);
                    Map<String, Object> userInfo = error.getUserInfo();
                    // Without a fail state the T2 dialog opens and the screen is reset, but the
                    // selection and connection are kept.
                    if (userInfo == null || !userInfo.containsKey("CCErrorSelectProductFailStateKey")) {
                        VendingMachineController.this.handleCardError("T2", error, getPaymentType(VendingMachineController.this));
                        VendingMachineController.this.resetPurchaseState();
                        return;
                    }
                    // Fail state 32 means the machine did not accept the selection, giving the
                    // not-accepted dialog; any other state gives T2. Both then clear the selection
                    // and disconnect.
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

        this.dTicketCardCallback = new CCDTicketCardEmulationCompletionReceiver.CCDTicketCardEmulationCompletionReceiverCallback() {
            @Override
            public void onCompleteDTicketCardEmulation(CCDTicketCardEmulationCompletionReceiver receiver, CCVendingMachine machine, @Nullable CCError error) {
                AppLog.info("Dチケットの仮想カードエミュレーション完了");
                PaymentType paymentType = getPaymentType(VendingMachineController.this);
                String transactionId = VendingMachineController.this.transactionId;

                // Returns on cash before anything is logged or changed.
                if (paymentType == PaymentType.CASH) return;

                if (error != null) {
                    // A failed emulation is checked against the server, which may still show the
                    // payment as settled.
                    handlePurchaseError(VendingMachineController.this, paymentType, error, transactionId);
                    clearTicketState(VendingMachineController.this);
                } else {
                    // Success: the exchanged screen opens without stamp delay or stamp skip, then
                    // usage analytics follow.
                    updatePurchaseState(VendingMachineController.this, getPaymentType(VendingMachineController.this), false, false, transactionId);
                    notifyPurchaseDone(VendingMachineController.this, paymentType, transactionId);
                }
            }
        };

        this.pioCallback = new CCPIOServerResponseReceiver.CCPIOServerResponseReceiverCallback() {
            @Override
            public void onRespondPIOWithResult(CCPIOServerResponseReceiver receiver, CCVendingMachine machine, int pioType, int value, @Nullable CCError error) {
                // The error code for the charge-step logs is derived first: "00000", or the
                // error's numeric code.
                super.onRespondPIOWithResult(receiver, machine, pioType, value, error);
                String errorCode;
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
                switch (pioType) {
                    // Type 0, charge complete: step 3 is logged, which shows the cash-charged
                    // screen for a specified charge. A change charge instead posts a notification
                    // with the charged value, or 0 on error.
                    case 0:
                        AppLog.debug("チャージ：チャージ完了 executingChargeType = " + VendingMachineController.this.chargeMode);
                        cardEmulationDone = true;
                        logChargeStep(transactionId, 3, machine, value, errorCode);
                        if (chargeMode == ChargeMode.CHANGE_CHARGE) {
                            if (error != null) {
                                AppLog.debug("チャージ：チャージ失敗 error = " + error.getMessage());
                                showChargeNotification(0);
                            } else {
                                AppLog.debug("チャージ：チャージ成功");
                                showChargeNotification(value);
                            }
                        }
                        return;
                    // Type 1, account open: the state is recorded and the result callback learns
                    // whether it succeeded.
                    case 1:
                        if (error == null) {
                            openState = OpenState.OPEN_SUCCESS;
                            AppLog.debug("チャージ：口座OPEN成功");
                        } else {
                            openState = OpenState.OPEN_FAILED;
                            AppLog.debug("チャージ：口座OPEN失敗 message = " + error.getMessage());
                        }
                        if (getConnectCallback(VendingMachineController.this) != null) {
                            getConnectCallback(VendingMachineController.this).onResult(error == null);
                        }
                        return;
                    case 2:
                        // Type 2, charge start: a mode of NONE becomes CHANGE_CHARGE, while
                        // SPECIFIED_CHARGE is kept.
                        if (chargeMode != ChargeMode.SPECIFIED_CHARGE) {
                            chargeMode = ChargeMode.CHANGE_CHARGE;
                        }
                        if (error == null) {
                            logChargeStep(transactionId, 2, machine, null, errorCode);
                            AppLog.debug("チャージ：チャージ開始成功");
                        } else {
                            AppLog.debug("チャージ：チャージ開始失敗 error = " + error.getMessage());
                            // A failed start shows nothing without a screen. Change charge posts a
                            // failure notification; a specified charge opens a retry dialog whose
                            // buttons do nothing.
                            if (getActivity() == null) return;
                            if (chargeMode == ChargeMode.CHANGE_CHARGE) {
                                showChargeNotification(0);
                            } else {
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
                    // Type 3 closes the account state; other types are ignored.
                    case 3:
                        openState = OpenState.NOT_OPEN;
                        return;
                }
            }

        };

        this.fileCallback = new CCVM88hFileManager.CCVM88hFileManagerCallback() {
            @Override
            public void onFinish(CCVM88hFileManager manager, @Nullable CCError error) {
                if (error == null) {
                    // File results are flushed at once (`sendNow` true) rather than waiting for
                    // the next flush.
                    logEvent("app_sdk-CCVM88hFileManagerCallback-onFinish", "4", null, true);
                } else {
                    TracingLogParams params = new TracingLogParams();
                    params.setError(error);
                    logError("app_sdk_error-CCVM88hFileManagerCallback-onFinish", "4", VendingMachineController.this.transactionId, params, true);
                }
            }
        };
        // Same reason as for purchaseTimeoutTask: a single instance lets a posted removal be cancelled
        // later.
        this.forceDisconnectTask = () -> VendingMachineController.this.disconnectOnMaxConnectionTime();
    }

    /**
     * Returns `isCharged`, set when the charge settings could not be read.
     */
    public static boolean isChargeBlocked(VendingMachineController controller) {
        return controller.isCharged;
    }

    public static void setProductList(VendingMachineController controller, List list) {
        controller.products = list;
    }

    /**
     * Returns `disconnecting`, set when the balance inquiry reported failure.
     */
    public static boolean isConnectionAllowed(VendingMachineController controller) {
        return controller.disconnecting;
    }

    /**
     * True only for a product priced at 1 or more under money brand 1001.
     */
    public static boolean isProductAvailable(VendingMachineController controller, CCVMProduct product) {
        return controller.hasEnoughMoney(product);
    }

    public static StringCallback getStringCallback(VendingMachineController controller) {
        return controller.stringCallback;
    }

    public static boolean isMachineCompatible(VendingMachineController controller, CCVendingMachine machine, CCVMDeviceInfo info) {
        return controller.supportsLoyaltyCharge(machine, info);
    }

    public static CCDefaultCardEmulationReceiver.CCDefaultCardEmulationReceiverCallback getDefaultCardCallback(VendingMachineController controller) {
        return controller.defaultCardEmulationCallback;
    }

    /**
     * The wrappers from here on let callbacks and other classes reach instance members; several
     * write a field whose name differs from their own.
     */
    public static void accessOnPurchaseInfo(VendingMachineController controller, PurchaseInfoVO vo, PaymentType paymentType, String transactionId, PurchaseCallback callback) {
        controller.handlePurchaseResult(vo, paymentType, transactionId, callback);
    }

    public static long getConnectTimeMillis(VendingMachineController controller) {
        return controller.connectStartTime;
    }

    public static boolean isDeviceReady(VendingMachineController controller, CCVMDeviceInfo info) {
        return controller.isFirmwareSupported(info);
    }

    public static CCDTicketCardEmulationCompletionReceiver.CCDTicketCardEmulationCompletionReceiverCallback getDTicketCardCallback(VendingMachineController controller) {
        return controller.dTicketCardCallback;
    }

    public static void onMachineRefresh(VendingMachineController controller, CCVendingMachine machine) {
        controller.authorizeIfSetupComplete(machine);
    }

    public static CCReceiptCardEmulationCompletionReceiver.CCReceiptCardEmulationCompletionReceiverCallback getReceiptCallback(VendingMachineController controller) {
        return controller.receiptCardEmulationCallback;
    }

    /**
     * The boolean is `releaseSdkWrapper`: true drops the wrapper before products are read.
     */
    public static void setMachineOpen(VendingMachineController controller, CCVendingMachine machine, boolean sorted) {
        controller.readProducts(machine, sorted);
    }

    public static WeakReference getListenerRef(VendingMachineController controller) {
        return controller.listenerRef;
    }

    /**
     * True only when the error info has the fail-state key with exactly this byte.
     */
    public static boolean isPurchaseCancelled(VendingMachineController controller, Map map, Byte state) {
        return controller.hasErrorState(map, state);
    }

    public static ProductInfo getPurchaseSession(VendingMachineController controller) {
        return controller.dialogManager;
    }

    /**
     * Starts the balance inquiry that ends in `authorizeIfSetupComplete`.
     */
    public static void selectMachine(VendingMachineController controller, CCVendingMachine machine) {
        controller.requestBalanceInquiry(machine);
    }

    public static double getChargeAmount(VendingMachineController controller) {
        return controller.chargeAmount;
    }

    /**
     * Cancels timers and drops wrapper, machine and products of the ended connection.
     */
    public static void cleanUp(VendingMachineController controller) {
        controller.resetAfterDisconnect();
    }

    public static double getTotalAmount(VendingMachineController controller) {
        return controller.balance;
    }

    public static void resetState(VendingMachineController controller) {
        controller.reset();
    }

    public static CCDTicket getCurrentTicket(VendingMachineController controller) {
        return controller.ticket;
    }

    /**
     * Base64 without line breaks; null or empty bytes give "".
     */
    public static String encodeHardwareNo(VendingMachineController controller, byte[] bytes) {
        return controller.bytesToBase64(bytes);
    }

    public static List getTicketList(VendingMachineController controller) {
        return controller.cokeCardProducts;
    }

    public static void runPurchase(VendingMachineController controller, PaymentType paymentType, String transactionId, PurchaseCallback callback) {
        controller.fetchPurchaseInfo(paymentType, transactionId, callback);
    }

    /**
     * Unboxes its argument, so a null code would throw; `allMoneyBrandsUnsupported` filters nulls
     * out before calling it.
     */
    public static boolean isNotCode1001(Integer code) {
        return code.intValue() != 1001;
    }

    public static CCVMInfo getVmInfo(VendingMachineController controller) {
        return controller.vmInfo;
    }

    public static void connectVendingMachine(VendingMachineController controller, CCVendingMachine machine) {
        controller.connectVm(machine);
    }

    public static List getProductList(VendingMachineController controller) {
        return controller.products;
    }

    public static void deliverPurchaseResult(VendingMachineController controller, PurchaseInfoVO.PurchaseInfo info, PaymentType paymentType, String transactionId, int result, PurchaseCallback callback) {
        controller.onPurchaseCompleted(info, paymentType, transactionId, result, callback);
    }

    public static void setMachineCapability(VendingMachineController controller, CCVMCapability capability) {
        controller.capability = capability;
    }

    public static void closeSession(VendingMachineController controller) {
        controller.finishSession();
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

    /**
     * Authorizes the machine and arms the repeating connection extension.
     */
    public static void onMachineSelected(VendingMachineController controller, CCVendingMachine machine) {
        controller.authorizeVm(machine);
    }

    public static void setupMachine(VendingMachineController controller, CCVendingMachine machine) {
        // Sets `connectedMachine`, the machine later used for product reads and purchases.
        controller.connectedMachine = machine;
    }

    public static boolean checkPointsValid(VendingMachineController controller, List list) {
        return controller.hasItems(list);
    }

    public static List<CompensateInfo> getCompensateList() {
        return compensateList;
    }

    public static void setSelectedMachine(VendingMachineController controller, CCVendingMachine machine) {
        controller.vendingMachine = machine;
    }

    public static void restart(VendingMachineController controller) {
        controller.startVmSearch();
    }

    public static void setPaymentType(VendingMachineController controller, PaymentType paymentType) {
        controller.paymentType = paymentType;
    }

    public static void loadProducts(VendingMachineController controller, CCVendingMachine machine, List list) {
        controller.loadProductList(machine, list);
    }

    public static void setTicketList(VendingMachineController controller, List tickets) {
        controller.tickets = tickets;
    }

    public static void handlePurchaseError(VendingMachineController controller, PaymentType paymentType, CCError error, String transactionId) {
        controller.handleChargeFailure(paymentType, error, transactionId);
    }

    public static void setDeviceInfo(VendingMachineController controller, CCVMDeviceInfo info) {
        controller.deviceInfo = info;
    }

    public static void clearTicketState(VendingMachineController controller) {
        controller.clearSelection();
    }

    /**
     * Writes `disconnectedAt`, which holds the connect time.
     */
    public static void setConnectedAt(VendingMachineController controller, Date date) {
        controller.disconnectedAt = date;
    }

    public static void notifyPurchaseDone(VendingMachineController controller, PaymentType paymentType, String transactionId) {
        controller.onTicketEmulationComplete(paymentType, transactionId);
    }

    public static void setConnected(VendingMachineController controller, boolean connected) {
        controller.connected = connected;
    }

    public static void updateProducts(VendingMachineController controller) {
        controller.checkProductPrices();
    }

    // Returns the foreground activity when it is a BaseActivity, otherwise null.
    public static BaseActivity findBaseActivity() {
        Activity activity = VmApp.activityTracker.getCurrentActivity();
        if (activity != null && activity instanceof BaseActivity) {
            return (BaseActivity) activity;
        }
        return null;
    }

    public static void setDoorOpen(VendingMachineController controller, boolean doorOpen) {
        controller.isDoorOpen = doorOpen;
    }

    public static void accessSavePurchaseInfo(VendingMachineController controller, PurchaseInfoVO vo, PaymentType paymentType) {
        controller.trackPurchaseEvents(vo, paymentType);
    }

    /**
     * Writes `isCompleteCommand39`, the ticket-list readiness step.
     */
    public static void setTicketListLoaded(VendingMachineController controller, boolean complete) {
        controller.isCompleteCommand39 = complete;
    }

    public static void finishPurchase(VendingMachineController controller) {
        controller.completePurchase();
    }

    public static void setButtonEnabled(VendingMachineController controller, boolean enabled) {
        controller.buttonEnabled = enabled;
    }

    /**
     * Opens the product-exchanged screen.
     */
    public static void updatePurchaseState(VendingMachineController controller, PaymentType paymentType, boolean first, boolean second, String transactionId) {
        controller.startProductExchangedScreen(paymentType, first, second, transactionId);
    }

    /**
     * Writes `isCompletePayAuthorize`.
     */
    public static void setBalanceChecked(VendingMachineController controller, boolean complete) {
        controller.isCompletePayAuthorize = complete;
    }

    /**
     * Refreshes the region flag from the manager.
     */
    public static void updateState(VendingMachineController controller) {
        controller.checkInRegion();
    }

    public static VendingMachineController getInstance() {
        return instance;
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

    public static void setPurchaseFinished(VendingMachineController controller, boolean completed) {
        controller.purchaseCompleted = completed;
    }

    public static BaseActivity getActivity() {
        return findBaseActivity();
    }

    // ==============================================================================================
    // 静的アクセサ
    // ==============================================================================================

    public static void accessSetButtonEnabled(VendingMachineController controller, boolean value) {
        controller.buttonEnabled = value;
    }

    public static void setResultReceived(VendingMachineController controller, boolean value) {
        controller.chargeCompleted = value;
    }

    public static void accessSetRetrying(VendingMachineController controller, boolean value) {
        controller.isRetrying = value;
    }

    public static void accessSetInProgress(VendingMachineController controller, boolean value) {
        controller.inProgress = value;
    }

    /**
     * Writes `cardEmulationActive`, which holds the region state.
     */
    public static void setInRegion(VendingMachineController controller, boolean value) {
        controller.cardEmulationActive = value;
    }

    public static void setPurchasing(VendingMachineController controller, boolean value) {
        controller.purchasing = value;
    }

    public static ResultCallback getConnectCallback(VendingMachineController controller) {
        return controller.resultCallback;
    }

    public static void setStarting(VendingMachineController controller, boolean value) {
        controller.starting = value;
    }

    public static StateListener getStateListener(VendingMachineController controller) {
        return controller.connectionListener;
    }

    public static void setCardEmulating(VendingMachineController controller, boolean value) {
        controller.cardEmulating = value;
    }

    public static CCVendingMachine getMachine(VendingMachineController controller) {
        return controller.connectedMachine;
    }

    /**
     * Writes `isBleProblem`.
     */
    public static void deferToSplash(VendingMachineController controller, boolean value) {
        controller.isBleProblem = value;
    }

    public static BooleanCallback getBoolCallback(VendingMachineController controller) {
        return controller.boolCallback;
    }

    public static void setAuthorized(VendingMachineController controller, boolean value) {
        controller.authorized = value;
    }

    public static PaymentType getPaymentType(VendingMachineController controller) {
        return controller.paymentType;
    }

    /**
     * Writes `productSelected`.
     */
    public static void setReceiptEmulationFinished(VendingMachineController controller, boolean value) {
        controller.productSelected = value;
    }

    /**
     * Reads `connectedAt`, the start of the connection-time measurement.
     */
    public static Date getStartDate(VendingMachineController controller) {
        return controller.connectedAt;
    }

    public static void accessSetCharged(VendingMachineController controller, boolean value) {
        controller.charged = value;
    }

    /**
     * Reads `disconnectedAt`, which holds the `onConnect` time.
     */
    public static Date getSessionStartTime(VendingMachineController controller) {
        return controller.disconnectedAt;
    }

    /**
     * Writes `connectStartTime`.
     */
    public static void setElapsedMark(VendingMachineController controller, long value) {
        controller.connectStartTime = value;
    }

    public static SDKWrapper.FetchProductsCallback getFetchCallback(VendingMachineController controller) {
        return controller.fetchProductsCallback;
    }

    public static void accessSetConnected(VendingMachineController controller, boolean value) {
        controller.connected = value;
    }

    public static PurchaseCallback getPurchaseCallback(VendingMachineController controller) {
        return controller.purchaseCallback;
    }

    public static void setCardEmulationState(VendingMachineController controller, ErrorInfo value) {
        controller.cardEmulationState = value;
    }

    public static boolean accessIsKeepCurrentScreen(VendingMachineController controller) {
        return controller.keepCurrentScreen;
    }

    public static void setAmount(VendingMachineController controller, double chargeAmount) {
        controller.chargeAmount = chargeAmount;
    }

    public static boolean accessIsBleEnabled(VendingMachineController controller) {
        return controller.bleEnabled;
    }

    public static void setTicket(VendingMachineController controller, CCDTicket ticket) {
        controller.ticket = ticket;
    }

    public static boolean accessIsDeviceReady(VendingMachineController controller) {
        return controller.deviceReady;
    }

    public static void setLastError(VendingMachineController controller, CCError error) {
        controller.lastError = error;
    }

    public static boolean accessIsDisconnecting(VendingMachineController controller) {
        return controller.disconnecting;
    }

    public static void setItems(VendingMachineController controller, List products) {
        controller.cokeCardProducts = products;
    }

    /**
     * Reads `purchasing`.
     */
    public static boolean isDialogShowing(VendingMachineController controller) {
        return controller.purchasing;
    }

    public static void setVmInfo(VendingMachineController controller, CCVMInfo vmInfo) {
        controller.vmInfo = vmInfo;
    }

    // ==============================================================================================
    // 公開メソッド
    // ==============================================================================================

    public void clearForceDisconnect() {
        // Clears only `connected`; the forced-disconnect timer itself is cancelled by
        // `cancelDelayedTask`.
        connected = false;
    }

    public boolean checkInRegion() {
        // The manager's region state replaces the flag written by the region broadcasts.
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
            // Not connected counts as success, since there is nothing to disconnect. Connected
            // means `vendingMachine` is non-null.
            if (!isVmConnected()) {
                AppLogger.debug("自販機接続していないため切断処理は開始しない");
                return true;
            }
            // 切断処理
            CCVendingMachineManager.sharedVMManager(VmApp.getAppContext()).requestDisconnect();
            // After a successful request the same start-error analytics as in the failure branch
            // are sent, without an error code.
            VmApp.getInstance()
                    .updateSecureData("start-error", "BLESDK_SDKManager requestDisconnectError", null);
            Map<AnalyticsParam, String> params =
                    new HashMap<AnalyticsParam, String>();
            params.put(AnalyticsParam.ERROR_CODE,
                    "BLESDK_SDKManager requestDisconnectError");
            AnalyticsTracker.trackError(VmApp.getAppContext(),
                    ErrorEvent.START_ERROR, params);
            logEvent("app_sdk-CCVendingMachineManager-requestDisconnect",
                    "2",
                    transactionId, false);
        } catch (CCException e) {
            AppLogger.warn("自販機との切断に失敗しました。", e);
            VmApp.getInstance().updateSecureData("start-error",
                            String.format("BLESDK_SDKManager requestDisconnectError:_code:[%s]",
                                    e.getError().getCode()), null);
            Map<AnalyticsParam, String> params =
                    new HashMap<AnalyticsParam, String>();
            params.put(AnalyticsParam.ERROR_CODE,
                    String.format("BLESDK_SDKManager requestDisconnectError:_code:[%s]",
                            e.getError().getCode()));
            AnalyticsTracker.trackError(VmApp.getAppContext(),
                    ErrorEvent.START_ERROR, params);
            logError("app_sdk_error-CCVendingMachineManager-requestDisconnect",
                    "2",
                    transactionId,
                    new TracingLogParams(e), false);
            // Only a CCException from the request gives false.
            return false;
        }
        AppLogger.info("切断呼び出し処理終了。");
        return true;
    }

    public boolean isVersion200Device() {
        // No device info yet means false.
        if (deviceInfo == null) {
            return false;
        }
        int hardwareVersion = deviceInfo.getHardwareVersion();
        int softwareVersionBT = deviceInfo.getSoftwareVersionBT();

        // Hardware must be exactly 200 and BT software 200 or newer; for example 200/250 is true
        // and 100/300 is false.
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
        // Only a visible activity that can show dialogs is told to close its progress; otherwise
        // nothing changes.
        if (VmApp.isActivityVisible() && activity != null && activity.canShowDialog()) {
            // 該当のアクティビティが画面に表示されている場合はダイアログを非表示
            activity.finishProgress();
        }
    }

    /**
     * 購入開始から一定時間（自販機は 1 分、それ以外は 2 分）経過したかを判定する。
     */
    public final boolean isPurchaseTimedOut() {
        // No timer running counts as not timed out. For example, a VM timer started 70 seconds ago
        // gives true, while a CVM or unknown machine gives false until 120 seconds.
        if (disconnectTimerStartedAt <= 0L) {
            return false;
        }
        final long elapsedTime = System.currentTimeMillis() - disconnectTimerStartedAt;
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
        // `inProgress` gates the call; it is cleared afterwards even if no activity was able to
        // close the progress.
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
            // The SDK method is reached by reflection as a static method (null receiver); any
            // reflection failure is only logged and the setting stays as it was.
            final Method method = CCSDK.class.getDeclaredMethod("setConnectEmulator", boolean.class);
            method.setAccessible(true);
            method.invoke(null, value);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            AppLogger.warn("リフレクションに失敗。", e);
        }
    }

    public void onMachineDisconnected(CCVendingMachine machine, int status, CCError error) {
        // The order matters: state is cleared before listeners and screens react, and `vmInfo` is
        // read after `resetAfterDisconnect`, which keeps it.
        vmConnected = false;
        String machineKey = "";
        // From here on logs carry an empty id, so this disconnect's log has no transaction id.
        transactionId = "";
        // Stops the repeating 30-second connection extension.
        cancelAuthTimeout();
        if (restartManagerOnDisconnect) {
            // Restart path: the auto-connecter stops, the manager scan restarts in the app's
            // foreground state, and the connected screen closes.
            if (autoConnecter.isRunning()) {
                AppLogger.info("SDKManager - onDisconnect() - AutoConnector.stop()");
                autoConnecter.stop();
            }
            CCVendingMachineManager manager = CCVendingMachineManager.sharedVMManager(VmApp.getAppContext());
            AppLogger.info("SDKManager - onDisconnect() - manager.start()");
            ActivityStack tracker = VmApp.activityTracker;
            manager.start(!tracker.isBackground());
            tracker.finish(VendingConnectedActivity.class);
        }
        if (error == null) {
            logEvent("app_sdk-CCVendingMachineCallback-onDisconnect", "4", transactionId, true);
        } else {
            TracingLogParams params = new TracingLogParams();
            params.setReason(status);
            params.setError(error);
            logError("app_sdk_error-CCVendingMachineCallback-onDisconnect", "4", transactionId, params, true);
        }
        AppLogger.info("\u81ea\u52d5\u8ca9\u58f2\u6a5f\u3068\u5207\u65ad\u3057\u307e\u3057\u305f error=" + error);
        // Only the start and receipt receivers are unregistered here.
        machine.unregisterCardEmulationStartReceiver(CCDefaultCardEmulationReceiver.defaultReceiver());
        machine.unregisterCardEmulationCompletionReceiver(CCReceiptCardEmulationCompletionReceiver.defaultReceiver());
        resetAfterDisconnect();
        // With no machine info the key stays "".
        if (vmInfo != null) {
            machineKey = vmInfo.getBottlerCode() + "_" + vmInfo.getLocationCode() + "_" + vmInfo.getMachineCode();
        }
        AppLogger.debug("Firebase\u30a4\u30d9\u30f3\u30c8\u8a08\u6e2c \u81ea\u8ca9\u6a5f\u5207\u65ad_\u8cfc\u5165\u81ea\u8ca9\u6a5f: "
                + machineKey);
        Map<AnalyticsParam, String> eventParams = new HashMap<>();
        eventParams.put(AnalyticsParam.TRANSACTION_AFFILIATION, machineKey);
        AnalyticsTracker.trackEvent(VmApp.getAppContext(), EventType.VMCONNECTION_DISCONNECT_VM, eventParams);
        // Connection callbacks and charge state are cleared so the next connection's screens must
        // register again.
        vendingMachine = null;
        connecting = false;
        VmApp.getInstance().clearVendingMachine();
        deviceInfo = null;
        chargeFlag = false;
        buttonEnabled = false;
        connectionListener = null;
        purchaseCallback = null;
        boolCallback = null;
        purchaseStarted = false;
        openState = OpenState.NOT_OPEN;
        chargeMode = ChargeMode.NONE;
        resultCallback = null;
        cancelCallback = null;
        actionListener = null;
        disconnectedAt = null;
        // Drops selection, dialogs and readiness steps; app-level purchase state is cleared right
        // after.
        clearVendingState();
        VmApp.getInstance().setPurchasingActive(false);
        VmApp.getInstance().clearPurchaseState();
        WeakReference<BeaconListener> listenerRef = this.listenerRef;
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onDisConnect();
        }
        // In the background the ticket screen closes; in the foreground an open progress dialog is
        // dismissed.
        if (!VmApp.isActivityVisible()) {
            AppLogger.debug("Finish\u3000CokeCardActivity if exists.");
            VmApp.activityTracker.finish(CokeCardActivity.class);
        } else if (VmApp.getInstance().getProgressDialog() != null) {
            VmApp.getInstance().getProgressDialog().dismiss();
        }
        AppLogger.debug("Finish\u3000ProductListActivity if exists.");
        // The forced-disconnect timer would otherwise fire later against a new connection.
        if (forceDisconnectHandler != null) {
            AppLogger.debug("forceDisconnectHandler != null. removeCallbacks.");
            forceDisconnectHandler.removeCallbacks(forceDisconnectTask);
        }
        // 購入結果系の画面が表示中でなければ、接続中の画面を閉じる
        if (!(getCurrentActivity() instanceof ProductExchangedActivity) && !(getCurrentActivity() instanceof PurchaseDelayActivity)
                && !(getCurrentActivity() instanceof CashChargedActivity) && !(getCurrentActivity() instanceof GetStampActivity)) {
            VmApp.activityTracker.finish(CvmProductExchangedActivity.class);
            // `keepCurrentScreen` suppresses both the dialog dismissal and the disconnect
            // notification or screen.
            if (!keepCurrentScreen) {
                dismissConnectingDialog();
                handleVmDisconnect();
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
        // Machine info, pass, pay and ticket list must all be complete. The multi-payment check is
        // also required only for wallet status 3, so the last of these steps to finish is the one
        // that starts the purchase.
        if (isCompleteCommand28 && isCompletePassAuthorize && isCompletePayAuthorize && isCompleteCommand39) {
            if (VmApp.getInstance().getWalletStatus() == 3 && !isCompleteMultiPaymentSettings) {
                return;
            }
            VmParams params = VmParamsStore.Companion.getInstance().getVmParams();
            // The SDKWrapper path needs fast mode "1", no forced normal mode, and either no VM
            // parameters or parameters that accept this machine's charge support, maker, money
            // brands and firmware. Otherwise products are read directly, dropping any wrapper.
            if (!DebugSettings.INSTANCE.isForceNormalMode() && VmApp.getInstance().getFastMode().equals("1")
                    && (params == null || params.canFastmode(capability.isCharge(), vmInfo.getMakerCode(),
                    vmInfo.getMoneyBrandList(), vmInfo.getMasterFirmwareVersion(), vmInfo.getYearVersion()))) {
                initSdkWrapper();
            } else {
                readProducts(connectedMachine, true);
            }
        }
    }

    public final void applyConnectServerEnabled(final boolean value) {
        try {
            final Method method = CCSDK.class.getDeclaredMethod("setConnectServerEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(null, value);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            AppLogger.warn("リフレクションに失敗。", e);
        }
    }

    public final String bytesToBase64(final byte[] bytes) {
        // NO_WRAP keeps the result on one line for the log id.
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
        // The flow is: parse the response, record analytics and cash history, then hand over to
        // the result handling. A parse failure goes through `onError` and shows the stamp error
        // dialog.
        logEvent("app_api-purchaseInfo", "2", logId, false);
        new PurchaseInfoApi().getPurchaseInfo(new BaseActivityTask(getCurrentActivity(), getCurrentActivity()) {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                PurchaseInfoVO vo;
                try {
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
            public void onError(int statusCode, HttpAsyncTask task) {
                super.onError(statusCode, task);
                VendingMachineController.this.showGettingStampErrorDialog();
            }

            @Override
            public void onMaintenance(MaintenanceType type) {
                // 全体メンテナンス以外はエラーとして扱う
                if (MaintenanceType.ALL != type) {
                    super.onError(-1, null);
                    VendingMachineController.this.showGettingStampErrorDialog();
                } else {
                    super.onMaintenance(type);
                }
            }
        });
    }

    public void setChargeCompleted(final boolean completed) {
        chargeCompleted = completed;
    }

    /**
     * 指定金額チャージを自販機に設定する。
     */
    public void applySpecifiedAmountCharge() {
        CCVendingMachine machine = vendingMachine;
        // No connected machine means nothing is set.
        if (machine == null) {
            return;
        }
        // The deposit amount is read and logged; its value is not used here.
        fetchDepositAmount(machine);
        try {
            // 2 is the code given to SPECIFIED_CHARGE; `chargeLevel` goes with it. A failure logs
            // step 0 with the error code and opens the retry dialog.
            vendingMachine.setChargeType(2, chargeLevel);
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
        // Null counts as not full.
        if (list == null) {
            return false;
        }
        // 90 or more tickets counts as full; 89 is false and 90 is true.
        return list.size() >= 90;
    }

    public void setStartDate(@Nullable final Date startDate) {
        this.connectedAt = startDate;
    }

    public boolean extendConnectionTime() {
        if (!isVmConnected()) {
            Logger2.info("vm is not connected");
            return false;
        }
        // While the SDK purchase flow runs, the SDK extends the connection itself, so nothing is
        // sent here.
        if (isPurchaseFlowActive) {
            Logger2.info("SDKで接続延長処理実施");
            return false;
        }
        try {
            Logger2.debug("接続時間延長");
            // Releasing the light-up buttons is the call that extends the connection.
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
        return charging;
    }

    public final void trackPurchase(String category, String label, PaymentType type) {
        // Only PAY and CASH are reported. PAY uses `lastTag` as the label and ignores `label`;
        // CASH uses `label`.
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

    public boolean extendConnectionTimeIfAllowed() {
        if (!isVmConnected()) {
            Logger2.info("vm is not connected");
            return false;
        }
        // Past the purchase time limit the forced disconnect runs now instead of extending.
        if (isPurchaseTimedOut()) {
            forceDisconnectTask.run();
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

    public final boolean isSetupParamsValid() {
        // Both the hardware number and the app id must be non-empty; either missing stops setup or
        // auto-connect.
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

    public void setPurchaseListener(PurchaseCallback callback) {
        purchaseCallback = callback;
    }

    /**
     * Uses `logError` to carry the count as a detail; the event name has no "error" part.
     */
    public int getFileCount() {
        int fileCount = CCVM88hFileManager.shared88hFileManager().getFileCount();
        TracingLogParams tracingLog = new TracingLogParams();
        tracingLog.setFileCount(fileCount);
        logError("app_sdk-CCVM88hFileManager-fileCount", "2", transactionId, tracingLog, false);
        return fileCount;
    }

    public void issueAuthNumberForSeconds(byte seconds) {
        // No machine means nothing is issued; the number arrives later in
        // `onIssueAuthenticationNumber`.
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

    public void fetchDTickets(BleConnectionEvent event, TicketCallback callback) {
        CCCard card = getCard();
        // Clears the helper's cached tickets so only this card read's tickets are returned.
        CCCardDTicketReaderEmulationHelper.clearDTickets();
        logEvent("app_sdk-CCCardDTicketReaderEmulationHelper-getDTickets", "2", null, false);
        CCCardDTicketReaderEmulationHelper.getDTickets(card, new CCCardDTicketReaderEmulationHelper.OnGetDTicketsListener() {
            @Override
            public void onGetDTickets(@Nullable List<CCDTicket> list, @Nullable CCError ccError) {
                // Replaced on every read, so it is null after a successful one; `isInErrorState`
                // reads it.
                VendingMachineController.setLastError(VendingMachineController.this, ccError);
                if (ccError != null) {
                    logError("app_sdk_error-CCCardDTicketReaderEmulationHelper-onGetDTickets", "4", null,
                            new TracingLogParams(ccError), false);
                } else {
                    logEvent("app_sdk-CCCardDTicketReaderEmulationHelper-onGetDTickets",
                            "4", null, false);
                }
                // Without a screen, neither the ticket callback nor the event is called.
                if (getCurrentActivity() == null) {
                    return;
                }
                List<CCDTicket> loadTickets = new ArrayList<>();
                if (list != null) {
                    loadTickets = list;
                }
                // The card's tickets by serial, as the ticket product list looks its ticket up (as the ticket details do)
                if (!loadTickets.isEmpty()) {
                    Map<Long, CCDTicket> bySerial = new HashMap<>();
                    for (CCDTicket each : loadTickets) {
                        // If two tickets share a serial, the later one wins.
                        bySerial.put(each.getTicketSerial(), each);
                    }
                    VmApp.getInstance().setTicketMap(bySerial);
                }
                if (callback != null) {
                    // The callback always gets a list, empty when the read returned null.
                    if (list == null) {
                        callback.onTicketsLoaded(new ArrayList<>());
                    } else {
                        callback.onTicketsLoaded(list);
                    }
                }
                TicketFetcher.Companion.fetch(loadTickets, getCurrentActivity(),
                        new TicketFetcher.Callback() {
                    @Override
                    public void onFailure(int statusCode, int errorCode, @Nullable AsyncRequestTask task) {
                        // A failed detail fetch marks `cardEmulating` and delivers an empty detail
                        // list with the read tickets.
                        VendingMachineController.setCardEmulating(VendingMachineController.this, true);
                        if (list == null) {
                            BleConnectionEvent.Request result = new BleConnectionEvent.Request(new ArrayList<>(), ccError);
                            BleConnectionEvent.Response ticketList = new BleConnectionEvent.Response(new ArrayList<>());
                            event.onResult(result, ticketList);
                        } else {
                            BleConnectionEvent.Request result = new BleConnectionEvent.Request(list, ccError);
                            BleConnectionEvent.Response ticketList = new BleConnectionEvent.Response(new ArrayList<>());
                            event.onResult(result, ticketList);
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull ArrayList<TicketInfo> tickets) {
                        VendingMachineController.setCardEmulating(VendingMachineController.this, false);
                        if (list == null) {
                            BleConnectionEvent.Request result = new BleConnectionEvent.Request(new ArrayList<>(), ccError);
                            BleConnectionEvent.Response ticketList = new BleConnectionEvent.Response(tickets);
                            event.onResult(result, ticketList);
                        } else {
                            BleConnectionEvent.Request result = new BleConnectionEvent.Request(list, ccError);
                            BleConnectionEvent.Response ticketList = new BleConnectionEvent.Response(tickets);
                            event.onResult(result, ticketList);
                        }
                    }
                });
            }
        });
    }

    public final void scheduleConnectionExtension() {
        Logger2.debug("接続時間延長処理開始待ち");
        // Runs `pendingTask` again after 30 seconds whether or not the extension succeeded;
        // `cancelAuthTimeout` ends the loop.
        extendConnectionTime();
        handler.postDelayed(pendingTask, DELAYED_CHECK_MS);
    }

    public void setLocked(boolean bool) {
        isBleProblem = bool;
    }

    public final void requestBalanceInquiry(CCVendingMachine machine) {
        // Clears the wallet-ready flag that `isChargeReady` needs. Every path below sets it again
        // before `onMachineRefresh`, so authorization waits for this answer.
        VmApp.getInstance().setNotificationsPaused(false);
        VmApp.getInstance().setBingoCompleted(false);
        new BalanceInquiryApi().request(new BaseActivityTask(getCurrentActivity(), getCurrentActivity()) {
            @Override
            public void onResponse(int httpStatus, ApiResponse res) {
                //  通信取得成功OK処理
                try {
                    BalanceInquiryInfo balanceInquiryInfo = new Gson().fromJson(res.getBody(), BalanceInquiryInfo.class);
                    VendingConnectedActivity.updateCurrentState(new VendingState.BalanceState(balanceInquiryInfo));
                    // Result 0: the total is saved and the low-balance flag is set against the
                    // change threshold. For example, balance 300 with threshold 500 sets it.
                    if (balanceInquiryInfo.getResult() == 0) {
                        Logger2.debug("balanceInquiry　処理成功");
                        VmApp.getInstance().setValueTotal(balanceInquiryInfo.getValueTotal());
                        VmChargeSettings chargeSettingsData2 = VmApp.getInstance().getChargeSettings();
                        if (chargeSettingsData2 != null) {
                            int balanceTotal = balanceInquiryInfo.getPrepaidValue().getBalanceTotal();
                            VendingMachineController.setDoorOpen(VendingMachineController.this,
                                    balanceTotal <= chargeSettingsData2.getBalanceThreshold().getChange());
                        }
                    } else if (balanceInquiryInfo.getResult() == 1) {
                        Logger2.debug("balanceInquiry　処理失敗");
                        VmApp.getInstance().setValueTotal(0);
                        VendingMachineController.setChargeInProgress(VendingMachineController.this, true);
                    } else {
                        VmApp.getInstance().setValueTotal(0);
                        VendingMachineController.setChargeInProgress(VendingMachineController.this, true);
                        Logger2.debug("balanceInquiry　その他エラー");
                    }
                } catch (Exception e) {
                    // Any exception while reading the response, including parse errors, turns off
                    // multi payment and gives a total of 0.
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
                // A 400 or 500 blocks change charge for this connection; other statuses only reset
                // the wallet values.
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

    public final void disconnectOnMaxConnectionTime() {
        Logger2.info("最大接続時間が経過したため、自販機から切断します。");
        if (getStrictVmType() == MachineType.CVM) {
            VmApp.getInstance().updateSecureData("timeout-cvm", "disconnection", null);
            Logger2.info("[GA]CVM自販機タイムアウト計測");
        }
        // The disconnect is only requested; cleanup follows in `onMachineDisconnected`.
        checkReadiness();
    }

    public void fetchModelDependentInfo() {
        // Fetched only when the SDK has no model info yet and the machine screen is not on top;
        // otherwise the search is not started here.
        if (CCSDK.getModelDependentInfo() == null && !(getCurrentActivity() instanceof VendingMachineActivity)) {
            Logger2.info("setModelDependentInfo.");
            new ModelDependentInfoApi().request(new ApiCallback4<ApiResponse>() {
                @Override
                public void onError(int statusCode, int result, AsyncRequestTask task) {
                    Logger2.warn("getModelDependentInfo API エラーが発生 statusCode=" + statusCode
                            + ", result=" + result + ", asyncRequestTask=" + task);
                    // 取得できない場合は既定値を設定する
                    CCSDK.setModelDependent(new CCModelDependentInfo(-79, 3, 2, -6, -12, 158));
                    VendingMachineController.this.startVmSearch();
                }

                @Override
                public void onResponse(int httpStatus, ApiResponse res) {
                    Logger2.info("SDKManager - setModelDependentInfo() getModelDependentInfo onResponse response=" + res);
                    Map<String, String> map = res.getMap();
                    int rssi;
                    int mtu;
                    int samplingCount;
                    int manualRssiIn;
                    int manualRssiOut;
                    int withInCount;
                    try {
                        // A missing key gives `parseInt(null)`, which also throws
                        // NumberFormatException and falls to the defaults.
                        rssi = Integer.parseInt(map.get("rssi"));
                        mtu = Integer.parseInt(map.get("mtu"));
                        samplingCount = Integer.parseInt(map.get("samplingCount"));
                        manualRssiIn = Integer.parseInt(map.get("manualRssiIn"));
                        manualRssiOut = Integer.parseInt(map.get("manualRssiOut"));
                        withInCount = Integer.parseInt(map.get("withInCount"));
                    } catch (NumberFormatException e) {
                        Logger2.error("APIの返り値が数値ではありませんでした。", e);
                        CCSDK.setModelDependent(new CCModelDependentInfo(-79, 3, 2, -6, -12, 158));
                        VendingMachineController.this.startVmSearch();
                        return;
                    }
                    Logger2.info("RSSI : " + rssi + ", MTU : " + mtu
                            + ", サンプリング数 : " + samplingCount + ", 超過数 : "
                            + withInCount + " が設定されます。");
                    // The machine screen keeps its own copy of the values for its distance checks.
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
                        VmApp.getInstance().reportStartError(CCVendingMachineManager.class.getSimpleName(), "stop", e);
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
        // The timeout only matters for ticket or pay purchases; a cash purchase ignores it.
        if (paymentType != PaymentType.CASH) {
            Logger2.info("製品交換処理待ちがタイムアウトしました。");
            VmApp.getInstance().updateSecureData("progress-time-out", "ticket", null);
            BaseActivity activity = getCurrentActivity();
            if (activity != null) {
                activity.finishProgress();
            }
        }
    }

    public void setPioServerAddress() {
        String host = VmApp.getInstance().getPioServerHost();
        CCSDK.setPIOServerHost(host);
        // A non-numeric port throws NumberFormatException; `setup` catches it and stops.
        int port = Integer.parseInt(VmApp.getInstance().getPioServerPort());
        CCSDK.setPIOServerPort(port);
        TracingLogParams tracingLog = new TracingLogParams();
        tracingLog.setUrl(host);
        tracingLog.setPort(String.valueOf(port));
        logError("app_sdk-CCSDK-setPIOServerHost", "2", transactionId, tracingLog, false);
    }

    public boolean isPaymentCompleted() {
        return chargeDone;
    }

    public void setLastTag(String tag) {
        lastTag = tag;
    }

    public void loadChargeSettings(CCVendingMachine machine) {
        // Clears the charge-settings flag that `isChargeReady` needs; every outcome sets it again
        // before `onMachineRefresh`.
        VmApp.getInstance().setTransactionActive(false);
        CampaignRequest api = new CampaignRequest();
        api.fetchCampaign(null, new BaseActivityTask(getCurrentActivity(), getCurrentActivity()) {
            @Override
            public void onResponse(int httpStatus, ApiResponse res) {
                VendingConnectedActivity.updateErrorCode(0);
                VmApp.getInstance().setChargeSettingsJson(res.getBody());
                VmChargeSettings chargeSettingsData = new Gson().fromJson(res.getBody(), VmChargeSettings.class);
                VendingMachineController.this.vmChargeType = chargeSettingsData.getVMChargeType();
                VmApp.getInstance().setTransactionActive(true);
                VendingMachineController.onMachineRefresh(VendingMachineController.this, machine);
            }

            @Override
            public void onError(int httpStatus, HttpAsyncTask err) {
                // A 400 or 500 blocks change charge; error code 999 goes to the connected screen.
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
     * Both arguments are ignored: the forced-disconnect timer stops and the machine is
     * disconnected.
     */
    public final void finishAndReset(BaseDialogFragment3 dialog, int buttonPosition) {
        cancelDelayedTask();
        checkReadiness();
    }

    public void setPurchaseSession(ProductInfo product, CCDTicket ticket) {
        dialogManager = product;
        this.ticket = ticket;
    }

    /**
     * Ends the transaction and the stored error, then opens help for button 2 or returns to the
     * splash screen for any other button.
     */
    public final void openHelpOrSplash(BaseDialogFragment3 dialog, int buttonPosition) {
        finishTransaction();
        closeProductListIfDisconnected();
        chargeController = null;
        cardEmulationState = null;
        if (buttonPosition == 2) {
            Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
            // Help link with the app id and version name filled in.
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
        return isCompleteMultiPaymentSettings;
    }

    public final void onHelpRequested(BaseDialogFragment3 f, int which) {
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
        return isCompletePassAuthorize;
    }

    public final void onDialogDismissed(BaseDialogFragment3 dialog, int which) {
        // Only button 0 releases the dialog reference.
        if (which == 0) {
            chargeController = null;
            dialogShowing = false;
        }
    }

    public void setChangeAmount(double value) {
        this.balance = value;
    }

    public boolean isRefundEnabled() {
        return isCompletePayAuthorize;
    }

    public final void onErrorDialogClick(String errorCode, View view) {
        // Only the single button reacts. It returns to the splash screen, and for T1 to T3 also
        // resets the session and disconnects.
        if (view.getId() == R.id.one_button) {
            Intent intent = new Intent(VmApp.getAppContext(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getCurrentActivity().startActivity(intent);
            chargeController = null;
            errorDialog = null;
            if (errorCode.equals("T1") || errorCode.equals("T2") || errorCode.equals("T3")) {
                resetSession();
                checkReadiness();
            }
        }
    }

    public void startPurchase(int procedureMode) {
        if (sdkWrapper == null) {
            return;
        }
        // Clears the charge-started flag before every start attempt.
        chargeStarted = false;
        // An already authorized procedure is not started again.
        if (!isAuthorized()) {
            CCDTicket ticket = findTicket();
            isPurchaseFlowActive = true;
            // With card emulation enabled and a connection available, products are read from the
            // machine and the wrapper is kept; otherwise the SDK purchase procedure starts with
            // the matching ticket.
            if (VmApp.getInstance().isCardEmulationEnabled() && VmApp.getInstance().isConnectionAvailable()) {
                readProducts(connectedMachine, false);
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

    public final void onRestartRequested(BaseDialogFragment3 dialog, int which) {
        resetSession();
        checkReadiness();
        Intent intent = new Intent(VmApp.getAppContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getCurrentActivity().startActivity(intent);
        chargeController = null;
    }

    public void stopPurchase() {
        if (sdkWrapper == null) {
            return;
        }
        // Nothing to stop unless the start succeeded.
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

    public final void onPermissionResult(boolean granted) {
        // Permission granted: the manager scan starts, then the auto-connecter; a failed start
        // skips auto-connect.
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
        this.listenerRef = new WeakReference<>(l);
    }

    @Nullable
    public List<CCDTicket> getTickets() {
        return tickets;
    }

    /**
     * Only logs the nearest machine, or its absence.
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
        // Two fixed vibration settings passed straight to the SDK.
        CCSDK.setVibrationCount(1, 0);
        CCSDK.setVibrationCount(0, 1);
    }

    public Date getLastPurchaseDate() {
        return connectedAt;
    }

    @RequiresApi(api = 31)
    public void prepareStartVmSearch() {
        // Without Bluetooth permission nothing starts.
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

    public void setup(Context context) {
        Logger3.info("SDKManager - setup()start");

        this.eventLogger = new AnalyticsLogger();
        // With setup already done and no pending dialog, only the search is restarted if it
        // stopped.
        if (isFlagOrReady() && (VmApp.getInstance().getPendingDialog() == null)) {
            Logger3.info("SDKManager - setup() - CCSDK のセットアップは完了している "
                    + isFlagOrReady()
                    + ", "
                    + (VmApp.getInstance().getPendingDialog() == null));
            if (!CCVendingMachineManager.sharedVMManager(VmApp.getAppContext()).isRunning()) {
                Logger3.info("SDKManager - startVMSearch() call 1");
                startVmSearch();
            }
            return;
        }

        // From here on each step must succeed: a failure is reported and setup returns, leaving
        // `setupDone` false until the receivers are registered.
        chargeMode = ChargeMode.NONE;
        VmChargeSettings settings = VmApp.getInstance().getChargeSettings();
        if (settings != null) {
            vmChargeType = settings.getVMChargeType();
        }

        // Any running search and auto-connect stop before the SDK is initialised again.
        stopVmSearch2();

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

        if (!isSetupParamsValid()) {
            Logger3.info("ユーザーの設定値が設定されていないため、58.接続先サーバーの設定をスキップします");
            return;
        }

        TracingLogParams params = new TracingLogParams();
        try {
            String cardIdm = VmApp.getInstance().getHardwareNo();
            params.setHardwareNo(cardIdm);
            logError("app_sdk-CCCard-initWithHardwareNo", "2", null, params, false);
            // The card is built from the hardware number's bytes in the default charset.
            this.card = new CCCard(cardIdm.getBytes());
            this.card.setCallback(this.cardCallback);
            VmApp.getInstance().setRestartSdkManager(Boolean.FALSE);
        } catch (Exception e) {
            logError("app_sdk_error-CCCard-initWithHardwareNo", "2", null, params, false);
            VmApp.getInstance().reportStartError(CCCard.class.getSimpleName(), "-", e);
            return;
        }

        try {
            long userId = Long.parseLong(VmApp.getInstance().getAppIdSuffix());
            this.autoConnecter = new CCVendingMachineAutoConnecter(context, this.card, -1, userId, vmChargeType, chargeLevel);
            this.autoConnecter.setCallback(this.autoConnecterCallback);
        } catch (Exception e) {
            VmApp.getInstance().reportStartError(CCVendingMachineAutoConnecter.class.getSimpleName(), "-", e);
            return;
        }

        CCVM88hFileManager.shared88hFileManager().setCallback(this.fileCallback);

        // Region and discovery actions arrive through the local broadcast manager; button
        // availability comes through the SDK's notification center.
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

        // Set before the vibration and model steps, so a failure in those still leaves setup
        // marked done.
        this.setupDone = true;

        try {
            setVibrationSetting();
        } catch (Exception e) {
            VmApp.getInstance().reportStartError(CCSDK.class.getSimpleName(), "setVibrationCount", e);
            return;
        }

        try {
            if (VmApp.getInstance().getPendingDialog() == null) {
                Logger3.info("SDKManager - setup - setModelDependentInfo call");
                // Model info is fetched only without a pending dialog; it starts the machine
                // search when done.
                fetchModelDependentInfo();
            }
        } catch (Exception e) {
            VmApp.getInstance().reportStartError(CCSDK.class.getSimpleName(), "setModelDependentInfo", e);
            return;
        }

        Logger3.info("CCSDK のセットアップが完了。");
    }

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

        // Any failure while reading gives 0.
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

        // Stored before the info fetch so that `getProducts` already sees them.
        this.products = products;
        try {
            ProductInfoFetcher.INSTANCE.fetchVmInfo(machine, this.deviceInfo, products, getCurrentActivity(), transactionId);
        } catch (JSONException e) {
            Logger3.error("Error: failed to convert json." + e);
        }
        // A new single-thread executor for the 2-second wait keeps this thread free.
        Executors.newSingleThreadExecutor().execute(() -> enablePurchaseDialogAfterDelay());
        productsLoaded = true;

        // The state listener hears `onAuthError` once the products are loaded.
        StateListener l = this.connectionListener;
        if (l != null) {
            l.onAuthError();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public final void handleChargeFailure(PaymentType paymentType, @Nullable CCError ccError, String transactionId) {
        logError("app_sdk_error-CCDTicketCardEmulationCompletionReceiverCallback-onCompleteDTicketCardEmulation", "4",
                transactionId, new TracingLogParams(ccError), false);

        Logger3.warn("Dチケットに関するカードエミュレーション失敗。 error=" + ccError);
        PayAuthorizeManager.INSTANCE.checkTransactionError(transactionId, getCurrentActivity(), new PayAuthorizeManager.TransactionErrorListener() {
            @Override
            public void onHttpError(int errorCode) {
                // HTTP failure: the T3 dialog opens and the screen resets.
                handleCardError("T3", ccError, paymentType);
                resetPurchaseState();
            }

            @Override
            public void onTransactionError(@NonNull TransactionError error) {
                boolean paymentSettled =
                        error.getPaymentInfo().getStatus() == TransactionError.PaymentStatus.PAYMENT_STATUS_SETTLED.getStatus();
                boolean stampGranted =
                        error.getBrandStampsInfo().getStatus() != TransactionError.StampsStatus.STAMP_STATUS_NOT_GRANTED.getStatus();

                // A settled payment counts as success despite the emulation error: the exchanged
                // screen opens with the stamp flag and the stamp step skipped.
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

    public void showCashCharged(@Nullable VmChargeResult result, int amount) {
        Intent intent = new Intent(VmApp.getAppContext(), CashChargedActivity.class);
        if (result != null) {
            // The charge date is the first parameter of the first reason in the result.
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
        // Disconnects, then ends the transaction.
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

            // Only the negative button acts: it disconnects.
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

    @Nullable
    public CCDTicket findTicket() {
        // The card code comes from the authorized card type; a ticket matches when its serial
        // equals that code. For example, CREDIT gives code 1, so the ticket with serial 1 is
        // chosen.
        final long code = getPayCardCode();
        // No ticket list means no ticket.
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
        // Moves the current screen on by a fixed transition.
        ScreenTransition.start(getCurrentActivity(), 2, 0L, 0);
    }

    public SDKWrapper getSdkWrapper2() {
        return sdkWrapper;
    }

    public void clearBusy() {
        setupDone = false;
    }

    public boolean getBusy() {
        return setupDone;
    }

    public boolean getProgressBarHidden() {
        Logger2.warn("プログレスバー表示不可:" + progressBarHidden);
        return progressBarHidden;
    }

    public void unregisterAuthListener(@NonNull StateListener listener) {
        // Compared by identity, not by `equals`.
        if (connectionListener == listener) {
            Logger2.info("SDKの認証状態通知用のコールバックを解除");
            connectionListener = null;
        } else {
            Logger2.info("新規に別のコールバックが設定されているためSDKの認証状態通知用のコールバックを解除しない");
        }
    }

    /**
     * 販売中の商品の価格設定に不備があればログを送信する
     */
    public void checkProductPrices() {
        if (products == null) {
            return;
        }
        for (CCVMProduct product : products) {
            // Only products in state 3 are checked. The first problem is logged and the check
            // stops, so at most one event is sent per call.
            if (product.getState() != 3) {
                continue;
            }

            Integer price = getInstance().getCashPrice(product);
            if (price == null) {
                logIncorrectSetting(IncorrectSettingType.NO_PAYMONEY.getValue());
                return;
            } else if (price <= 0) {
                logIncorrectSetting(IncorrectSettingType.UNDER_0YEN.getValue());
                return;
            }
        }
    }

    /**
     * PAY一時ステータスエラーのダイアログ表示
     */
    public final void handlePaymentDisconnect() {
        // Shown only with a visible screen; closing the dialog stops the disconnect timer and
        // disconnects.
        Activity activity = getCurrentActivity();
        if (activity != null && VmApp.isActivityVisible()) {
            chargeController = PaymentErrorLinkDialog.newInstance(
                    activity.getString(R.string.payTempStatusErrorDialogTitle),
                    activity.getString(R.string.payTempStatusErrorDialogMessage),
                    activity.getString(R.string.payTempStatusErrorDialogLink),
                    null, null);
            chargeController.setResultListener((dialogFragment, resultCode) -> {
                finishAndReset(dialogFragment, resultCode);
            });
            resetPurchaseState();
            chargeController.show(activity.getFragmentManager(), "PayPurchaseErrorWithLinkDialogFragment");
        }
    }

    /**
     * PAY決済失敗時のエラー画面表示。
     * @param title タイトル
     * @param message メッセージ
     * @param link リンク
     * @param typeId typeid
     * @param isOrderExpired 期間切れかどうか
     */
    public void showPayPurchaseError(String title, String message, String link, String typeId, boolean isOrderExpired) {
        Activity activity = getCurrentActivity();
        // The screen is reset before the dialog is shown.
        if (activity != null && VmApp.isActivityVisible()) {
            resetPurchaseState();
            chargeController = PayPurchaseErrorDialog.newInstanceWithFlag(title, message, link, typeId, isOrderExpired);
            chargeController.show(activity.getFragmentManager(), "PayPurchaseErrorDialogFragment");
        }
    }

    /**
     * 残高取得
     */
    public double getBalance() {
        return balance;
    }

    /**
     * おつりチャージ結果のローカル通知を表示する
     * @param chargeAmount チャージ額（1未満は失敗）
     */
    public void showChargeNotification(int chargeAmount) {
        BaseActivity activity = getCurrentActivity();
        if (activity != null) {
            String title = activity.getString(R.string.walletTopTitle);
            Intent intent = new Intent(activity, ChargeNotificationReceiver.class);
            intent.putExtra("isChargeSuccess", chargeAmount >= 1);
            // The request code comes from the current time so each notification has its own
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(VmApp.getAppContext(),
                    (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
            String text;
            // Amounts of 1 or more count as success; 0 or below shows the failure text.
            if (chargeAmount >= 1) {
                text = activity.getString(R.string.chrgedPushText, Integer.valueOf(chargeAmount));
            } else {
                text = activity.getString(R.string.cashChargeFailed);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(activity,
                    "importantNotificationChannelId").setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.info_icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.info_icon))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
            NotificationChannel channel = new NotificationChannel("importantNotificationChannelId", title,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(text);
            // The channel is created on every call with the same id. The notification id is always
            // 0, so a new notification replaces the previous one.
            activity.getSystemService(NotificationManager.class).createNotificationChannel(channel);
            NotificationManagerCompat.from(activity).notify(0, builder.build());
            VmApp.getInstance().attachDataStore(activity, "おつりチャージ - 受付完了（ローカルPUSH）");
            if (chargeAmount >= 1) {
                Map<AnalyticsParamKey, String> params = new HashMap<>();
                params.put(AnalyticsParamKey.CHARGE_AMOUNT, String.valueOf(chargeAmount));
                AnalyticsTracker.logEvent(activity, TrackingEvent.PUSH_RECEIVE_CHANGECHARGESUCCESS, params);
            } else {
                AnalyticsTracker.logEvent(activity, TrackingEvent.PUSH_RECEIVE_CHANGECHARGEERROR, null);
            }
        }
    }

    public long getPayCardCode() {
        PayAuthorizeVO.CardType type = VmApp.getInstance().getAuthorizeCardType();

        // Any type not listed, including null, gives 0, which matches no ticket in `findTicket`.
        long cardCode = 0;
        if (type == PayAuthorizeVO.CardType.CREDIT
                || type == PayAuthorizeVO.CardType.DEBIT
                || type == PayAuthorizeVO.CardType.PREPAID) {
            // CREDIT:クレジット、DEBIT:デビット:PREPAID:プリペイド
            cardCode = 1;
        } else if (type == PayAuthorizeVO.CardType.LINEPAY) {
            // LINEPAY:LINE PAY
            cardCode = 2;
        } else if (type == PayAuthorizeVO.CardType.PAYPAY) {
            // PAYPAY:PayPay
            cardCode = 3;
        } else if (type == PayAuthorizeVO.CardType.RAKUTENPAY) {
            // RAKUTENPAY:楽天ペイ
            cardCode = 4;
        } else if (type == PayAuthorizeVO.CardType.AUPAY) {
            // AUPAY:au PAY
            cardCode = 5;
        } else if (type == PayAuthorizeVO.CardType.DBARAI) {
            // DBARAI:d払い
            cardCode = 6;
        } else if (type == PayAuthorizeVO.CardType.MERPAY) {
            // MERPAY:メルPay
            cardCode = 7;
        } else if (type == PayAuthorizeVO.CardType.APPLEPAY) {
            // APPLEPAY:Apple Pay
            cardCode = 8;
        } else if (type == PayAuthorizeVO.CardType.WALLETPAY) {
            // WALLETPAY:ウォレットペイ
            cardCode = 9;
        } else if (type == PayAuthorizeVO.CardType.AEONPAY) {
            // AEONPAY:イオンペイ
            cardCode = 10;
        }
        return cardCode;
    }

    /**
     * 商品交換完了画面を表示する
     * @param paymentType 決済手段
     * @param isStampDelay isStampDelay
     * @param isSkipGetStamp isSkipGetStamp
     * @param othwidKey othwid_key
     */
    public final void startProductExchangedScreen(PaymentType paymentType, boolean isStampDelay, boolean isSkipGetStamp, String othwidKey) {
        // A purchase started from the machine button is counted as fast mode once, and the state
        // resets.
        if (buttonState == ButtonState.BUTTON) {
            AnalyticsTracker.trackEvent(VmApp.getAppContext(), AnalyticsEvent.VMCONNECTION_PURCHASE_FASTMODE);
            buttonState = ButtonState.UNDEFINED;
        }

        Activity activity = getCurrentActivity();
        if (activity != null && VmApp.isActivityVisible()) {
            Intent intent;
            // A CVM gets its own exchanged screen and sets the flag `isPaymentPending` reports.
            if (getStrictVmType() == MachineType.CVM) {
                autoConnectActive = true;
                intent = new Intent(VmApp.getAppContext(), CvmProductExchangedActivity.class);
            } else {
                intent = new Intent(VmApp.getAppContext(), ProductExchangedActivity.class);
            }
            intent.putExtra("isStampDelay", isStampDelay);
            intent.putExtra("isSkipGetStamp", isSkipGetStamp);
            intent.putExtra("othwid_key", othwidKey);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("paymentType", paymentType.name());

            // Product and ticket go along only for non-cash payments.
            if (paymentType != PaymentType.CASH) {
                intent.putExtra("selectedProduct", new Gson().toJson(dialogManager));
                intent.putExtra("selectedTicket", new Gson().toJson(ticket));
            }
            VmApp.getAppContext().startActivity(intent);

            // The selection is cleared only after a screen was opened.
            clearSelection();
        }
        // In the background, an open product list closes instead.
        if (activity != null && !VmApp.isActivityVisible()) {
            if (activity instanceof ProductListActivity || activity instanceof CvmProductListActivity) {
                Logger2.warn("製品選択画面が表示されていた場合、閉じる");
                activity.finish();
            }
        }
    }

    /**
     * スタンプ付与のAPIリクエスト。
     * @param vendingMachine 自販機
     * @param compensateInfoList 付与情報
     * @param ccVMProductList 商品情報
     * @param paymentType 決済手段
     */
    public void sendCompensateStamp(CCVendingMachine vendingMachine, List<CompensateInfo> compensateInfoList, List<CCVMProduct> ccVMProductList, PaymentType paymentType, String transactionId, CCError error, PurchaseCallback callback) {
        ApiRequests request = new ApiRequests();
        Map<String, Object> map = new HashMap<>();

        CCVMInfo vmInfo = vendingMachine.getVMInfo();

        // Without machine info, fixed placeholder codes and type 0 are sent.
        if (vmInfo == null) {
            map.put("machineCode", "9999999999");
            map.put("locationCode", "9999999999");
            map.put("bottlersCode", "99");
            map.put("areaCode", "999999");
            map.put("vmType", 0);
        } else {
            map.put("machineCode", String.valueOf(vendingMachine.getVMInfo().getMachineCode()));
            map.put("locationCode", String.valueOf(vendingMachine.getVMInfo().getLocationCode()));
            map.put("bottlersCode", String.valueOf(vendingMachine.getVMInfo().getBottlerCode()));
            map.put("areaCode", String.valueOf(vendingMachine.getVMInfo().getAreaCode()));
            map.put("vmType", vendingMachine.getVMInfo().getType());
        }

        // The newest selection is the purchased product. A VM needs exact product code and
        // temperature; other machines compare only the first three digits of the six-digit
        // zero-padded code. For example, 123456 and 123789 match, and 4567 becomes "004".
        if (compensateInfoList.size() >= 1) {
            CompensateInfo compensateInfo = compensateInfoList.get(compensateInfoList.size() - 1);
            map.put("productsCode", compensateInfo.getProductCode());
            map.put("productCategoryCode", compensateInfo.getTemperature());
            if (ccVMProductList != null && ccVMProductList.size() > 0) {
                for (int i = 0; i < ccVMProductList.size(); i++) {
                    if (getStrictVmType() == MachineType.VM) {
                        // VMの場合
                        if (ccVMProductList.get(i).getBottlerProductCode() == compensateInfo.getProductCode() && ccVMProductList.get(i).getTemperature() == compensateInfo.getTemperature()) {
                            map.put("purchasePrice", ccVMProductList.get(i).getPrice());
                            break;
                        }
                    } else {
                        // CVMの場合
                        if (
                                String.format(Locale.JAPAN, "%06d", ccVMProductList.get(i).getBottlerProductCode()).substring(0, 3).equals(String.format(Locale.JAPAN, "%06d", compensateInfo.getProductCode()).substring(0, 3)) && ccVMProductList.get(i).getTemperature() == compensateInfo.getTemperature()) {
                            map.put("purchasePrice", ccVMProductList.get(i).getPrice());
                            break;
                        }
                    }
                }
            } else {
                // No product list sends a price of 0; a list without a match sends no price.
                map.put("purchasePrice", 0);
            }
        } else {
            // No selection recorded: fixed product, category and a price of 0 are sent.
            map.put("productsCode", 2);
            map.put("productCategoryCode", "3");
            map.put("purchasePrice", 0);
        }

        logEvent("app_api-compensateStamp", "2", transactionId, false);
        // The response handler continues with the stamp result and the purchase callback.
        request.postForm(new CompensateResponseHandler(this, getCurrentActivity(),
                getCurrentActivity(), error, transactionId, paymentType, callback), map);
    }

    /**
     * mtypeで自販機種別を判定する。
     * @return 自販機種別
     */
    public MachineType getStrictVmType() {
        // Without machine info or device data the type is UNKNOWN, and a type other than 0 or 1 is
        // also UNKNOWN. `getVmType` differs by treating anything but CVM as VM.
        if ((vmInfo != null) && vmInfo.hasDeviceInfo()) {
            //mtype=0はVM, mtype=1はC-VM
            if (vmInfo.hasDeviceInfo() && vmInfo.getType() == 0L) {
                Logger2.debug("[getStrictVmTypeByMtype]VM");
                return MachineType.VM;
            } else if (vmInfo.hasDeviceInfo() && vmInfo.getType() == 1L) {
                Logger2.warn("[getStrictVmTypeByMtype]CVM");
                return MachineType.CVM;
            } else {
                Logger2.warn("[getStrictVmTypeByMtype]UNKNOWN");
                return MachineType.UNKNOWN;
            }
        } else {
            Logger2.warn("[getStrictVmTypeByMtype]vmInfoなし");
        }

        return MachineType.UNKNOWN;
    }

    /**
     * 決済手段を現金に戻す
     */
    public final void resetPaymentType() {
        paymentType = PaymentType.CASH;
    }

    /**
     * sdkwrapper経由で選択した商品を送信する。
     * @param ccVMProduct 購入商品
     */
    public void purchaseViaSdk(CCVMProduct ccVMProduct) {
        if (sdkWrapper == null) {
            return;
        }
        // Sent only after the procedure started; the choice is marked as made in the app.
        if (isAuthorized()) {
            Logger2.info("sdkWrapper　アプリで選択された商品をSDKWrapper経由で購入する product：" + ccVMProduct);
            sdkWrapper.selectProduct(ccVMProduct, selectProductCallback);
            buttonState = ButtonState.NOT_BUTTON;
        }
    }

    public List<Object> buildProductInfo(@NonNull CCVMProduct ccVMProduct) {
        // Each entry is a "name:value" string for the trace log.
        List<Object> mapList = new ArrayList<>();
        mapList.add("bottlerproductcode:" + ccVMProduct.getBottlerProductCode());
        mapList.add("temperature:" + ccVMProduct.getTemperature());
        mapList.add("state:" + ccVMProduct.getState());
        mapList.add("price:" + ccVMProduct.getPrice());
        mapList.add("moneylist:" + ccVMProduct.getMoneyList());
        return mapList;
    }

    /**
     * 商品にマネーブランド1001の金額が設定されているかチェック。
     * @param ccVmProduct 選択商品
     * @return 1円以上の金額が設定されているかどうか
     */
    public final boolean hasEnoughMoney(@NonNull CCVMProduct ccVmProduct) {
        // No machine info means no check is possible, so false.
        if (vmInfo == null) {
            return false;
        }

        // 自販機のマネーブランドリストで1001の位置(Index)を探す
        int index = vmInfo.getMoneyBrandList().indexOf(1001);
        if (index != -1 && ccVmProduct.getMoneyList() != null) {

            // 商品の金額リストにそのIndexがない場合は対象外
            if (ccVmProduct.getMoneyList().size() - 1 < index) {
                return false;
            }

            // Indexで取得した商品の金額
            int amount = ccVmProduct.getMoneyList().get(index);

            // 金額は1円以上でないとNG
            if (amount <= 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Nullable
    public CCError getError() {
        return lastError;
    }

    public final void onTicketEmulationComplete(PaymentType paymentType, String transactionId) {
        logEvent("app_sdk-CCDTicketCardEmulationCompletionReceiverCallback-onCompleteDTicketCardEmulation", "4", transactionId, false);

        switch (paymentType) {
            case TICKET:
                Logger2.warn("チケットを使ってドリンクに交換しました");
                // A charge-required ticket counts as a sampling ticket, otherwise as a reward
                // ticket; both are logged with this controller's `hardwareNo` field.
                if (chargeRequired) {
                    if (getVmType() == MachineType.VM) {
                        VmApp.getInstance().updateSecureData("ticket", "sampling", hardwareNo);
                    } else if (getVmType() == MachineType.CVM) {
                        VmApp.getInstance().updateSecureData("ticket-cvm", "sampling", hardwareNo);
                    }
                    Logger2.debug("Adjust: サンプリングチケット使用");
                    VmApp.getInstance().trackAdjustEvent(AnalyticsManager.eventUseSamplingTicket());
                    break;
                }
                if (getVmType() == MachineType.VM) {
                    VmApp.getInstance().updateSecureData("ticket", "reward", hardwareNo);
                } else if (getVmType() == MachineType.CVM) {
                    VmApp.getInstance().updateSecureData("ticket-cvm", "reward", hardwareNo);
                }
                Logger2.debug("Adjust: リワードチケット使用");
                VmApp.getInstance().trackAdjustEvent(AnalyticsManager.eventUseRewardTicket());
                VmApp.getInstance().setUseTicketReview(true);
                break;
            // PAY is only logged; other types do nothing here.
            case PAY:
                Logger2.warn("Payを使ってドリンクに交換しました");
                break;
        }

    }

    @NonNull
    public List<TicketInfo> getCokeCardProducts() {
        List<TicketInfo> cokeCardProducts = this.cokeCardProducts;
        // Never null, so callers can iterate directly.
        return cokeCardProducts == null ? new ArrayList<>() : cokeCardProducts;
    }

    public void handleVmDisconnect() {
        // In the background a notification by machine type is posted. In the foreground the
        // disconnect screen opens unless `bleEnabled` is set.
        if (!VmApp.isActivityVisible()) {
            Logger2.warn("バックグラウンド時自販機接続の切断");
            if (getStrictVmType() == MachineType.VM) {
                LocalNotificationSender.showLocalNotification(2002);
                Logger2.warn("バックグラウンドでVMと切断");
            } else if (getStrictVmType() == MachineType.CVM) {
                LocalNotificationSender.showLocalNotification(2012);
                Logger2.warn("バックグラウンドでCVMと切断");
            } else {
                LocalNotificationSender.showLocalNotification(2013);
            }
        } else if (!bleEnabled) {
            finishSession();
        }
    }

    public final void finishSession() {
        // Nothing opens in the background or over the maintenance or ticket screens.
        if (!VmApp.isActivityVisible()) {
            Logger2.info("バックグラウンドなので自販機切断完了画面の表示はスキップ。");
            return;
        }
        Activity activity = VmApp.activityTracker.getTopActivity();

        if (activity != null && activity instanceof MaintenanceInformationActivity) {
            Logger2.info("メンテナンス画面表示中は切断完了画面の表示はスキップ。");
            return;
        } else if (activity != null && activity instanceof CokeCardActivity) {
            Logger2.info("チケット画面表示中は切断完了画面の表示はスキップ。");
            return;
        }

        // The transaction ends and stale product lists close before the machine screen opens in
        // disconnect mode.
        finishTransaction();
        closeProductListIfDisconnected();

        Intent intent = new Intent(VmApp.getAppContext(), VendingMachineActivity.class);
        intent.putExtra("disconnect", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VmApp.getAppContext().startActivity(intent);
    }

    /**
     * The proximity guide is shown to the user; logged like the connected screen.
     */
    public void onGuideShown() {
        logEvent("app_action-show-VendingGuideView", "4", transactionId, false);
    }

    public void showVendingConnectedScreen() {
        Logger2.info("showVendingConnectedActivity.");
        // Nothing opens in the background or over the maintenance screen.
        if (!VmApp.isActivityVisible()) {
            Logger2.info("バックグラウンドなので自販機接続完了画面の表示はスキップ。");
            return;
        }
        Activity activity = VmApp.activityTracker.getTopActivity();

        if (activity != null && activity instanceof MaintenanceInformationActivity) {
            Logger2.info("メンテナンス画面表示中は完了画面の表示はスキップ。");
            return;
        }

        Intent intent = new Intent(VmApp.getAppContext(), VendingConnectedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VmApp.getAppContext().startActivity(intent);

        logEvent("app_action-show-VendingConnectedView", "4", transactionId, false);
    }

    /**
     * Loads the charge settings from the server and applies the charge mode and type.
     */
    public void loadChargeSettings() {
        // Unlike the machine version, this one neither touches the readiness flags nor authorizes.
        new CampaignRequest().fetchCampaign(null, new BaseActivityTask(getCurrentActivity(), getCurrentActivity()) {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                VmApp.getInstance().setChargeSettingsJson(response.getBody());
                VmChargeSettings settings = new Gson().fromJson(response.getBody(), VmChargeSettings.class);
                // chargeLevel is always forced to 1, whatever the response. Only the type comes
                // from the settings.
                chargeLevel = 1;
                vmChargeType = settings.getVMChargeType();
            }

            @Override
            public void onError(int statusCode, HttpAsyncTask task) {
                VendingConnectedActivity.updateErrorCode(999);
            }

            @Override
            public void onMaintenance(MaintenanceType type) {
                if (MaintenanceType.ALL == type) {
                    super.onMaintenance(type);
                    return;
                }
                VendingConnectedActivity.updateErrorCode(503);
            }
        });
    }

    public final void logIncorrectSetting(String settingType) {
        // Uses `vmInfo` directly, so callers need machine info first.
        String connectedVm = vmInfo.getBottlerCode() + "_" + vmInfo.getLocationCode() + "_" + vmInfo.getMachineCode();
        Map<AnalyticsParam, String> params = new HashMap<>();
        params.put(AnalyticsParam.CONNECTED_VM, connectedVm);
        params.put(AnalyticsParam.INCORRECTSETTING_TYPE, settingType);
        AnalyticsLogger.logEvent(VmApp.getAppContext(), AnalyticsEvent.VMCONNECTION_GET_INCORRECTSETTING, params);
    }

    public void showGettingStampErrorDialog() {
        Activity activity = getCurrentActivity();
        // Dialogs appear only with a current activity in the foreground. Otherwise nothing is
        // shown and chargeController keeps its previous value.
        if (activity != null && VmApp.isActivityVisible()) {
            ErrorInfo error = cardEmulationState;
            String errorType = error != null ? error.getErrorCode() : null;
            chargeController = VmGettingStampErrorDialogFragment.newInstance(errorType);
            chargeController.setResultListener((dialog, which) -> openHelpOrSplash(dialog, which));
            chargeController.show(activity.getFragmentManager(), "VmGettingStampErrorDialogFragment");
        }
    }

    public void onTicketReceived(Product productData, CCDTicket ticket, PaymentType paymentType) {
        // The payment type is set before the timer so that the timeout task sees a non-cash
        // purchase.
        setPaymentType(paymentType);
        Logger2.info("changeDrinkByTicket. productData=" + productData + ", ticket.ticketSerial=" + ticket.getTicketSerial());
        Logger2.info("changeDrinkByTicket. bottlerProductCode=" + productData.ccvmProduct.getBottlerProductCode() + ", price=" + productData.ccvmProduct.getPrice());
        // Any earlier exchange timeout is removed, then a new 25-second timeout starts.
        Handler handler = purchaseTimeoutHandler;
        if (handler != null) {
            handler.removeCallbacks(purchaseTimeoutTask);
        }
        purchaseTimeoutHandler = new Handler();
        purchaseTimeoutHandler.postDelayed(purchaseTimeoutTask, 25000L);
        try {
            CCVendingMachine machine = connectedMachine;
            // Without a machine, only the timer is left running.
            if (machine == null) {
                return;
            }
            CCVendingMachineDTicketHelper.purchaseProduct(machine, bleCallback, productData.ccvmProduct, productData.ccjcProductCode, ticket);
            logEvent("app_sdk-CCVendingMachineDTicketHelper-purchaseProduct", "2", transactionId, false);
            // Promotion 0 is kept for the error dialogs.
            noPromotion = ticket.getPromotion() == 0;
            selectedProductCode = productData.jsProductsCode;
        } catch (CCException e) {
            Logger2.error("\u30c1\u30b1\u30c3\u30c8\u4f7f\u7528\u958b\u59cb\u6642\u306b\u4f8b\u5916\u767a\u751f", e);
            logError("app_sdk_error-CCVendingMachineDTicketHelper-purchaseProduct", "2", transactionId, new TracingLogParams(e), false);
            // A failed start checks the transaction, shows T1 and resets the screen.
            PayAuthorizeManager.INSTANCE.checkTransactionError(transactionId, getCurrentActivity(), null);
            handleCardError("T1", e.getError(), paymentType);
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
            // Reported only for a machine that supports pay but lacks money brand 1001 in its
            // list.
            if (info != null && info.getMoneyBrandList() != null && capability.isPay() && !vmInfo.getMoneyBrandList().contains(1001)) {
                logIncorrectSetting(IncorrectSettingType.NO_INDEX1001.getValue());
            }
        }
    }

    public void showStampOtherCompanyErrorDialog() {
        Activity activity = getCurrentActivity();
        if (activity != null && VmApp.isActivityVisible()) {
            chargeController = StampOtherCompanyErrorDialogFragment.newInstance();
            chargeController.setResultListener((dialog, which) -> onHelpRequested(dialog, which));
            chargeController.show(activity.getFragmentManager(), "VmGettingStampOtherCompanyErrorDialogFragment");
            VmApp.getInstance().setClientState((StampOtherCompanyErrorDialogFragment) chargeController);
        }
    }

    public final boolean isChargeReady() {
        // Both the charge-settings flag and the wallet flag must be set before the machine is
        // authorized.
        Logger2.info(" VmApp.getInstance().isCompleteChargeSettingStatus():" + VmApp.getInstance().isTransactionActive()
                + " VmApp.getInstance().isCompleteWalletStatus():" + VmApp.getInstance().isNotificationsPaused());
        return VmApp.getInstance().isTransactionActive() && VmApp.getInstance().isNotificationsPaused();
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
        // Only cash purchases are saved to the purchase history here.
        if (paymentType == PaymentType.CASH) {
            PurchaseRecorder.save(null, purchaseInfoVO, paymentType, ticket);
        }
    }

    public void showMaxTicketDialog() {
        Activity activity = getCurrentActivity();
        if (activity != null && VmApp.isActivityVisible()) {
            chargeController = MaxTicketDialogFragment.newInstance();
            chargeController.setResultListener((dialog, which) -> onDialogDismissed(dialog, which));
            chargeController.show(activity.getFragmentManager(), "VmMaxTicketDialogFragment");
        }
    }

    public final boolean supportsLoyaltyCharge(CCVendingMachine machine, CCVMDeviceInfo deviceInfo) {
        // Charge and loyalty support are required before the firmware is checked.
        if (machine.getCapability().isCharge() && machine.getCapability().isLoyalty()) {
            return isFirmwareSupported(deviceInfo);
        }
        return false;
    }

    public MachineType getVmType() {
        // No info gives UNKNOWN; otherwise only type 1 with device data is CVM, and everything
        // else is VM.
        CCVMInfo info = vmInfo;
        if (info == null) {
            Logger2.info("[getVmTypeByMtype]vmInfo\u306a\u3057");
            return MachineType.UNKNOWN;
        }
        if (info.hasDeviceInfo() && vmInfo.getType() == 1) {
            Logger2.info("[getVmTypeByMtype]CVM");
            return MachineType.CVM;
        }
        Logger2.info("[getVmTypeByMtype]VM");
        return MachineType.VM;
    }

    public void trackOlympicPoints() {
        long lastOlympicPointTime = VmApp.getInstance().getAcquirePointTime();
        long firstLaunchTime = VmApp.getInstance().getFirstRunTime();
        long now = System.currentTimeMillis() / 1000L;
        // 2592000 seconds = 30 days
        if (lastOlympicPointTime == 0L) {
            VmApp.getInstance().trackAdjustEvent(TrackingEvents.firstOlympicPoint());
            if (now - firstLaunchTime <= 2592000L) {
                VmApp.getInstance().trackAdjustEvent(TrackingEvents.firstOlympicPointWithin30Days());
            }
        } else if (now - lastOlympicPointTime > 2592000L) {
            VmApp.getInstance().trackAdjustEvent(TrackingEvents.olympicPointAfter30Days());
        }
        VmApp.getInstance().setAcquirePointTime(now);
    }

    public void showExchangeErrorDialog(String errorType, CCError error, PaymentType paymentType) {
        // The exchange timeout stops first.
        stopPurchaseTimer();
        Activity activity = getCurrentActivity();
        if (activity != null && VmApp.isActivityVisible()) {
            // cardEmulationState is replaced only when the dialog is actually shown. showStampErrorDialog
            // reads this value later.
            cardEmulationState = new ErrorInfo(errorType, error);
            ErrorDialogFragment dialog = ErrorDialogFragment.createInstance(cardEmulationState, noPromotion, paymentType);
            dialog.setOnCloseClickListener(view -> onErrorDialogClick(errorType, view));
            errorDialog = dialog;
            if (paymentType == PaymentType.PAY) {
                dialog.show(activity.getFragmentManager(), "VmPayExchangeErrorDialogFragment");
            } else {
                dialog.show(activity.getFragmentManager(), "VmTicketExchangeErrorDialogFragment");
            }
        } else if (errorType.equals("T3")) {
            disconnectMachine();
        }
    }

    public final void fetchMustBuy(PurchaseInfoVO.PurchaseInfo purchaseInfo, PaymentType paymentType, String orderWalletId, PurchaseCallback listener) {
        logEvent("app_api-wapi-getMustBuy", "2", orderWalletId, false);
        // The MUST BUY result continues the purchase in `executePurchase`.
        new MustBuyApi().getMustBuy(new MustBuyFetcher(this, purchaseInfo, paymentType, orderWalletId, listener));
    }

    public final void onPurchaseCompleted(PurchaseInfoVO.PurchaseInfo purchaseInfo, PaymentType paymentType, String orderWalletId, int walletPoint, PurchaseCallback listener) {
        int grantReward;
        // A reward counts only with a non-null count and the grant flag.
        if (purchaseInfo.getGrantRewardCount() != null && purchaseInfo.isGetGrantReward()) {
            grantReward = 1;
        } else {
            grantReward = 0;
        }
        // Foreground: the purchase is completed, then PAY-type payments answer the callback and
        // cash opens the stamp screen; product lists close.
        if (VmApp.isActivityVisible()) {
            trackPurchaseComplete("foreground", paymentType);
            VmApp.getInstance().trackAdjustEvent(TrackingEvents.purchaseCompleted());
            if (grantReward != 0) {
                VmApp.getInstance().trackAdjustEvent(TrackingEvents.rewardGranted());
            }
            completePurchase();
            BaseActivity activity = getCurrentActivity();
            if (activity == null) {
                return;
            }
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
                        Intent intent = buildTicketIntent(GetStampActivity.class, purchaseInfo);
                        intent.putExtra("othwid_key", orderWalletId);
                        intent.putExtra("wallet_point_key", walletPoint);
                        activity.startActivity(intent);
                        break;
                    }
                default:
                    break;
            }
            ActivityStack activityStack = VmApp.activityTracker;
            activityStack.finishActivity(ProductListActivity.class);
            activityStack.finishActivity(CvmProductListActivity.class);
            return;
        }
        // Background: completion plus notifications 2004 and 2005, and 2007 when a reward was
        // granted.
        completePurchase();
        trackPurchaseComplete("background", paymentType);
        VmApp.getInstance().trackAdjustEvent(TrackingEvents.purchaseCompleted());
        if (grantReward != 0) {
            VmApp.getInstance().trackAdjustEvent(TrackingEvents.rewardGranted());
        }
        LocalNotificationSender.showLocalNotification(2004);
        LocalNotificationSender.showLocalNotification(2005);
        if (purchaseInfo.isGetGrantReward()) {
            LocalNotificationSender.showLocalNotification(2007);
        }
    }

    public final void trackPurchaseComplete(String appState, PaymentType paymentType) {
        // The category is picked by `getVmType`, so an unknown machine with info counts as VM.
        if (getVmType() == MachineType.VM) {
            trackPurchase("purchase", appState, paymentType);
            Logger2.info("[GA]VM\u81ea\u8ca9\u6a5f\u8cfc\u8cb7\u5b8c\u4e86\u8a08\u6e2c:" + appState);
        } else if (getVmType() == MachineType.CVM) {
            trackPurchase("purchase-cvm", appState, paymentType);
            Logger2.info("[GA]CVM\u81ea\u8ca9\u6a5f\u8cfc\u8cb7\u5b8c\u4e86\u8a08\u6e2c:" + appState);
        } else {
            trackPurchase("purchase-unknown-vm", appState, paymentType);
            Logger2.info("[GA]UNKNOWN\u81ea\u8ca9\u6a5f\u8cfc\u8cb7\u5b8c\u4e86\u8a08\u6e2c:" + appState);
        }
    }

    public void showTicketNotAcceptDialog(@Nullable PaymentType paymentType) {
        Activity activity = getCurrentActivity();
        if (activity != null && VmApp.isActivityVisible()) {
            // The dialog varies with the promotion flag and whether it is a pack ticket.
            chargeController = TicketExchangeErrorDialog.newInstance(noPromotion, paymentType == PaymentType.PACK_TICKET);
            chargeController.setResultListener((dialog, which) -> finishAndReset(dialog, which));
            chargeController.show(activity.getFragmentManager(), "VmTicketNotAcceptErrorDialogFragment");
        }
    }

    public final void handleCashPurchase(PurchaseInfoVO purchaseInfoVO, PaymentType paymentType, String orderWalletId, PurchaseCallback listener) {
        VmApp app = VmApp.getInstance();
        // Stamps granted: vibrate for 500 ms if a vibration setting exists, then fetch MUST BUY.
        // No stamp during an SDK flow only clears `purchasing`; otherwise the exchanged screen
        // opens without the stamp step.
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
        // Progress closes only on a visible screen that can show dialogs; `ready` and the listener
        // are updated in every case.
        if (VmApp.isActivityVisible() && activity != null && activity.canShowDialog()) {
            activity.finishProgress();
        }
        ready = true;
        StateListener listener = connectionListener;
        if (listener != null) {
            listener.onReady();
        }
    }

    public final void trackPurchaseTime() {
        long lastPurchaseTime = VmApp.getInstance().getPayTime();
        long firstLaunchTime = VmApp.getInstance().getFirstRunTime();
        long now = System.currentTimeMillis() / 1000L;
        // 2592000 seconds = 30 days
        if (lastPurchaseTime == 0L) {
            if (now - firstLaunchTime <= 2592000L) {
                VmApp.getInstance().trackAdjustEvent(TrackingEvents.firstPurchaseWithin30Days());
            }
        } else if (now - lastPurchaseTime > 2592000L) {
            VmApp.getInstance().trackAdjustEvent(TrackingEvents.purchaseAfter30Days());
        }
        VmApp.getInstance().setPayTime(now);
    }

    public void startAutoConnect() {
        // The order of checks protects `autoConnecter`, which exists once `setupDone` is true.
        if (!setupDone) {
            Logger2.info("\u30bb\u30c3\u30c8\u30a2\u30c3\u30d7\u304c\u5b8c\u4e86\u3057\u3066\u3044\u306a\u3044\u305f\u3081\u3001\u81ea\u52d5\u63a5\u7d9a\u958b\u59cb\u51e6\u7406\u3092\u30b9\u30ad\u30c3\u30d7\u3057\u307e\u3059\u3002");
            return;
        }
        if (autoConnecter.isRunning()) {
            Logger2.info("\u65e2\u306b\u81ea\u52d5\u63a5\u7d9a\u51e6\u7406\u3092\u958b\u59cb\u3057\u3066\u3044\u307e\u3059\u3002");
            return;
        }
        if (!isSetupParamsValid()) {
            Logger2.info("\u30e6\u30fc\u30b6\u30fc\u306e\u8a2d\u5b9a\u5024\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u305f\u3081\u300160. \u81ea\u52d5\u8ca9\u58f2\u6a5f\u3078\u306e\u81ea\u52d5\u63a5\u7d9a\u3092\u30b9\u30ad\u30c3\u30d7\u3057\u307e\u3059");
            return;
        }
        Logger2.info("\u81ea\u52d5\u63a5\u7d9a\u51e6\u7406\u3092\u958b\u59cb\u3057\u307e\u3059\u3002");
        try {
            // The current charge values are pushed before each start.
            autoConnecter.setChargeMode(chargeLevel);
            autoConnecter.setChargeType(vmChargeType);
            autoConnecter.start();
            logEvent("app_sdk-CCVendingMachineAutoConnecter-start", "2", null, false);
        } catch (Exception e) {
            TracingLogParams params = new TracingLogParams();
            params.setUserId(autoConnecter.getUserId());
            params.setChargeMode(chargeLevel);
            params.setChargeType(vmChargeType);
            logError("app_sdk_error-CCVendingMachineAutoConnecter-start", "2", null, params, false);
            VmApp.getInstance().reportStartError(CCVendingMachineAutoConnecter.class.getSimpleName(), "start", e);
            return;
        }
        Logger2.debug("startAutoConnect end.");
    }

    public final void handlePurchaseResult(PurchaseInfoVO purchaseInfoVO, PaymentType paymentType, String orderWalletId, PurchaseCallback listener) {
        // Only PAY-type payments and cash are handled; app purchase state is cleared right away
        // while the requests continue.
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
        VmApp.getInstance().clearPurchaseState();
    }

    public boolean hasDetectedMachines() {
        return !getDetectedMachines().isEmpty();
    }

    public void sendFilesToPio() {
        try {
            // Files are sent only in server mode 3 and when at least one file exists.
            if (VmApp.getInstance().getServerMode() == 3) {
                CCVM88hFileManager manager = CCVM88hFileManager.shared88hFileManager();
                if (getFileCount() > 0) {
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

    public void startDisconnectTimer(int waitingMillis) {
        Logger2.debug("startDisConnectTimer. waitingMillis=" + waitingMillis);
        // Any earlier timer is removed first, so one forced disconnect is queued at a time.
        if (forceDisconnectHandler != null) {
            Logger2.debug("removeCallbacks.");
            forceDisconnectHandler.removeCallbacks(forceDisconnectTask);
            disconnectTimerStartedAt = -1L;
        }
        forceDisconnectHandler = new Handler(Looper.getMainLooper());
        forceDisconnectHandler.postDelayed(forceDisconnectTask, waitingMillis);
        // The start time is taken after posting, so `getRemainingTime` counts from here.
        disconnectTimerStartedAt = System.currentTimeMillis();
    }

    /**
     * Returns whether the device firmware is new enough: each pair is a hardware version
     * and the minimum Bluetooth software version it needs.
     */
    public final boolean isFirmwareSupported(CCVMDeviceInfo deviceInfo) {
        List<Pair<Integer, Integer>> list = new ArrayList<>();
        // Hardware 100 needs BT 300 or newer, and 200 needs 320; for example 200/310 is false and
        // 100/300 is true. Any other hardware is false.
        list.add(new Pair<>(Integer.valueOf(100), Integer.valueOf(300)));
        list.add(new Pair<>(Integer.valueOf(200), Integer.valueOf(320)));
        for (Pair<Integer, Integer> pair : list) {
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
        // As in `logEvent`, the logger is created on first use.
        if (eventLogger == null) {
            eventLogger = new AnalyticsLogger();
        }
        // The server responses are stored as one string in the params.
        params.setResponse(String.valueOf(responses));
        eventLogger.addEvent(eventName, step, id, params.toMap());
        if (sendNow) {
            eventLogger.flush();
        }
    }

    public final void initSdkWrapper() {
        try {
            Logger2.debug("sdkWrapper\u3000\u521d\u671f\u5316\u51e6\u7406");
            // Static purchase state is reset before the wrapper is built, so a failed build leaves
            // no old wrapper or product.
            sdkWrapper = null;
            discovering = false;
            isPurchaseFlowActive = false;
            cardEmulationDone = false;
            CCVendingMachine machine = connectedMachine;
            if (machine != null) {
                sdkWrapper = new SDKWrapper(machine, sdkCallback);
            }
            selectedProduct = null;
            setCcjcProductCode(0L);
            // The PAY tab is selected so the SDK's button purchases go to the pay path.
            VmApp.getInstance().setTabItemListener(ConnectedTabItemView.TabMode.PAY);
            logEvent("app_sdk-SDKWrapper-initSDKWrapper", "2", transactionId, false);
        } catch (CCException e) {
            Logger2.debug("sdkWrapper\u3000\u521d\u671f\u5316\u51e6\u7406 \u5931\u6557\u3000e\uff1a" + e);
            logEvent("app_sdk_error-SDKWrapper-initSDKWrapper", "2", transactionId, false);
        }
        // A usable wrapper marks the app ready and starts purchasing. Otherwise, including when no
        // machine is connected, the products are read from connectedMachine instead.
        if (sdkWrapper != null) {
            VmApp.getInstance().setSdkWrapperReady(true);
            startPurchase(1);
        } else {
            readProducts(connectedMachine, true);
        }
    }

    public void clearSelection() {
        this.dialogManager = null;
        this.ticket = null;
    }

    public boolean isButtonAvailable() {
        return CCVendingMachineManager.sharedVMManager(VmApp.getAppContext()).isButtonAvailable();
    }

    /**
     * Events are queued, and sent only when `sendNow` is true or a later event flushes.
     */
    public void logEvent(String eventName, String level, @Nullable String transactionId, boolean sendNow) {
        if (eventLogger == null) {
            eventLogger = new AnalyticsLogger();
        }
        eventLogger.addEvent(eventName, level, transactionId, null);
        if (sendNow) {
            eventLogger.flush();
        }
    }

    public void logError(String eventName, String level, @Nullable String transactionId, @Nullable TracingLogParams detail,
            boolean sendNow) {
        if (eventLogger == null) {
            eventLogger = new AnalyticsLogger();
        }
        eventLogger.addEvent(eventName, level, transactionId, detail == null ? null : detail.toMap());
        if (sendNow) {
            eventLogger.flush();
        }
    }

    public final void closeProductListIfDisconnected() {
        Logger2.debug("closeProductListActivityIfDisconnected.");
        // Product list screens close only after the machine is gone.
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

    public void setSkipAuthorize(boolean skip) {
        this.active = skip;
    }

    public void startVmSearch() {
        CCVendingMachineManager manager = CCVendingMachineManager.sharedVMManager(VmApp.getAppContext());
        if (manager.isRunning()) {
            Logger2.info("既に起動しています。");
            return;
        }
        // A pending dialog blocks the search.
        if(VmApp.getInstance().getPendingDialog() != null) {
            return;
        }

        // From Android 12 the search is only attempted with a screen. Permissions are requested
        // one at a time, and `prepareStartVmSearch` starts the search only once Bluetooth
        // permission is held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            BaseActivity activity = getCurrentActivity();
            if(activity != null) {
                if(!VmApp.hasNotificationPermission(VmApp.getAppContext())) {
                    activity.requestPostNotificationsPermission();
                } else if(!VmApp.hasLocationPermission(VmApp.getAppContext())) {
                    activity.requestLocationPermission(null);
                } else {
                    activity.requestAroundDevicePermission();
                }
                prepareStartVmSearch();
            }
        } else if(VmApp.hasLocationPermission(VmApp.getAppContext())) {
            Logger2.info("自動販売機探索開始");

            try {
                Logger2.info("SDKManager - startVMSearch() - manager.start() 1");
                manager.start(!VmApp.activityTracker.isForeground());
            } catch (Exception e) {
                VmApp.getInstance().reportStartError(CCVendingMachineManager.class.getSimpleName(), "start", e);
                return;
            }

            BaseActivity activity = getCurrentActivity();
            if(activity != null)
                activity.requestAroundDevicePermission();

            startAutoConnect();
        } else {
            // Without location permission, the search resumes through `onPermissionResult` once
            // the user answers.
            BaseActivity activity = getCurrentActivity();
            if(activity != null)
                activity.requestLocationPermission(granted -> onPermissionResult(granted));
        }
    }

    public boolean allMoneyBrandsUnsupported() {

        // No info or no brand list gives false.
        if(vmInfo == null || vmInfo.getMoneyBrandList() == null)
            return false;

        // True when no non-null brand differs from 1001: an empty list or one holding only 1001.
        // For example, [1001] gives true and [1001, 2000] gives false.
        return vmInfo.getMoneyBrandList().stream().filter(Objects::nonNull).noneMatch(
                integer -> VendingMachineController.isNotCode1001(integer));
    }

    public void stopAutoConnect2() {
        CCVendingMachineAutoConnecter connecter = autoConnecter;
        if (connecter == null) {
            Logger2.info("自動接続クラスのインスタンスがないため、自動接続停止処理をスキップします。");
            return;
        }
        if (!setupDone) {
            Logger2.info("セットアップが完了していないため、自動接続停止処理をスキップします。");
            return;
        }
        if (!connecter.isRunning()) {
            Logger2.info("既に自動接続処理を停止しています。");
            return;
        }
        Logger2.info("自動接続処理を停止します。");
        // A running connection is dropped before the auto-connecter stops.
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
            logError("app_sdk_error-CCVendingMachine-authorize", "2", null, new TracingLogParams(e), false);
        }
        // Each authorization arms the 30-second extension loop, even when the authorize call
        // failed.
        pendingTask = () -> scheduleConnectionExtension();
        handler.postDelayed(pendingTask, 30000L);
    }

    public final void authorizeIfSetupComplete(CCVendingMachine vm) {
        // Waits until both the charge settings and the balance inquiry are done.
        if (!isChargeReady()) {
            return;
        }
        authorizeVm(vm);
    }

    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    public void cancelDelayedTask() {
        if (this.forceDisconnectHandler != null) {
            Logger2.debug("removeCallbacks.");
            this.forceDisconnectHandler.removeCallbacks(this.forceDisconnectTask);
            this.disconnectTimerStartedAt = -1L;
        }
    }

    public final void readProducts(CCVendingMachine vm, boolean releaseSdkWrapper) {
        // Clears the in-progress flag so the purchase dialog cannot be dismissed for a stale
        // purchase.
        inProgress = false;
        if(releaseSdkWrapper)
            sdkWrapper = null;

        try {
            Logger2.info("商品一覧の取得呼び出し。");
            vm.readProducts();
            logEvent("app_sdk-CCVendingMachine-readProducts", "2", transactionId, false);
        } catch (CCException e) {
            Logger2.warn("商品一覧の取得呼び出しに失敗。 CCError=", e);
            logError("app_sdk_error-CCVendingMachine-readProducts", "2", transactionId, new TracingLogParams(e), false);
        }
    }

    public boolean isReady3() {
        return this.chargeFlag;
    }

    public void setStateListener(@NonNull VendingMachineController.StateListener listener) {
        this.connectionListener = listener;
    }

    public final void cancelAuthTimeout() {
        // Only the current `pendingTask` instance is removed.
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
                    // Only the first matching key counts. Values are compared with `==`, which
                    // works for autoboxed bytes because `Byte.valueOf` returns a cached instance
                    // for every byte value.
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
        // Nothing happens without the news list or a selected product, or with an empty list.
        if (VmApp.getInstance().getImportantNewsList() == null || selectedProduct == null) {
            return;
        }
        if(VmApp.getInstance().getImportantNewsList().isEmpty()) {
            return;
        }

        try {
            //選択した製品のccjcProductCodeを特定する
            for (ProductInfo importantNewsInfo : VmApp.getInstance().getImportantNewsList()) {
                // The first news entry whose product has the same bottler code wins.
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
        // Auto-connect stops first, disconnecting if connected; then the manager scan stops.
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
            return;
        }
        Logger2.info("SDKManager - stopVmSearch() - end.");
    }

    public void connectManually() {
        Logger2.debug("connectManually.");
        // Already connected means no new connection.
        if (isConnected2()) {
            Logger2.debug("すでに接続済みの場合は接続処理を行わない。");
            return;
        }

        CCVendingMachineManager manager = CCVendingMachineManager.sharedVMManager(VmApp.getAppContext());
        CCVendingMachine vm = manager.getButtonConnectVM();
        logEvent("app_sdk-CCVendingMachineManager-getButtonConnectVM", "4", "", false);
        if (vm == null) {
            Logger2.debug("手動接続可能な自販機がありません。");
            return;
        }
        // The connection is marked manual so `logConnectionTime` reports "manual".
        autoConnectEnabled = false;
        autoConnectActive = false;
        isRetrying = true;
        vm.setCallback(machineCallback);

        long appIdSuffix = Long.parseLong(VmApp.getInstance().getAppIdSuffix());
        int vmChargeType = this.vmChargeType;
        // A disabled charge requests charge type 0 for this connection.
        if (this.cancelled) {
            vmChargeType = 0;
        }
        if (!manager.connect(vm, card, -1, appIdSuffix, vmChargeType, this.chargeLevel)) {
            TracingLogParams error = new TracingLogParams();
            error.setUserId(appIdSuffix);
            error.setChargeMode(this.chargeLevel);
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

    public boolean isConnected2() {
        return this.vendingMachine != null;
    }

    /*
    自販機ボタンを選択した商品のccjcProductCodeを設定する
     */
    public void setCcjcProductCode(long ccjcProductCode) {
        VendingMachineController.ccjcProductCode = ccjcProductCode;
    }

    public void validateProductPurchase2(boolean available, CCVMProduct product, PaymentType paymentType,
            SDKWrapper.SDKWrapperCallback.ValidateProductCallback callback) {
        // Without a machine, the SDK's callback is never answered.
        if (vendingMachine == null) {
            return;
        }
        setPaymentType(paymentType);
        Logger2.info("validateProductPurchase. product=" + product);
        Logger2.info("product.getBottlerProductCode()=" + product.getBottlerProductCode());
        // Each validation restarts the 25-second exchange timeout.
        Handler previousHandler = purchaseTimeoutHandler;
        if (previousHandler != null) {
            previousHandler.removeCallbacks(purchaseTimeoutTask);
        }
        purchaseTimeoutHandler = new Handler();
        purchaseTimeoutHandler.postDelayed(purchaseTimeoutTask, 25000L);
        // Allowed purchases send the looked-up product code; refused ones send 0.
        if (available) {
            applyCcjcProductCode();
            Logger2.info("validateProductPurchase. ccjcProductCode=" + ccjcProductCode);
            callback.onCompletion(true, ccjcProductCode);
            TracingLogParams detail = new TracingLogParams();
            detail.setProductCode(ccjcProductCode);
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
        // Connected already or no machine: nothing happens.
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

        backgroundConnecting = true;

        // The machine screen is told a connection is starting.
        if (getCurrentActivity() instanceof VendingMachineActivity) {
            ((VendingMachineActivity) (getCurrentActivity())).onConnectStart(vm);
        }

        this.autoConnectEnabled = false;
        this.autoConnectActive = false;
        // Marks an automatic connection so `logConnectionTime` reports "auto".
        this.isRetrying = false;
        vm.setCallback(this.machineCallback);
        long appIdSuffix = Long.parseLong(VmApp.getInstance().getAppIdSuffix());
        int vmChargeType = this.vmChargeType;
        if (this.cancelled) {
            vmChargeType = 0;
        }

        CCVendingMachineManager manager = CCVendingMachineManager.sharedVMManager(VmApp.getAppContext());
        // The connection request goes out here; its outcome arrives in `onConnect` or
        // `onFailToConnect`.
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
        new CampaignRequest().postVendingStatus(null, transactionId, step, vm, commandStatusCode, errorCode, new BaseActivityTask(getCurrentActivity(), getCurrentActivity()) {
            @Override
            public void onResponse(int code, ApiResponse response) {
                VmChargeResult result = new Gson().fromJson(response.getBody(), VmChargeResult.class);
                // Only step 3 during a specified charge opens the cash-charged screen, with the
                // status code as the amount, whether the request succeeds or fails.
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
                // Full maintenance keeps the standard handling and shows no charge screen.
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
        // A missing special stamp list is sent as an empty one.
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
        return list != null && list.size() > 0;
    }

    // ==============================================================================================
    // 呼び出し元が使うアクセサ・補助メソッド
    // ==============================================================================================

    /**
     * 販売中の商品や自販機の設定の不備の種類（GA の incorrectsetting_type）。
     */
    public enum IncorrectSettingType {
        /** マネーブランド1001がない */
        NO_INDEX1001("no_index1001"),
        /** 商品にマネーブランド1001の金額がない */
        NO_PAYMONEY("no_paymoney"),
        /** 商品の金額が0円以下 */
        UNDER_0YEN("under_0yen");

        private final String value;

        IncorrectSettingType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Receives the digital tickets read from the card, before their details are fetched.
     */
    public interface TicketCallback {
        void onTicketsLoaded(List<CCDTicket> tickets);
    }

    /**
     * Same as getActivity: the foreground activity when it is a BaseActivity, otherwise null.
     */
    public static BaseActivity getCurrentActivity() {
        return findBaseActivity();
    }

    /**
     * Charging is disabled for this machine after an unsupported firmware was found; the next
     * connection then asks for charge type 0.
     */
    public static boolean isChargeDisabled(VendingMachineController controller) {
        // Returns `cancelled`.
        return controller.cancelled;
    }

    public static void setFirmwareBlocked(VendingMachineController controller, boolean blocked) {
        controller.cancelled = blocked;
    }

    /**
     * True when the wallet balance is at or below the change-charge threshold.
     */
    public static boolean isPaused(VendingMachineController controller) {
        // Returns `isDoorOpen`.
        return controller.isDoorOpen;
    }

    /**
     * True when the balance inquiry ended in an HTTP error (400/500) or wallet maintenance.
     */
    public static boolean isStarted(VendingMachineController controller) {
        // Returns `starting`.
        return controller.starting;
    }

    public static void setStarted(VendingMachineController controller, boolean started) {
        controller.starting = started;
    }

    /**
     * Set when the balance inquiry answered with a failure result; read by isConnectionAllowed.
     */
    public static void setChargeInProgress(VendingMachineController controller, boolean inProgress) {
        // Writes `disconnecting`.
        controller.disconnecting = inProgress;
    }

    /**
     * Set when the charge settings could not be read; read by isChargeBlocked.
     */
    public static void setCharged(VendingMachineController controller, boolean charged) {
        // Writes `isCharged`.
        controller.isCharged = charged;
    }

    public static void setCharging(VendingMachineController controller, boolean charging) {
        controller.charging = charging;
    }

    public static boolean isManualStart(VendingMachineController controller) {
        // Returns `isRetrying`, true for connections started by `connectManually`.
        return controller.isRetrying;
    }

    /**
     * Marks that the ticket list is full, so the screens show the max-ticket dialog
     * (isPaymentCompleted).
     */
    public static void setManualStart(VendingMachineController controller, boolean full) {
        // Writes `chargeDone`.
        controller.chargeDone = full;
    }

    public static void setPurchaseStarted(VendingMachineController controller, boolean started) {
        controller.purchaseStarted = started;
    }

    public static void setMachineInfoLoaded(VendingMachineController controller, boolean loaded) {
        // Writes `isCompleteCommand28`.
        controller.isCompleteCommand28 = loaded;
    }

    public static void setBalanceUpdated(VendingMachineController controller, boolean complete) {
        // Writes `isCompletePassAuthorize`.
        controller.isCompletePassAuthorize = complete;
    }

    public static void setChargeSettingsChecked(VendingMachineController controller, boolean complete) {
        // Writes `isCompleteMultiPaymentSettings`.
        controller.isCompleteMultiPaymentSettings = complete;
    }

    public static void setTicketCharge(VendingMachineController controller, boolean ticketCharge) {
        controller.ticketMode = ticketCharge;
    }

    @Nullable
    public static ErrorInfo getCardEmulationState(VendingMachineController controller) {
        return controller.cardEmulationState;
    }

    /**
     * Drops a pending product-exchange timeout left from an earlier purchase.
     */
    public static void runPollTask(VendingMachineController controller) {
        controller.stopPurchaseTimer();
    }

    public static void finishPurchaseFlow(VendingMachineController controller) {
        // Ends the purchase without touching the connection.
        controller.finishTransaction();
    }

    public boolean isVmConnected() {
        return isConnected2();
    }

    public boolean isConnected() {
        return isConnected2();
    }

    /**
     * The machine type read from the machine info (mtype).
     */
    public MachineType getMachineType() {
        return getStrictVmType();
    }

    public void handleCardError(String errorType, @Nullable CCError error, PaymentType paymentType) {
        // Shows the exchange error dialog, or disconnects for T3 without a visible screen.
        showExchangeErrorDialog(errorType, error, paymentType);
    }

    /**
     * The machine did not accept the selection (state 0x20): the ticket-not-accepted dialog.
     */
    public void handleNoProductError(@Nullable PaymentType paymentType) {
        showTicketNotAcceptDialog(paymentType);
    }

    /**
     * Called after each authorization step (pay, pass, multi payment, machine info, tickets);
     * the purchase starts once all of them are complete.
     */
    public void tryPurchaseAfterAuth() {
        // Checked again after each step, so the last step to complete starts the purchase.
        isPushVmButtonPurchase();
    }

    public boolean getCompletePassAuthorize() {
        return isCompletePassAuthorize;
    }

    public boolean getCompletePayAuthorize() {
        return isCompletePayAuthorize;
    }

    public boolean getCompleteMultiPaymentCheck() {
        return isCompleteMultiPaymentSettings;
    }

    public void setCompleteMultiPaymentCheck(boolean complete) {
        isCompleteMultiPaymentSettings = complete;
    }

    /**
     * Continues a purchase once the MUST BUY lookup is over.
     */
    public void executePurchase(PurchaseInfoVO.PurchaseInfo purchaseInfo, PaymentType paymentType, String transactionId, int walletPoint, PurchaseCallback callback) {
        onPurchaseCompleted(purchaseInfo, paymentType, transactionId, walletPoint, callback);
    }

    /**
     * 自販機との接続を切る。
     */
    public void disconnectMachine() {
        // A disconnect request only; state is cleared when the SDK reports the disconnect.
        checkReadiness();
    }

    /**
     * Ends the purchase in progress: the exchange timeout and the purchase dialog go, and the
     * selection and payment type return to their defaults.
     */
    public final void finishTransaction() {
        // The payment type returns to cash last among the resets, so handlers that run later see
        // cash.
        stopPurchaseTimer();
        dismissPurchaseDialog();
        clearSelection();
        resetPaymentType();
        purchasing = false;
    }

    /**
     * Forgets the purchase session and its error, then ends the transaction.
     */
    public final void resetSession() {
        cardEmulationState = null;
        lastError = null;
        finishTransaction();
    }

    /**
     * True once setup has created the card and the auto-connecter.
     */
    public final boolean isFlagOrReady() {
        // Both are set by `setup`, the auto-connecter before the flag.
        return setupDone && autoConnecter != null;
    }

    public List<CCVendingMachine> getDetectedMachines() {
        return CCVendingMachineManager.sharedVMManager(VmApp.getAppContext()).getDiscoverVMs();
    }

    public final void stopPurchaseTimer() {
        if (purchaseTimeoutHandler != null) {
            purchaseTimeoutHandler.removeCallbacks(purchaseTimeoutTask);
        }
    }

    public final boolean isInPurchaseFlow() {
        return isPurchaseFlowActive;
    }

    /**
     * A cash purchase that earned no stamp: the exchange screen without the stamp step.
     */
    public final void showPurchaseComplete() {
        startProductExchangedScreen(PaymentType.CASH, false, true, transactionId);
    }

    public final void completePurchase() {
        // Unlike `finishTransaction`, the selection and payment type are kept and the purchase is
        // marked completed.
        stopPurchaseTimer();
        dismissPurchaseDialog();
        purchasing = false;
        purchaseCompleted = true;
    }

    /**
     * The server notifies a delayed purchase result by push only while the app is not in front.
     */
    public final boolean isDelayNotificationRequired() {
        return !VmApp.isActivityVisible();
    }

    /**
     * Drops what belonged to the connection that just ended. vmInfo stays for the disconnect
     * event that follows.
     */
    public final void resetAfterDisconnect() {
        // Timers go first so none fires against the cleared state.
        cancelDelayedTask();
        stopPurchaseTimer();
        cancelAuthTimeout();
        sdkWrapper = null;
        isPurchaseFlowActive = false;
        authorized = false;
        connectedMachine = null;
        products = null;
    }

    /**
     * Clears the purchase selection, its dialogs and the authorization steps of this connection.
     */
    public final void clearVendingState() {
        clearSelection();
        resetPaymentType();
        cardEmulationState = null;
        chargeController = null;
        errorDialog = null;
        dialogShowing = false;
        isCompleteCommand28 = false;
        isCompletePassAuthorize = false;
        isCompletePayAuthorize = false;
        isCompleteMultiPaymentSettings = false;
        isCompleteCommand39 = false;
    }

    public List<CCVMProduct> getProductList() {
        return products;
    }

    @NonNull
    public List<TicketInfo> getUserTicketList() {
        return getCokeCardProducts();
    }

    public void fetchDTickets(BleConnectionEvent event) {
        fetchDTickets(event, null);
    }

    public void fetchTickets(BleConnectionEvent event) {
        fetchDTickets(event, null);
    }

    public boolean shouldShowTicketCountDialog(@Nullable List<TicketInfo> tickets) {
        return isListFull(tickets);
    }

    /**
     * True while the forced-disconnect timer runs.
     */
    public boolean isTimerEnabled() {
        // Positive only while armed; 0 and -1 both mean no timer.
        return disconnectTimerStartedAt > 0L;
    }

    /**
     * Milliseconds left until the forced disconnect: 1 minute for a VM, 2 minutes otherwise,
     * counted from the timer start; 0 when it has run out or no timer runs.
     */
    public long getRemainingTime() {
        if (disconnectTimerStartedAt <= 0L) {
            return 0L;
        }
        // For example, a VM timer started 45,000 ms ago leaves 15,000 ms; a CVM timer leaves
        // 75,000 ms.
        long limit = getStrictVmType() == MachineType.VM ? 60000L : 120000L;
        long remaining = limit - (System.currentTimeMillis() - disconnectTimerStartedAt);
        return remaining > 0L ? remaining : 0L;
    }

    /**
     * True when the last digital ticket read failed.
     */
    public boolean isInErrorState() {
        return lastError != null;
    }

    /**
     * True once the machine authorized this connection and reported its capability.
     */
    public boolean isConnectionEstablished() {
        // Needs both a connected machine and an authorization capability.
        return isConnected2() && capability != null;
    }

    /**
     * True after a CVM purchase opened its exchange screen.
     */
    public boolean isPaymentPending() {
        return autoConnectActive;
    }

    public boolean isButtonAvailable2() {
        return buttonAvailable;
    }

    /**
     * Resumes the machine search when the app returns to the front; nothing before setup.
     */
    public void resumeVmSearch() {
        if (!setupDone) {
            return;
        }
        // The manager is told the app is in front before the search restarts.
        setBackgroundStatus2(false);
        startVmSearch();
    }

    public void resumeAfterError() {
        resumeVmSearch();
    }

    public void setup2(Context context) {
        setup(context);
    }

    public void setTicketCharge(boolean ticketCharge) {
        ticketMode = ticketCharge;
    }

    public boolean getHasProducts() {
        // An empty product list counts as none.
        return products != null && !products.isEmpty();
    }

    @Nullable
    public ErrorInfo getCardEmulationState() {
        return cardEmulationState;
    }

    /**
     * Keeps the error of the purchase being settled (e.g. "P1" with the receipt emulation error).
     */
    public void setPaymentInfo(@Nullable ErrorInfo paymentInfo) {
        cardEmulationState = paymentInfo;
    }

    /**
     * The stamp compensation ended the purchase without a stamp to grant: the purchase is over
     * and the screen returns to its choice.
     */
    public void onPurchaseEnd() {
        // The purchase is marked complete, then the screen moves on.
        completePurchase();
        resetPurchaseState();
    }

    public void runPurchase(PaymentType paymentType, String transactionId, PurchaseCallback callback) {
        fetchPurchaseInfo(paymentType, transactionId, callback);
    }
}
