/*
 * Handles the timeout dialog's buttons: positive asks the controller to check readiness, negative
 * does nothing.
 */
package jp.co.galrevik.vmapp.ui.cash

import unnamed.NetworkErrorDialog
import unnamed.VendingMachineController

class TimeoutDialogListener : NetworkErrorDialog.ButtonListener {
    override fun onPositive() {
        VendingMachineController.getInstance().checkReadiness()
    }

    override fun onNegative() {
    }

}
