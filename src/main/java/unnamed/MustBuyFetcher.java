/*
 * First step of an optional promotion before a purchase. The response is parsed into MustBuyInfo,
 * one entry that is not hidden is picked at random, and its news article is fetched through
 * MustBuyNewsCallback, which then continues. Every other path calls controller.executePurchase
 * with the same purchase info, payment type, transaction id and callback. Errors, maintenance and
 * an empty parse pass wallet point 0; later exits pass the wallet point from the response.
 */
package unnamed;

import com.google.gson.Gson;

import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.general.MustBuyInfo;
import jp.co.galrevik.vmapp.api.model.general.PurchaseInfoVO;
import jp.co.galrevik.vmapp.common.VmApp;

public class MustBuyFetcher implements ApiCallback4<ApiResponse> {
    public final VendingMachineController controller;
    public final VendingMachineController.PurchaseCallback callback;
    public final PurchaseInfoVO.PurchaseInfo purchaseInfo;
    public final VendingMachineController.PaymentType paymentType;
    public final String transactionId;

    public MustBuyFetcher(VendingMachineController controller, PurchaseInfoVO.PurchaseInfo purchaseInfo, VendingMachineController.PaymentType paymentType, String transactionId, VendingMachineController.PurchaseCallback callback) {
        this.controller = controller;
        this.purchaseInfo = purchaseInfo;
        this.paymentType = paymentType;
        this.transactionId = transactionId;
        this.callback = callback;
    }

    @Override
    public void onError(int code, int status, AsyncRequestTask task) {
        this.controller.executePurchase(this.purchaseInfo, this.paymentType, this.transactionId, 0, this.callback);
    }

    @Override
    public void onResponse(int statusCode, ApiResponse response) {
        Logger2.info("getMustBuy.onResponse. response=" + response);
        Gson parser = new Gson();
        MustBuyInfo mustBuyInfo = parser.fromJson(response.getBody(), MustBuyInfo.class);
        // Gson returns null for a null or empty body, so this check also covers a missing response
        // body.
        if (mustBuyInfo == null) {
            this.controller.executePurchase(this.purchaseInfo, this.paymentType, this.transactionId, 0, this.callback);
            return;
        }
        int walletPoint = mustBuyInfo.getWalletPoint();
        List<MustBuyInfo.MustBuyListBean> mustBuyList = new ArrayList<>();
        if (CollectionUtils.isNullOrEmpty(mustBuyInfo.getMustBuyList())) {
            this.controller.executePurchase(this.purchaseInfo, this.paymentType, this.transactionId, walletPoint, this.callback);
            return;
        }
        // Drops entries whose id the app has marked hidden; with ids 5, 7 and 9 and 7 hidden, the
        // draw is between 5 and 9.
        for (int i = 0; i < mustBuyInfo.getMustBuyList().size(); i++) {
            String mustBuyId = String.valueOf(mustBuyInfo.getMustBuyList().get(i).getMustBuyId());
            if (!VmApp.getInstance().isMustBuyHidden(mustBuyId)) {
                mustBuyList.add(mustBuyInfo.getMustBuyList().get(i));
            }
        }
        if (mustBuyList.isEmpty()) {
            this.controller.executePurchase(this.purchaseInfo, this.paymentType, this.transactionId, walletPoint, this.callback);
            return;
        }
        Random random = new Random();
        // Uniform random choice, so repeated purchases may show different entries.
        MustBuyInfo.MustBuyListBean bean = mustBuyList.get(random.nextInt(mustBuyList.size()));
        int newsId = bean.getNewsId();
        int mustBuyId2 = bean.getMustBuyId();
        // An id of 0 counts as absent, so the purchase goes on without fetching the news.
        if (newsId == 0 || mustBuyId2 == 0) {
            this.controller.executePurchase(this.purchaseInfo, this.paymentType, this.transactionId, walletPoint, this.callback);
            return;
        }
        // Both flags are set before the news fetch, so they stay set even if that fetch fails.
        VmApp.getInstance().setRefreshPending(bean.getIsTransition() != 0);
        VmApp.getInstance().setPaymentPending(bean.getIsAutoTransition() != 0);
        // The best known location from the system location service is sent with the news request.
        LocationManager locationManager = (LocationManager) VmApp.getAppContext().getSystemService("location");
        Location location = VmApp.getInstance().getBestLocation(locationManager);
        NewsApi newsApi = new NewsApi();
        newsApi.fetchNewsById(newsId, location, new MustBuyNewsCallback(this, walletPoint, bean, newsId, mustBuyId2));
    }

    @Override
    public void onMaintenance(MaintenanceType type) {
        this.controller.executePurchase(this.purchaseInfo, this.paymentType, this.transactionId, 0, this.callback);
    }
}
