/*
 * Handles the server's answer to a compensation request and decides how the purchase continues.
 * The body is parsed into a result, a P1 payment error is recorded from the card emulation state,
 * and the result code picks whether to run the purchase, end it, show a dialog or reset. When
 * built with an SDK error, the handler checks the transaction error again; on the error path a
 * StampsErrorHandler receives that outcome.
 */
package unnamed;

import android.app.Activity;

import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.vmapp.api.model.CompensateResultVO;
import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;
import jp.co.galrevik.vmapp.api.model.VmVOFactory;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import org.json.JSONException;

public class CompensateResponseHandler extends BaseActivityTask {
    public final VendingMachineController controller;
    public final CCError error;
    public final VendingMachineController.PaymentType paymentType;
    public final VendingMachineController.PurchaseCallback callback;
    public final String transactionId;

    public CompensateResponseHandler(VendingMachineController controller, Activity activity, PayListener payListener, CCError error, String transactionId, VendingMachineController.PaymentType paymentType, VendingMachineController.PurchaseCallback callback) {
        super(activity, payListener);
        this.controller = controller;
        this.error = error;
        this.transactionId = transactionId;
        this.paymentType = paymentType;
        this.callback = callback;
    }

    @Override
    public void onResponse(int statusCode, ApiResponse response) {
        CompensateResultVO vo;
        Logger2.debug("後続の処理を実行。");
        try {
            vo = (CompensateResultVO) VmVOFactory.getInstance().convertDto(response, VmCommonVO.Type.COMPENSATEVO);
        } catch (JSONException ex) {
            Logger2.error("Error: Failed to parse JSON. " + ex);
            // A parse failure goes to onError with no task, so the transaction error check still
            // runs when an SDK error was given.
            onError(statusCode, null);
            return;
        }
        if (this.error != null) {
            PayAuthorizeManager.INSTANCE.checkTransactionError(this.transactionId, VendingMachineController.getActivity(), null);
        }
        // A null result stops here and leaves purchase state untouched.
        if (vo == null) {
            return;
        }
        BaseActivity activity = VendingMachineController.getActivity();
        CCError error = this.controller.getCardEmulationState() != null ? this.controller.getCardEmulationState().getError() : null;
        this.controller.setPaymentInfo(new ErrorInfo("P1", error));
        int result = vo.getResult();
        // Results 0 and 4 reach runPurchase, 2 ends the purchase and 3 shows the other-company
        // stamp dialog. Any other code shows the stamp error dialog, but only when an activity
        // exists and the app is visible, and then resets purchase state.
        if (result != 0) {
            if (result == 2) {
                this.controller.onPurchaseEnd();
                return;
            } else if (result == 3) {
                this.controller.showStampOtherCompanyErrorDialog();
                return;
            } else if (result != 4) {
                if (activity != null && VmApp.isActivityVisible()) {
                    this.controller.showGettingStampErrorDialog();
                }
                this.controller.resetPurchaseState();
                return;
            }
        }
        this.controller.runPurchase(this.paymentType, this.transactionId, this.callback);
    }

    @Override
    public void onMaintenance(MaintenanceType type) {
        if (type == MaintenanceType.ALL) {
            super.onMaintenance(type);
            return;
        }
        // Any maintenance type other than ALL is handled as an error with status -1, and purchase
        // state is reset afterwards.
        onError(-1, null);
        this.controller.resetPurchaseState();
    }

    @Override
    public void onError(int statusCode, HttpAsyncTask task) {
        // Only status 950 gets the base class handling; other codes skip it.
        if (statusCode == 950) {
            super.onError(statusCode, task);
        }
        if (this.error != null) {
            PayAuthorizeManager.INSTANCE.checkTransactionError(this.transactionId, VendingMachineController.getActivity(), new StampsErrorHandler(this));
        }
    }
}
