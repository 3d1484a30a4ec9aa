package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.vmapp.api.model.general.PurchaseInfoVO;
import jp.co.galrevik.vmapp.common.VmApp;

/**
 * Keeps the last purchase in the app state: whether it was paid in cash, its purchase history id
 * and that a purchase was done, so the following screens can refer to it.
 */
public final class PurchaseRecorder {
    private PurchaseRecorder() {
    }

    public static void save(@Nullable Context context, PurchaseInfoVO purchaseInfoVO,
            VendingMachineController.PaymentType paymentType, @Nullable CCDTicket ticket) {
        VmApp app = VmApp.getInstance();
        app.setPreviousPurchaseCash(paymentType == VendingMachineController.PaymentType.CASH);
        PurchaseInfoVO.PurchaseInfo info = purchaseInfoVO.getResPurchaseInfo();
        if (info != null && info.getBuyingHistoryId() != null) {
            app.setPurchaseCode(String.valueOf(info.getBuyingHistoryId()));
        }
        app.setPurchaseDone(Boolean.TRUE);
    }
}
