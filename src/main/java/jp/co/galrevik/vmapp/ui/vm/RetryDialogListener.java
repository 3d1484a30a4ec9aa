/*
 * Button handler for NetworkErrorDialog: the positive button asks the VendingMachineController to
 * check readiness again, and the negative button does nothing.
 */
package jp.co.galrevik.vmapp.ui.vm;

import unnamed.NetworkErrorDialog;
import unnamed.VendingMachineController;

public final class RetryDialogListener implements NetworkErrorDialog.ButtonListener {

    @Override
    public void onNegative() {
        // none implementation
    }

    @Override
    public void onPositive() {
        VendingMachineController.getInstance().checkReadiness();
    }
}
