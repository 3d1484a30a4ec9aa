/*
 * Receives the news article for the chosen promotion entry, stages a dialog, a notification or
 * both in shared app state, then continues the purchase. Every outcome, including errors,
 * maintenance and an unusable article, ends in executePurchase. It uses the owner's purchase data
 * and the wallet point from the promotion response.
 */
package unnamed;

import com.google.gson.Gson;

import java.util.Random;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.general.MustBuyInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.news.V3ArticleDetailVO;

public class MustBuyNewsCallback implements ResponseCallback<ApiResponse> {
    public final MustBuyInfo.MustBuyListBean bean;
    public final int mustBuyId;
    public final MustBuyFetcher owner;
    public final int newsId;
    public final int walletPoint;

    public MustBuyNewsCallback(MustBuyFetcher owner, int walletPoint, MustBuyInfo.MustBuyListBean bean, int newsId, int mustBuyId) {
        this.owner = owner;
        this.walletPoint = walletPoint;
        this.bean = bean;
        this.newsId = newsId;
        this.mustBuyId = mustBuyId;
    }

    @Override
    public void onResponse(int statusCode, ApiResponse response) {
        Gson parser = new Gson();
        V3ArticleDetailVO detail = parser.fromJson(response.getBody(), V3ArticleDetailVO.class);
        // The article is usable only when it parses, has result 0 and has a non-null first detail;
        // otherwise the purchase continues with nothing staged.
        if (detail == null || detail.getResult() != 0 || detail.getDetails() == null || detail.getDetails().isEmpty() || detail.getDetails().get(0) == null) {
            this.owner.controller.executePurchase(this.owner.purchaseInfo, this.owner.paymentType, this.owner.transactionId, this.walletPoint, this.owner.callback);
            return;
        }
        VmApp sharedState = VmApp.getInstance();
        // Called before any value below is set, so the staged values are written after it.
        sharedState.clearSessionState();
        // The dialog is staged only when checkPointsValid accepts the image list and the dialog
        // flag is 1; one image is then picked at random.
        if (VendingMachineController.checkPointsValid(this.owner.controller, this.bean.getImageList()) && this.bean.getDialogFlg() == 1) {
            Logger2.info("MUST BUYダイアログ表示予約：newsId=" + this.newsId);
            int index = new Random().nextInt(this.bean.getImageList().size());
            // If staging fails, the image id is cleared and the purchasing flag turned off, but
            // fields set earlier in the block remain.
            try {
                sharedState.setCcpId(this.bean.getImageList().get(index));
                sharedState.setPurchasingActive(true);
                sharedState.setUserEmail(this.bean.getDialogMessage());
                sharedState.setLoginToken(String.valueOf(this.newsId));
                sharedState.setCardNumber(String.valueOf(this.mustBuyId));
            } catch (Exception ex) {
                sharedState.setCcpId(null);
                sharedState.setPurchasingActive(false);
            }
        } else if (VmApp.getInstance().isPaymentPending()) {
            sharedState.setPurchasingActive(true);
            sharedState.setLoginToken(String.valueOf(this.newsId));
        }
        // The notification is staged independently of the dialog branch, so both can be set; it
        // writes the news id and entry id again.
        if (this.bean.getPushFlg() == 1) {
            Logger2.info("MUST BUY 通知予約：newsId=" + this.newsId);
            sharedState.setTicketReady(true);
            sharedState.setCouponCode(this.bean.getPushMessage());
            sharedState.setLoginToken(String.valueOf(this.newsId));
            sharedState.setCardNumber(String.valueOf(this.mustBuyId));
        }
        this.owner.controller.executePurchase(this.owner.purchaseInfo, this.owner.paymentType, this.owner.transactionId, this.walletPoint, this.owner.callback);
    }

    @Override
    public void onError(int statusCode, HttpAsyncTask task) {
        this.owner.controller.executePurchase(this.owner.purchaseInfo, this.owner.paymentType, this.owner.transactionId, this.walletPoint, this.owner.callback);
    }

    @Override
    public void onMaintenance(MaintenanceType type) {
        this.owner.controller.executePurchase(this.owner.purchaseInfo, this.owner.paymentType, this.owner.transactionId, this.walletPoint, this.owner.callback);
    }
}
