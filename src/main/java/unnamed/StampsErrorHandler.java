/*
 * Reacts to the outcome of a transaction error check made for a compensation handler. The brand
 * stamp status and reason decide whether the owner's controller ends, resets, resumes or delays
 * the purchase.
 */
package unnamed;

import android.content.Intent;

import androidx.annotation.NonNull;

import jp.co.galrevik.vmapp.api.model.CompensateResultVO;
import jp.co.galrevik.vmapp.api.model.purchase.TransactionError;
import jp.co.galrevik.vmapp.ui.vending.PurchaseDelayActivity;

public class StampsErrorHandler implements PayAuthorizeManager.TransactionErrorListener {
    public final CompensateResponseHandler owner;

    public StampsErrorHandler(CompensateResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onTransactionError(@NonNull TransactionError transactionError) {
        // Both names are mapped with Enum.valueOf, which throws IllegalArgumentException for a
        // name the enum lacks.
        TransactionError.StampsReason stampsReason = TransactionError.StampsReason.valueOf(transactionError.getBrandStampsInfo().getReason());
        TransactionError.StampsStatus stampsStatus = TransactionError.StampsStatus.valueOf(transactionError.getBrandStampsInfo().getStatus());
        switch (stampsStatus) {
            case STAMP_STATUS_NOT_GRANTED:
                // For a stamp that was not granted, outstanding ends the purchase, other-company
                // shows the dialog and resets, and any other reason does nothing.
                switch (stampsReason) {
                    case STAMP_REASON_OUTSTANDING:
                        this.owner.controller.onPurchaseEnd();
                        return;
                    case STAMP_REASON_OTHER_COMPANY:
                        this.owner.controller.showStampOtherCompanyErrorDialog();
                        this.owner.controller.resetPurchaseState();
                        return;
                    default:
                        return;
                }
            case STAMP_STATUS_GRANTED:
            case STAMP_STATUS_PROCESSED:
                new CompensateResultVO().setResult(0);
                // Granted and processed both resume the purchase, as result 0 does in
                // CompensateResponseHandler.
                this.owner.controller.runPurchase(this.owner.paymentType, this.owner.transactionId, this.owner.callback);
                break;
            case STAMP_STATUS_IN_PROCESS:
                // In process opens the purchase delay screen from the controller's current
                // activity.
                VendingMachineController.getActivity().startActivity(new Intent(VendingMachineController.getActivity(), PurchaseDelayActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpError(int status) {
        // Only statuses 400 and 500 show the stamp error dialog and reset purchase state; other
        // statuses are ignored.
        if (status == 500 || status == 400) {
            this.owner.controller.showGettingStampErrorDialog();
            this.owner.controller.resetPurchaseState();
        }
    }
}
