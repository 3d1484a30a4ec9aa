/*
 * Cash-insertion screen for a charge. It registers a result callback with the
 * VendingMachineController, shows a loading image while the machine connection is pending, and
 * reports a failed connection with a retry dialog. onResume sets the loader from the controller's
 * openState and vmChargeType, and the callback updates it when a result arrives. Tapping
 * btn_charge reads the deposited amount and either warns that no cash is inserted or opens
 * ConfirmChargeAmountActivity; the footer's next button opens a dialog whose result 0 triggers a
 * readiness check.
 */
package jp.co.galrevik.vmapp.ui.vm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseVendingActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;

import unnamed.AnalyticsEvent;
import unnamed.BaseDialogFragment3;
import unnamed.DialogFactory;
import unnamed.ImageLoader;
import unnamed.NetworkErrorDialog;
import unnamed.ProgressBinding;
import unnamed.VendingMachineController;
import unnamed.VmChargeBinding;

public final class VendingChargeActivity extends BaseVendingActivity {

    public VmChargeBinding binding;

    public VendingChargeActivity() {
        // The callback is created once per instance as a method reference, so the same object is
        // handed to the controller in onCreate.
        cashInListener = this::onCashInStatusChanged;
    }

    public VendingMachineController.ResultCallback cashInListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = VmChargeBinding.inflate(getLayoutInflater());

        VendingMachineController controller = VendingMachineController.getInstance();
        // binding is assigned before the callback is registered, because onCashInStatusChanged
        // touches binding.progressImage.
        controller.setResultCallback(cashInListener);

        setContentView(binding.getRoot());

        View includedFooter = findViewById(R.id.footer_buttons);
        if (includedFooter != null) setConnectedBinding(ProgressBinding.bind(includedFooter));
        setupTabHeaderSafe(ConnectedTabItemView.TabMode.CASH);
    }

    @Override
    public void onResume() {
        super.onResume();
        VmApp.getInstance().attachDataStore(this, "現金チャージ - 現金投入");

        VendingMachineController controller = VendingMachineController.getInstance();

        binding.footerButtons.buttonNext.setOnClickListener(this::onCloseClick);

        binding.btnCharge.setContentDescription(getString(R.string.strNextBtnText) + getString(R.string.descriptionButton));
        binding.btnCharge.setOnClickListener(v -> onNextClick(controller, v));

        // OPEN_SUCCESS and OPEN_FAILED both hide the loader, and failure also shows the retry
        // dialog; for any other state the loader is shown only when vmChargeType is nonzero.
        VendingMachineController.OpenState openState = controller.openState;
        if (openState == VendingMachineController.OpenState.OPEN_SUCCESS) {
            binding.progressImage.setVisibility(View.GONE);
        } else if (openState == VendingMachineController.OpenState.OPEN_FAILED) {
            binding.progressImage.setVisibility(View.GONE);
            showErrorDialog();
        } else if (controller.vmChargeType != 0) {
            ImageLoader.loadImage(binding.progressImage, R.drawable.purchase_loading);
            binding.progressImage.setVisibility(View.VISIBLE);
        } else {
            binding.progressImage.setVisibility(View.GONE);
        }
    }

    private void onCloseClick(View view) {
        BaseDialogFragment3 newFragment = DialogFactory.create(null);
        newFragment.setResultListener(this::onExitDialogResult);
        newFragment.show(getFragmentManager(), DialogFactory.class.getSimpleName());
    }

    private void onExitDialogResult(BaseDialogFragment3 dialog, int result) {
        if (result == 0) {
            VendingMachineController.getInstance().checkReadiness();
        }
    }

    private void onNextClick(VendingMachineController controller, View view) {
        AnalyticsTracker.track(this, AnalyticsEvent.CASHCHARGE_TAP_NEXT01, null);
        int depositAmount = controller.fetchDepositAmount(controller.getCurrentMachine());
        // Only an amount of exactly 0 blocks the move to confirmation; any other value goes on to
        // goToConfirmCharge.
        if (depositAmount == 0) {
            showNoCashDialog();
        } else {
            goToConfirmCharge();
        }
    }

    private void onCashInStatusChanged(Boolean status) {
        // Either status hides the loader; only false adds the retry dialog.
        if (status) {
            binding.progressImage.setVisibility(View.GONE);
        } else {
            binding.progressImage.setVisibility(View.GONE);
            showErrorDialog();
        }
    }


    public final void goToConfirmCharge() {
        Intent intent = new Intent(this, ConfirmChargeAmountActivity.class);
        // Extras from the intent that opened this screen are copied onto the new intent, so they
        // reach the confirmation screen.
        intent.putExtras(getIntent());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void showErrorDialog() {
        // The positive button calls checkReadiness through RetryDialogListener, so the user can
        // re-run the check after a failed connection.
        NetworkErrorDialog newDialog = NetworkErrorDialog.Companion.newInstance(
                getString(R.string.networkErrorToVM),
                getString(R.string.pleaseRetry),
                getString(R.string.close),
                null,
                new RetryDialogListener(),
                true
        );
        newDialog.show(getFragmentManager(), NetworkErrorDialog.class.getName());
    }

    public final void showNoCashDialog() {
        DismissDialogListener listener = new DismissDialogListener();
        finishProgress();
        // Unlike the error dialog, this one uses DismissDialogListener, so neither button starts
        // further work, and it passes false as the last flag.
        NetworkErrorDialog errorDialog = NetworkErrorDialog.Companion.newInstance(
                getString(R.string.noCashInVM),
                getString(R.string.putCashInFirst),
                getString(R.string.close),
                null,
                listener,
                false
        );
        errorDialog.show(getFragmentManager(), "javaClass");
    }
}
