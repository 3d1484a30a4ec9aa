/*
 * Routes the user from ticket and campaign screens to the next activity. The static campaign
 * helper shows progress, fetches a campaign key and then opens a web view; when called from the
 * splash screen it also puts the home screen underneath. openProductList runs a fixed chain of
 * guards before choosing between the cooking screen, the standard product list and the CVM product
 * list by machine type. The guards cover permissions, Bluetooth, a data saver check that runs once
 * per process, and the machine connection. The three open*ProductList wrappers only fix the tab
 * mode.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.cokecard.CokeCardActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductListActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;
import jp.co.galrevik.vmapp.ui.cvmproduct.CvmProductExchangedActivity;
import jp.co.galrevik.vmapp.ui.cvmproduct.CvmProductListActivity;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;
import jp.co.galrevik.vmapp.ui.ticketpresent.present.PresentTicketSearchActivity;
import jp.co.galrevik.vmapp.ui.ticketpresent.receive.ReceiveTicketSearchActivity;

public class TicketNavigator {

    /**
     * Set once the data saver dialog has been shown. After that, openProductList skips the data
     * saver check until the process restarts or something resets this public field.
     */
    public static boolean dataSaverDialogShown = false;
    public static void startCouponCampaign(BaseActivity activity) {
        startCouponCampaignWithCode(activity, null, null);
    }
    public static void startCouponCampaignWithCode(final BaseActivity activity, @Nullable final String couponCode, @Nullable final String campaignCode) {
        AppLog.info("goToCouponCampaign.");
        if (activity != null) {
            // Progress is shown before the request and is closed in onResponse.
            activity.showProgress();
        }
        new CampaignKeyApi().fetchCampaignKey(new ApiCallback(activity, activity) {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                if (activity == null) {
                    AppLog.debug("activity is null.");
                    return;
                }
                activity.finishProgress();
                Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
                intent.putExtra("title", R.string.titleCouponCode);
                // A non-empty campaign code selects the campaign-specific URL, while a null or
                // empty code falls back to the base coupon page.
                if (!TextUtils.isEmpty(campaignCode)) {
                    intent.putExtra("url", ApiEndpoints.getCouponCampaignUrl(campaignCode));
                } else {
                    intent.putExtra("url", ApiEndpoints.getCouponCodeBaseWebUrl());
                }

                intent.putExtra("ticketCount", true);
                if (couponCode != null) {
                    AppLog.debug("put coupon code into intent: " + couponCode);
                    intent.putExtra("couponCode", couponCode);
                }

                // The campaign key from the response map is forwarded under the extra name
                // campaingnCode. The extra is omitted when the map lacks the key.
                Map<String, String> headerDatas = response.getMap();
                if(headerDatas.containsKey("campaignKey")){
                    String campaignKey = headerDatas.get("campaignKey");
                    AppLog.info("campaignKey="+campaignKey);

                    intent.putExtra("campaingnCode", campaignKey);

                }
                // From the splash screen, home is started first with CLEAR_TOP so it sits below
                // the web view, and the splash activity finishes after both starts.
                if(activity instanceof  SplashActivity){
                    Intent homeIntent = new Intent(VmApp.getAppContext(), HomeActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(homeIntent);
                }

                activity.startActivity(intent);
                if(activity instanceof  SplashActivity){
                    activity.finish();
                }

            }
        });
    }

    /**
     * 商品一覧画面への遷移(自販機の種類に応じて遷移先を切り替える)</br>
     * ・VMの場合 商品一覧画面に遷移</br>
     * ・CVMの場合 商品一覧(CVM)画面に遷移
     *
     * @param ticketVO チケット情報
     */
    public final void openProductList(BaseActivity activity, TicketInfo ticketVO, ConnectedTabItemView.TabMode targetTabMode, boolean fromLandingOrExit) {

        AppLog.info("チケットを使う。 ticketVO=" + ticketVO);

        VendingMachineController controller = VendingMachineController.getInstance();
        // The tab listener is updated before any guard runs, so it changes even when a later check
        // refuses navigation. Each failing check below shows its dialog and returns.
        VmApp.getInstance().setTabItemListener(targetTabMode);

        // アプリ権限状態を確認
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 (S) and above, the Bluetooth permissions are required. Below that,
            // location permission plus enabled location services are required instead.
            if (!VmApp.hasBluetoothPermissions(activity.getApplicationContext())) {
                AppLog.info("付近のデバイスが使用不可のため、製品一覧画面は表示しない。");
                activity.showNearbyDeviceConnectionErrorDialog();
                return;
            }
        } else {
            if (!VmApp.hasLocationPermission(activity.getApplicationContext()) || !DeviceUtils.isLocationEnabled()) {
                AppLog.info("位置情報が使用不可のため、製品一覧画面は表示しない。");
                activity.showLocationErrorDialog();
                return;
            }
        }

        // ブルートゥースON判定
        if (!DeviceUtils.isBluetoothEnabled()) {
            AppLog.info("Bluetoothが使用不可のため、製品一覧画面は表示しない。");
            activity.showBluetoothErrorDialog();
            return;
        }

        // データセーバーON判定
        if(!dataSaverDialogShown){
         // Either restricted background data or data saver triggers the dialog, but only the first
         // time. The flag is set before returning, so the next call passes this check.
         if (!VmApp.isBackgroundDataAllowed(activity.getApplicationContext()) || DeviceUtils.isDataSaverEnabled()) {
                    AppLog.info("データセーバーがONのため、製品一覧画面は表示しない。");
                    dataSaverDialogShown = true;
                    activity.showDataSaverDialog();
                    return;
                }
        }


        // 自販機接続確認
        if (!controller.isConnected2()) {
            // Without a connection the method returns without showing any dialog.
            AppLog.info("自販機に接続していないため、製品一覧画面は表示しない。");
            return;
        }

        // A pending payment on a CVM opens the exchanged screen in pouring mode with the current
        // transaction id instead of a product list.
        if (controller.isConnected2() && controller.isPaymentPending() && controller.getVmType() == VendingMachineController.MachineType.CVM) {
            AppLog.info("調理中のため調理中画面を表示します。");
            Intent intent = new Intent(activity.getApplicationContext(), CvmProductExchangedActivity.class);
            intent.putExtra("tabMode", targetTabMode.name());
            intent.putExtra("othwid_key", controller.transactionId);
            intent.putExtra("isPouring", true);
            activity.startActivity(intent);
        } else if (controller.getVmType() == VendingMachineController.MachineType.VM) {
            // Fast tab mode before the landing screen has been shown calls startPurchase(1) and
            // opens no screen.
            if (TabModeUtil.isFastMode(targetTabMode) && !VmApp.getInstance().isLandingShown()) {
                controller.startPurchase(1);
                return;
            } else {
                // If the landing screen has been shown, only the go-wait flag is cleared; if it
                // has not, the purchase is stopped before the list opens.
                if (VmApp.getInstance().isLandingShown()) {
                    VmApp.getInstance().setGoWaitFlag(false);  // ランディング画面が既に表示されている場合のみgoWaitFlg=falseを設定
                } else {
                    controller.stopPurchase();
                }
            }
            // 自販機接続済みのとき
            AppLog.info("自販機接続中。製品一覧画面を表示します。");

            Intent intent = new Intent(activity.getApplicationContext(), ProductListActivity.class);
            intent.putExtra("tabMode", targetTabMode.name());

            // Ticket id and type are read only in TICKET mode, which lets the pass and pay
            // wrappers pass a null ticket.
            if(targetTabMode == ConnectedTabItemView.TabMode.TICKET){
                intent.putExtra("ProductListActivity.ticketsId", ticketVO.ticketsId);
                intent.putExtra("ProductListActivity.type", ticketVO.type);
            }

            intent.putExtra("autoOpen", fromLandingOrExit);
            activity.startActivity(intent);
        } else if (controller.getVmType() == VendingMachineController.MachineType.CVM) {
            AppLog.info("CVM接続中。製品一覧(CVM)画面を表示します。");
            Intent intent = new Intent(activity.getApplicationContext(), CvmProductListActivity.class);
            intent.putExtra("tabMode", targetTabMode.name());
            {
                if(targetTabMode == ConnectedTabItemView.TabMode.TICKET){
                    intent.putExtra("ProductListActivity.ticketsId", ticketVO.ticketsId);
                    intent.putExtra("ProductListActivity.type", ticketVO.type);
                }
                intent.putExtra("autoOpen", fromLandingOrExit);
                activity.startActivity(intent);
            }
        } else {
            // Any other machine type ends with the product-unavailable dialog.
            AppLog.info("製品がありません。");
            ((CokeCardActivity) activity).showProductUnavailableDialog();
        }
    }

    public void presentTicket(BaseActivity activity, TicketInfo ticketVO) {
        AppLog.info("チケットをプレゼントする。");
        // マーケティングログ
        VmApp.getInstance().updateSecureData("present-ticket-tap", "select",
                String.valueOf(ticketVO.trialTicketId));
        EventLogger.logEvent(activity, EventType.TICKET_PRESENT_TAP_PRESENT);
        // Any existing present search screen is finished before a new one is started.
        VmApp.activityTracker.finishActivity(PresentTicketSearchActivity.class);

        Intent intent = new Intent(activity.getApplicationContext(), PresentTicketSearchActivity.class);
        intent.putExtra("PresentTicketBaseActivity.ticketsId", ticketVO.ticketsId);
        intent.putExtra("PresentTicketBaseActivity.ticketImage", ticketVO.ticketImage);
        intent.putExtra("PresentTicketBaseActivity.type", ticketVO.type);
        intent.putExtra("PresentTicketBaseActivity.category", ticketVO.category);
        intent.putExtra("PresentTicketBaseActivity.trialTicketId", ticketVO.trialTicketId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The purchase-done flag is set right after the screen starts, whether or not the present
        // is completed.
        activity.startActivity(intent);
        // 購入済みフラグをON
        VmApp.getInstance().setPurchaseDone(true);
    }

    /**
     * 受け取りチケット検索画面を表示する。
     *
     */
    public void openReceiveTicketSearch(BaseActivity activity) {
        AppLog.info("「友だちからチケットのプレゼントをもらう」ボタンがタップされました。");
        AppLog.info("「ドリンクチケットをもらう – 友だち検索」（APP-M-02-000）へ遷移します");
        Intent intent = new Intent(VmApp.getAppContext(), ReceiveTicketSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public void openPassProductList(BaseActivity activity, boolean fromLandingOrExit) {
        // Pass and pay modes supply no ticket.
        openProductList(activity, null, ConnectedTabItemView.TabMode.PASS, fromLandingOrExit);
    }

    public void openPayProductList(BaseActivity activity, boolean fromLandingOrExit) {
        openProductList(activity, null, ConnectedTabItemView.TabMode.PAY, fromLandingOrExit);
    }

    public void openTicketProductList(BaseActivity activity, TicketInfo ticket, boolean fromLandingOrExit) {
        // This is the only wrapper that supplies a ticket, because TICKET mode reads its id and
        // type.
        openProductList(activity, ticket, ConnectedTabItemView.TabMode.TICKET, fromLandingOrExit);
    }
}
