/*
 * Gives both buttons of a NetworkErrorDialog empty handlers, so pressing either one starts no
 * further action.
 */
package jp.co.galrevik.vmapp.ui.vm;

import unnamed.NetworkErrorDialog;

public final class DismissDialogListener implements NetworkErrorDialog.ButtonListener {

    @Override
    public void onNegative() {

    }

    @Override
    public void onPositive() {
        // None implementation here
    }
}
