package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacoladigitalticket.CCDTicketCardEmulationCompletionReceiver;
import jp.co.galrevik.cocacoladigitalticket.CCVendingMachineDTicketHelper;
import jp.co.galrevik.cocacolareceipt.CCReceiptCardEmulationCompletionReceiver;
import jp.co.galrevik.cocacolasdk.CCDefaultCardEmulationReceiver;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCException;
import jp.co.galrevik.cocacolasdk.CCPIOServerResponseReceiver;
import jp.co.galrevik.cocacolasdk.CCVM88hFileManager;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import jp.co.galrevik.cocacolasdk.CCVendingMachineAutoConnecter;
import jp.co.galrevik.sdkwrapper.SDKWrapper;
import jp.co.galrevik.vmapp.api.model.CompensateInfo;
import jp.co.galrevik.vmapp.api.model.general.PurchaseInfoVO;
import jp.co.galrevik.vmapp.api.model.purchase.TransactionError;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductListActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;
import jp.co.galrevik.vmapp.ui.vending.PurchaseDelayActivity;

/**
 * 自販機との接続および購買処理を扱うクラスです。
 */
public class VendingMachineController {
    /**
     * Static fields are shared by every controller instance and persist for the life of the
     * process.
     */
    public static CCVMProduct selectedProduct;
    public static boolean connectRequested = false;
    public static boolean discovering = false;
    public static boolean cardEmulationDone = false;
    public static boolean isPurchaseFlowActive = false;
    public static List<CompensateInfo> compensateList = new ArrayList<>();
    public CCVendingMachineAutoConnecter autoConnecter;
    public Handler handlerMain;
    public CCDTicket ticket;
    public StateListener connectionListener;
    public PurchaseCallback purchaseCallback;
    public BooleanCallback boolCallback;
    public Runnable pendingTask;
    public String lastTag;
    public StringCallback stringCallback;
    /**
     * Held weakly, so this controller does not keep the listener alive.
     */
    public WeakReference<BeaconListener> listenerRef;
    public String transactionId = "";
    public boolean connecting = false;
    public boolean disconnecting = false;
    public boolean chargeCompleted2 = false;
    public boolean isCharged = false;
    public boolean isAuthorized = false;
    public boolean active = false;
    public CCVendingMachine connectedMachine = null;
    public boolean isCompleteCommand39 = false;
    public boolean cancelled = false;
    /**
     * A no-argument Handler binds to the Looper of the creating thread. Creating the controller on
     * a thread without a Looper throws.
     */
    public final Handler handler = new Handler();
    public boolean cardEmulationActive = false;
    @Nullable
    public ErrorInfo cardEmulationState = null;
    public boolean bleEnabled = false;
    public boolean autoConnectActive = false;
    public CCError lastError = null;
    public ChargeMode chargeMode = ChargeMode.NONE;
    public OpenState openState = OpenState.NOT_OPEN;

    public interface PurchaseCallback {
        void onComplete(PurchaseInfoVO.PurchaseInfo info, int errorCode);
    }

    public interface BooleanCallback {
        void onResult(boolean result);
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

    public enum OpenState {
        NOT_OPEN(0),
        OPEN_SUCCESS(1),
        OPEN_FAILED(2);

        /**
         * The int argument is not stored, so unlike ButtonState these constants carry no numeric
         * value.
         */
        OpenState(int value) {}
    }

    public enum MachineType {
        VM,
        CVM,
        UNKNOWN
    }

    public enum ButtonState {
        UNDEFINED(0),
        BUTTON(1),
        NOT_BUTTON(2);

        /**
         * Numeric code of each state: 0, 1 or 2.
         */
        public final int value;

        ButtonState(int value) {
            this.value = value;
        }
    }

    public SDKWrapper.SDKWrapperCallback sdkCallback = new SDKWrapper.SDKWrapperCallback() {
        public SDKWrapper.SDKWrapperCallback.ValidateProductCallback validateCallback = new SDKWrapper.SDKWrapperCallback.ValidateProductCallback() {
            // The initial callback has no effect, so it can stand in until validateProductPurchase
            // stores the SDK's own callback.
            @Override
            public void onCompletion(boolean canPurchase, long validUntil) {
                // NOP
            }
        };

        // Called once the SDK purchase procedure ends. It handles the result code, then logs the
        // code and info under transactionId.
        @Override
        public void onEndProcedure(@NonNull SDKWrapper sdkWrapper,
                                   int errorCode,
                                   @Nullable Map<String, Object> info) {
            Logger3.info("sdkWrapper　購買プロシージャ終了　result：" + errorCode + " info:" + info);

            BaseActivity baseActivity = VendingMachineController.getActivity();

            // Each case handles one SDK result code. Codes not listed, such as 0, 1 and -101, do
            // nothing here and are only logged after the switch.
            switch (errorCode) {
                case -205:
                    PayAuthorizeManager.INSTANCE.checkTransactionError(transactionId, VendingMachineController.getActivity(), null);

                    // Setting discovering here makes a later failed product selection skip
                    // closeDialog in selectProductCallback, so the error paths below leave any
                    // dialog open.
                    discovering = true;

                    handleCardError("T1", null, PaymentType.PAY);
                    reset();
                    break;

                case -203:
                    // A cancelled result with a recorded button press switches the purchase to
                    // cash instead of failing. Without a button press it is treated as a
                    // no-product error.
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
                // These three codes only re-run checkReadiness. Unlike the other error codes, they
                // neither reset nor set discovering.
                case -2:
                    checkReadiness();
                    break;

                case -1:
                    discovering = true;

                    Activity activity = VendingMachineController.getActivity();

                    ErrorDialogFactory.createGeneralErrorDialog().show(activity.getFragmentManager(), "VmGeneralErrorDialogFragment");
                    resetPurchaseState();
                    reset();
                    break;

                default:
                    break;
            }
            // Logging runs for every code after the switch, including the default branch, so
            // unknown codes are still recorded.
            TracingLogParams params = new TracingLogParams();
            params.setReason(errorCode);
            if (info != null) params.setInfo(info.toString());

            // 0・1・-101 以外はエラーとして記録する
            if (errorCode != 0 && errorCode != 1 && errorCode != -101) {
                logError("app_sdk_error-SDKWrapperCallback-onEndProcedure", "4", transactionId, params, false);
            } else {
                logError("app_sdk-SDKWrapperCallback-onEndProcedure", "4", transactionId, params, false);
            }
        }

        @Override
        public void validateProductPurchase(SDKWrapper sdkWrapper,
                                            CCVMProduct product,
                                            SDKWrapper.SDKWrapperCallback.ValidateProductCallback callback) {
            // If any argument is null, nothing runs and the SDK callback is never answered.
            if (sdkWrapper != null
                    && product != null
                    && callback != null) {
                // The SDK callback is kept in this field so it can be handed to
                // startProductPurchase below.
                validateCallback = callback;

                List<Object> stringList = buildProductInfo(product);

                TracingLogParams tracingLogParams = new TracingLogParams();
                tracingLogParams.setProduct(stringList.toString());
                logError("app_sdk-SDKWrapperCallback-validateProductPurchase", "4", transactionId, tracingLogParams, false);

                Logger3.info("sdkWrapper　押下された商品情報取得イベント　product：" + stringList);
                {
                    if (VendingMachineController.isProductAvailable(VendingMachineController.this, product)) {
                        selectedProduct = product;

                        // NOT_BUTTON is never overwritten here. Only UNDEFINED or BUTTON becomes
                        // BUTTON.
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
                        // Returning here skips the ticket lookup, so no purchase is started for a
                        // product that failed the check.
                        return;
                    }
                }

                BaseActivity baseActivity = VendingMachineController.getActivity();
                VendingMachineController.setTicket(VendingMachineController.this, findTicket());
                final boolean nonNull = VendingMachineController.getCurrentTicket(VendingMachineController.this) != null;
                final boolean isTabItemListenerNotNull = VmApp.getInstance().getTabItemListener() != null;
                // A purchase starts only when a ticket was found, an activity exists and the tab
                // mode is PAY. Otherwise the stored callback is not answered here.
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
            // The mark is taken before the exception check, so the time is recorded on both
            // success and failure.
            VendingMachineController.setElapsedMark(VendingMachineController.this, System.currentTimeMillis());
            Logger3.info("connectTimeMillis=" + VendingMachineController.getSessionStartTime(VendingMachineController.this));
            if (ccException != null) {
                Logger3.info("sdkWrapper　商品情報取得 失敗 ccException：" + ccException);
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

    /**
     * Runs when the SDK purchase procedure has started or failed to start. The product list screen
     * opens afterwards unless in offline mode.
     */
    public final SDKWrapper.StartPurchaseProcedureCallback startPurchaseCallback = new SDKWrapper.StartPurchaseProcedureCallback() {
        @Override
        public void onComplete(CCException ccException) {
            if (ccException == null) {
                Logger3.info("sdkWrapper　購買プロシージャ開始 成功");
                VendingMachineController.setAuthorized(VendingMachineController.this, true);
                logEvent("app_sdk-SDKWrapper-StartPurchaseProcedureCallback-onComplete", "2", transactionId, false);

                // Products are fetched only when no list is held yet. A list already loaded is
                // reused.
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
                // In offline mode a failed start also ends the shared purchase-flow flag.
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
            // This runs after both success and failure. In online mode the product list opens
            // either way.
            if(!VmApp.getInstance().isOfflineMode()){
                Logger3.debug("自販機接続中。製品一覧画面を表示します。");
                Intent intent = new Intent(VmApp.getAppContext(), ProductListActivity.class);
                intent.putExtra("tabMode", ConnectedTabItemView.TabMode.PAY.name());
                intent.putExtra("autoOpen", true);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context, not from an Activity.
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
                // While discovering is true, the dialog is left open.
                if (!discovering) {
                    VendingMachineController.closeDialog(VendingMachineController.this);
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

        @Override
        public void onStartCardEmulation(CCDefaultCardEmulationReceiver receiver, CCVendingMachine machine) {
            Logger3.debug("仮想カードエミュレーション開始");
            // 缶VMと判定できた場合のみ短い延長時間を使う
            if (VendingMachineController.getVmInfo(VendingMachineController.this) != null
                    && VendingMachineController.getVmInfo(VendingMachineController.this).hasDeviceInfo()
                    && VendingMachineController.getVmInfo(VendingMachineController.this).getType() == 0) {
                extendConnectionTimeout(60000);
                Logger3.debug("缶VM接続時間延長処理完了:60000ms");
            } else {
                extendConnectionTimeout(120000);
                Logger3.debug("CVMor判定不可時の接続時間延長処理完了:120000ms");
            }
        }
    };

    /**
     * Runs when the receipt card emulation ends. It clears purchase state and then routes by
     * delay, payment type and error.
     */
    public final CCReceiptCardEmulationCompletionReceiver.CCReceiptCardEmulationCompletionReceiverCallback receiptCardEmulationCallback = new CCReceiptCardEmulationCompletionReceiver.CCReceiptCardEmulationCompletionReceiverCallback() {
        @Override
        public void onCompleteReceiptCardEmulation(CCReceiptCardEmulationCompletionReceiver receiver,
                CCVendingMachine machine, boolean isDelayed, @Nullable CCError error) {
            // The transaction ID and both callbacks are read once on entry. All branches,
            // including the asynchronous listener below, then use the same values.
            String transactionId = VendingMachineController.this.transactionId;
            PurchaseCallback purchaseCallback = VendingMachineController.getPurchaseCallback(VendingMachineController.this);
            BooleanCallback resultCallback = VendingMachineController.getBoolCallback(VendingMachineController.this);
            Logger3.debug("購買証明の仮想カードエミュレーション終了. error=" + error);
            if (error == null) {
                logEvent("app_sdk-CCReceiptCardEmulationCompletionReceiverCallback-onCompleteReceiptCardEmulation",
                        "4", transactionId, false);
            } else {
                VendingMachineController.setCardEmulationState(VendingMachineController.this, new ErrorInfo("P1", error));
                VmApp.getInstance().setLastErrorCode(
                        VendingMachineController.getCardEmulationState(VendingMachineController.this).getCode());
                VmApp.getInstance().setLastError(
                        VendingMachineController.getCardEmulationState(VendingMachineController.this).getError());
                logError("app_sdk_error-CCReceiptCardEmulationCompletionReceiverCallback-onCompleteReceiptCardEmulation",
                        "4", transactionId, new TracingLogParams(error), false);
            }
            VendingMachineController.setReceiptEmulationFinished(VendingMachineController.this, true);
            cardEmulationDone = true;
            // The payment type is read before clearPaymentState runs, and every branch below uses
            // this local copy of the type for this purchase.
            PaymentType paymentType = VendingMachineController.getPaymentType(VendingMachineController.this);
            VendingMachineController.clearPaymentState(VendingMachineController.this);
            setPurchasing(false);
            VmApp app = VmApp.getInstance();
            // The same TRUE value marks purchase, history and stamp data as updated, so each
            // screen reloads after a completed purchase.
            Boolean updated = Boolean.TRUE;
            app.setPurchaseUpdated(updated);
            VmApp.getInstance().setHistoryUpdated(updated);
            VmApp.getInstance().setStampUpdated(updated);
            VendingMachineController.setPurchaseFinished(VendingMachineController.this, true);
            VendingMachineController.setResultReceived(VendingMachineController.this, true);
            MachineType machineType = getMachineType();
            MachineType cvm = MachineType.CVM;
            if (machineType == cvm && paymentType == PaymentType.CASH) {
                // Elapsed time is truncated to whole seconds. For example, 95,999 ms is sent as
                // "95".
                long toSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - getStartTime());
                VmApp.getInstance().sendAnalyticsEvent("purchase-time-cvm", "purchase", String.valueOf(toSeconds));
            }
            // A delayed result ends here. The server is told of the delay and its response is
            // ignored. Cash opens the delay screen, while other types report true only for PAY.
            if (isDelayed) {
                new PurchaseApi().postDelayedPurchase(transactionId, isDelayNotificationRequired(),
                        new ApiResponseCallback(VendingMachineController.getActivity(), VendingMachineController.getActivity()) {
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
            // Cash is handled in one place whatever the error. Other types branch on whether the
            // receipt emulation returned an error.
            if (paymentType == PaymentType.CASH) {
                handleCashPurchaseResult(machine, VendingMachineController.getCompensateList(),
                        VendingMachineController.getProductList(VendingMachineController.this), paymentType,
                        transactionId, error, purchaseCallback);
                // The pending-transaction flag is raised only when the connected machine is not a
                // CVM.
                if (PayAuthorizeManager.INSTANCE.hasPendingTransaction() && getConnectedMachineType() != cvm) {
                    VmApp.getInstance().setPendingTransaction(true);
                }
            } else if (error == null) {
                switch (paymentType) {
                    // TICKET reports false and starts no further purchase step.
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
                            public void onFailure(int code) {
                                // If the transaction error lookup fails, stamps are reported as
                                // not granted.
                                BooleanCallback callback = resultCallback;
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        });
            }
        }
    };
    public final Runnable delayedRemovalTask;
    public final CCVendingMachineDTicketHelper.CCDTicketBLEP2PClientCallback dTicketBleCallback;
    public final CCDTicketCardEmulationCompletionReceiver.CCDTicketCardEmulationCompletionReceiverCallback dTicketCardEmulationCallback;
    public CCPIOServerResponseReceiver.CCPIOServerResponseReceiverCallback pioServerResponseCallback;
    public final CCVM88hFileManager.CCVM88hFileManagerCallback fileManagerCallback;
    public final Runnable onPollTask;
}
