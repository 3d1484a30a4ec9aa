package unnamed;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import com.zaltador.cokeon.R;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import jp.co.galrevik.sdkwrapper.SDKWrapper;
import jp.co.galrevik.vmapp.api.model.CompensateInfo;
import jp.co.galrevik.vmapp.api.model.general.PurchaseInfoVO;
import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO;
import jp.co.galrevik.vmapp.common.AnalyticsManager;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.notification.ChargeNotificationReceiver;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.cokecard.CokeCardActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductExchangedActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductListActivity;
import jp.co.galrevik.vmapp.ui.common.MaintenanceInformationActivity;
import jp.co.galrevik.vmapp.ui.cvmproduct.CvmProductExchangedActivity;
import jp.co.galrevik.vmapp.ui.cvmproduct.CvmProductListActivity;
import jp.co.galrevik.vmapp.ui.vending.VendingConnectedActivity;
import jp.co.galrevik.vmapp.ui.vm.VendingMachineActivity;
import com.google.gson.Gson;

// This excerpt is part of a larger controller class that manages the vending machine connection,
// purchase flow and related screens. Its members here cover the purchase-result and notification
// handling, the payment error dialogs, compensation of stamps, and the disconnect paths.
// Members used here but declared elsewhere in the class:
//   public final SDKWrapper.SelectProductProcedureCallback selectProductCallback
//   public static BaseActivity getCurrentActivity()
//   public static VendingMachineController getInstance()
//   public final void finishTransaction()
//   public boolean isAuthorized()
//   public final void finishAndReset(BaseDialogFragment3 dialog, int resultCode)
//   public void resetPurchaseState()
//   public final void sendIncorrectSettingLog(String message)
//   public MachineType getVmType()
//   public void clearSelection()
//   public void logEvent(String s1, String s2, String s3, boolean flag)
//   public final void closeProductListIfDisconnected()
public class VendingMachineController {

    /** 自販機の種類 */
    public enum MachineType {
        /** VM */
        VM,
        /** CVM */
        CVM,
        /** UNKNOWN */
        UNKNOWN;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static MachineType[] allValues() {
            return new MachineType[]{VM, CVM, UNKNOWN};
        }
    }

    public enum ButtonState {
        /** 未定義 */
        UNDEFINED(0),
        /** ボタン経由 */
        BUTTON(1),
        /** ボタン経由ではない */
        NOT_BUTTON(2);

        public final int code;

        ButtonState(int code) {
            this.code = code;
        }

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static ButtonState[] allValues() {
            return new ButtonState[]{UNDEFINED, BUTTON, NOT_BUTTON};
        }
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
         * Returns a new array on each call, in declaration order.
         */
        public static PaymentType[] allValues() {
            return new PaymentType[]{CASH, PAY, SUBSCRIPTION, TICKET, PACK_TICKET};
        }
    }

    /** 真偽値を受け取るコールバック */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    /** 商品購入用のコールバック */
    public PurchaseCallback purchaseCallback;

    public interface PurchaseCallback {
        /**
         * 購入コールバック
         * @param purchaseInfo 購入情報
         * @param resultCode 結果コード
         */
        void onPurchaseResult(PurchaseInfoVO.PurchaseInfo purchaseInfo, int resultCode);
    }

    /** 現在選択している商品 */
    public ProductInfo selectedProduct;
    /** 現在選択しているチケット */
    public CCDTicket ticket;

    /** 自販機情報 */
    public CCVMInfo vmInfo;

    /** 利用可能商品情報 */
    public List<CCVMProduct> products;

    /** 注文番号 */
    public String transactionId = "";
    public boolean active = false;
    public boolean setupDone = false;
    public String hardwareNo;
    public boolean chargeRequired;
    /** プログレスバー表示不可 */
    public boolean progressBarHidden = false;
    /** 表示中のダイアログ */
    public BaseDialogFragment3 chargeController = null;

    /**
     * Static, so it is shared by all instances.
     */
    public static SDKWrapper sdkWrapper;

    @Nullable
    public List<TicketInfo> cokeCardProducts;
    @Nullable
    public Date date;
    public boolean bleEnabled = false;
    public boolean autoConnectActive = false;
    public static ButtonState buttonState = ButtonState.UNDEFINED;

    public SDKWrapper getSdkWrapper2() {
        return sdkWrapper;
    }

    /**
     * The busy state is the setupDone flag, which clearBusy sets to false.
     */
    public void clearBusy() {
        setupDone = false;
    }

    public boolean getBusy() {
        return setupDone;
    }

    public boolean getProgressBarHidden() {
        // Logs on every call.
        Logger2.warn("プログレスバー表示不可:" + progressBarHidden);
        return progressBarHidden;
    }

    /**
     * SDKの認証状態通知用のコールバック
     */
    public StateListener connectionListener;

    public interface StateListener {
        void onReady();
        void onAuthorized();
        void onAuthError();
        void onCancel();
        void onError2();
        void onClose();
    }

    /**
     * The listener is cleared only if it is the same instance. A listener registered later by
     * another screen survives an older screen's unregister call.
     */
    public void unregisterAuthListener(@NonNull StateListener listener) {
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
            // Only products in state 3 are checked. Checking stops at the first bad product, so
            // each call sends at most one log.
            if (product.getState() != 3) {
                continue;
            }

            Integer price = getInstance().findProductMoney(product);
            // A missing price and a price of 0 or less are reported with different error codes.
            if (price == null) {
                sendIncorrectSettingLog(PaymentErrorCode.NO_PAYMONEY.getCode());
                return;
            } else if (price <= 0) {
                sendIncorrectSettingLog(PaymentErrorCode.UNDER_0YEN.getCode());
                return;
            }
        }
    }

    /**
     * PAY一時ステータスエラーのダイアログ表示
     */
    public final void handlePaymentDisconnect() {
        Activity activity = getCurrentActivity();
        // When there is no activity or the app is in the background, no dialog is shown and the
        // purchase state is not reset.
        if (activity != null && VmApp.isActivityVisible()) {
            chargeController = PaymentErrorLinkDialog.newInstance(
                    activity.getString(R.string.payTempStatusErrorDialogTitle),
                    activity.getString(R.string.payTempStatusErrorDialogMessage),
                    activity.getString(R.string.payTempStatusErrorDialogLink),
                    null, null);
            // The result listener is attached before show() so that closing the dialog always runs
            // finishAndReset.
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
        // The purchase state is reset before the dialog is shown. Nothing at all happens in the
        // background.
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
            // Only an amount of 1 or more counts as success; 0 and negative amounts are failures.
            intent.putExtra("isChargeSuccess", chargeAmount >= 1);
            // The request code is the current time truncated to int. Each notification therefore
            // gets its own PendingIntent instead of replacing an earlier one with the same request
            // code. A mutability flag is required when targeting Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(VmApp.getAppContext(),
                    (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
            String text;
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
            // The channel ID must equal the one given to the builder. Creating a channel that
            // already exists does not duplicate it.
            NotificationChannel channel = new NotificationChannel("importantNotificationChannelId", title,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(text);
            activity.getSystemService(NotificationManager.class).createNotificationChannel(channel);
            // The fixed ID 0 makes each charge notification replace the previous one.
            NotificationManagerCompat.from(activity).notify(0, builder.build());
            VmApp.getInstance().sendScreenView(activity, "おつりチャージ - 受付完了（ローカルPUSH）");
            if (chargeAmount >= 1) {
                Map<TrackingParam, String> params = new HashMap<>();
                params.put(TrackingParam.CHARGE_AMOUNT, String.valueOf(chargeAmount));
                AnalyticsTracker.logEvent(activity, TrackingEvent.PUSH_RECEIVE_CHANGECHARGESUCCESS, params);
            } else {
                AnalyticsTracker.logEvent(activity, TrackingEvent.PUSH_RECEIVE_CHANGECHARGEERROR, null);
            }
        }
    }

    /**
     * Returns 0 when the card type is null or any type not listed.
     */
    public long getPayCardCode() {
        PayAuthorizeVO.CardType type = VmApp.getInstance().getAuthorizeCardType();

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
        // buttonState is static. The fast-mode event is counted once, and the reset stops the next
        // purchase from being counted again.
        if (buttonState == ButtonState.BUTTON) {
            AnalyticsTracker.trackEvent(VmApp.getAppContext(), AnalyticsEvent.VMCONNECTION_PURCHASE_FASTMODE, null);
            buttonState = ButtonState.UNDEFINED;
        }

        Activity activity = getCurrentActivity();
        if (activity != null && VmApp.isActivityVisible()) {
            Intent intent;
            if (getStrictVmType() == MachineType.CVM) {
                // Only the CVM path sets autoConnectActive.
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

            // Cash purchases do not pass the product or ticket to the next screen.
            if (paymentType != PaymentType.CASH) {
                intent.putExtra("selectedProduct", new Gson().toJson(selectedProduct));
                intent.putExtra("selectedTicket", new Gson().toJson(ticket));
            }
            VmApp.getAppContext().startActivity(intent);

            // The selection is cleared only after it has been written into the intent. Clearing it
            // earlier would pass empty values.
            clearSelection();
        }
        // In the background the exchange screen is not started. Instead, a product list screen
        // left on top is closed.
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

        // This local vmInfo comes from the vendingMachine argument and shadows the field.
        // getStrictVmType() below still reads the field.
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

        if (compensateInfoList.size() >= 1) {
            // Only the last entry of compensateInfoList is used for the product and category
            // codes.
            CompensateInfo compensateInfo = compensateInfoList.get(compensateInfoList.size() - 1);
            map.put("productsCode", compensateInfo.getProductCode());
            map.put("productCategoryCode", compensateInfo.getTemperature());
            // If the list is non-empty but no product matches, the request is sent without any
            // purchasePrice key. The loop stops at the first match.
            if (ccVMProductList != null && ccVMProductList.size() > 0) {
                for (int i = 0; i < ccVMProductList.size(); i++) {
                    // This reads the vmInfo field, not the vendingMachine argument, and it logs on
                    // every iteration.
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
                map.put("purchasePrice", 0);
            }
        } else {
            // With an empty compensateInfoList, these fixed product, category and price values are
            // sent.
            map.put("productsCode", 2);
            map.put("productCategoryCode", "3");
            map.put("purchasePrice", 0);
        }

        // The event is logged before the post. The result, the passed-in error and the callback
        // are all handled by CompensateResponseHandler.
        logEvent("app_api-compensateStamp", "2", transactionId, false);
        request.postForm(new CompensateResponseHandler(this, getCurrentActivity(),
                getCurrentActivity(), error, transactionId, paymentType, callback), map);
    }

    /**
     * mtypeで自販機種別を判定する。
     * @return 自販機種別
     */
    public MachineType getStrictVmType() {
        // With no vmInfo, or with vmInfo lacking device info, the result is UNKNOWN.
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
        // Does nothing when there is no wrapper or the session is not authorized. NOT_BUTTON is
        // set only after the selection has been sent.
        if (sdkWrapper == null) {
            return;
        }
        if (isAuthorized()) {
            Logger2.info("sdkWrapper　アプリで選択された商品をSDKWrapper経由で購入する product：" + ccVMProduct);
            sdkWrapper.selectProduct(ccVMProduct, selectProductCallback);
            buttonState = ButtonState.NOT_BUTTON;
        }
    }

    /** 決済手段 */
    public PaymentType paymentType = PaymentType.CASH;

    public double balance = 0.0;

    public CCError lastError = null;

    /**
     * Each entry is a "key:value" string.
     */
    public List<Object> buildProductInfo(@NonNull CCVMProduct ccVMProduct) {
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
            int amount = (Integer) ccVmProduct.getMoneyList().get(index);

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
                // When charging is required, the ticket is recorded as sampling, and the break
                // skips the reward path. For a machine type other than VM or CVM, no secure data
                // is written, but the event is still tracked.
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
            // Payment types other than TICKET and PAY fall through with no action beyond the first
            // log.
            case PAY:
                Logger2.warn("Payを使ってドリンクに交換しました");
                break;
        }

    }

    @NonNull
    public List<TicketInfo> getCokeCardProducts() {
        List<TicketInfo> cokeCardProducts = this.cokeCardProducts;
        // Never returns null. When the field is null, a new empty list is returned, and items
        // added to it are not stored.
        return cokeCardProducts == null ? new ArrayList<>() : cokeCardProducts;
    }

    /**
     * In the background, a local notification chosen by machine type is shown. In the foreground,
     * the session is finished only when bleEnabled is false; otherwise nothing happens.
     */
    public void handleVmDisconnect() {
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

    /**
     * The disconnect screen is skipped in the background and while the maintenance or ticket
     * screen is on top. In those cases finishTransaction is not run either.
     */
    public final void finishSession() {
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

        // The transaction is finished and the product list closed before VendingMachineActivity is
        // started with the disconnect flag.
        finishTransaction();
        closeProductListIfDisconnected();

        Intent intent = new Intent(VmApp.getAppContext(), VendingMachineActivity.class);
        intent.putExtra("disconnect", true);
        // NEW_TASK is needed because the activity is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VmApp.getAppContext().startActivity(intent);
    }

    public void showVendingConnectedScreen() {
        Logger2.info("showVendingConnectedActivity.");
        if (!VmApp.isActivityVisible()) {
            Logger2.info("バックグラウンドなので自販機接続完了画面の表示はスキップ。");
            return;
        }
        Activity activity = VmApp.activityTracker.getTopActivity();

        if (activity != null && activity instanceof MaintenanceInformationActivity) {
            Logger2.info("メンテナンス画面表示中は完了画面の表示はスキップ。");
            return;
        }

        // NEW_TASK is needed because the activity is started from the application context.
        Intent intent = new Intent(VmApp.getAppContext(), VendingConnectedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VmApp.getAppContext().startActivity(intent);

        // The event is logged only when the screen is actually started.
        logEvent("app_action-show-VendingConnectedView", "4", transactionId, false);
    }

}
