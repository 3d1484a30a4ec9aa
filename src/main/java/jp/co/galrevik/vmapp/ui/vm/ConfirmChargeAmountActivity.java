/*
 * Shows the cash amount deposited in the current vending machine as four digit images and offers a
 * way on to certification-number entry or back to cash insertion. onCreate inflates the layout and
 * binds the shared footer and the cash tab header. onResume reads the deposit from the
 * VendingMachineController and renders it through displayAmount and setDigitImage, which also logs
 * the amount to analytics. The footer's next button opens a dialog whose result 0 asks the
 * controller to check readiness, while btn_charge and btn_back start the next or previous screen.
 */
package jp.co.galrevik.vmapp.ui.vm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaltador.cokeon.R;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseVendingActivity;
import jp.co.galrevik.vmapp.ui.cash.CheckCertificationNumberActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParamKey;
import unnamed.BaseDialogFragment3;
import unnamed.ConfirmChargeAmountBinding;
import unnamed.DialogFactory;
import unnamed.ProgressBinding;
import unnamed.VendingMachineController;

public final class ConfirmChargeAmountActivity extends BaseVendingActivity {

    public ConfirmChargeAmountBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ConfirmChargeAmountBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        View includedFooter = findViewById(R.id.footer_buttons);
        // The footer may be absent from the layout, so the progress binding is attached only when
        // the view is found.
        if (includedFooter != null) setConnectedBinding(ProgressBinding.bind(includedFooter));
        setupTabHeaderSafe(ConnectedTabItemView.TabMode.CASH);
    }

    @Override
    public void onResume() {
        super.onResume();
        VmApp.getInstance().attachDataStore(this, "現金チャージ - 金額確認");

        // The footer button is wired before the machine check, so it responds even when no machine
        // is selected.
        bindNextButton();

        VendingMachineController controller = VendingMachineController.getInstance();
        // With no current machine the method stops here, leaving the amount unrendered and
        // btn_charge and btn_back without click handlers.
        if (controller.getCurrentMachine() == null) return;

        int depositAmount = controller.fetchDepositAmount(controller.getCurrentMachine());
        displayAmount(depositAmount);

        View nextButton = findViewById(R.id.btn_charge);
        nextButton.setContentDescription(getString(R.string.strNextBtnText) + getString(R.string.descriptionButton));
        nextButton.setOnClickListener(this::onNextClick);

        View backButton = findViewById(R.id.btn_back);
        backButton.setContentDescription(getString(R.string.back) + getString(R.string.descriptionButton));
        backButton.setOnClickListener(this::onBackClick);
    }

    private void bindNextButton() {
        binding.footerButtons.buttonNext.setOnClickListener(this::onNextClickShowDialog);
    }

    private void onNextClickShowDialog(View view) {
        BaseDialogFragment3 newFragment = DialogFactory.create(null);
        newFragment.setResultListener(this::onConfirmDialogResult);
        newFragment.show(getFragmentManager(), DialogFactory.class.getSimpleName());
    }

    private void onConfirmDialogResult(BaseDialogFragment3 dialog, int result) {
        // Only result 0 triggers a readiness check on the controller; any other result is ignored.
        if (result == 0) {
            VendingMachineController.getInstance().checkReadiness();
        }
    }

    private void onNextClick(View view) {
        AnalyticsTracker.track(this, AnalyticsEvent.CASHCHARGE_TAP_NEXT02, null);
        Intent confirm = new Intent(this, CheckCertificationNumberActivity.class);
        confirm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(confirm);
    }

    private void onBackClick(View view) {
        AnalyticsTracker.track(this, AnalyticsEvent.CASHCHARGE_TAP_BACK, null);
        Intent intent = new Intent(this, VendingChargeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Each call logs the amount as an analytics event, so it is recorded again on every onResume;
     * digits fill the four views from most to least significant.
     */
    public final void displayAmount(int amount) {
        Map<AnalyticsParamKey, String> params = new LinkedHashMap<>();
        params.put(AnalyticsParamKey.AMOUNT, String.valueOf(amount));
        AnalyticsTracker.track(this, AnalyticsEvent.CASHCHARGE_INPUT_MONEY, params);

        // -1 hides a leading zero digit
        int num1 = amount / 1000;
        // Worked example: 500 gives -1, 5, 0, 0, so digit1 is hidden and the zeros after 5 stay
        // visible; 1050 gives 1, 0, 5, 0 and keeps its inner 0 because num1 is not -1.
        if (num1 == 0) num1 = -1;
        setDigitImage(binding.digit1, num1);

        int num2 = (amount / 100) % 10;
        // A zero is hidden only while every digit to its left is hidden, which drops leading zeros
        // but keeps inner ones.
        if (num2 == 0 && num1 == -1) num2 = -1;
        setDigitImage(binding.digit2, num2);

        int num3 = (amount / 10) % 10;
        if (num3 == 0 && num2 == -1) num3 = -1;
        setDigitImage(binding.digit3, num3);

        // The last digit is never hidden, so an amount of 0 becomes -1, -1, -1, 0 and shows a
        // single 0.
        int num4 = amount % 10;
        setDigitImage(binding.digit4, num4);
    }

    /**
     * Maps 0 through 9 to the matching amount image; any other value, such as -1, leaves the
     * view's current image in place.
     */
    public final void setDigitImage(ImageView digitView, int digit) {
        switch (digit) {
            case 0:
                digitView.setImageResource(R.mipmap.amount_0);
                break;
            case 1:
                digitView.setImageResource(R.mipmap.amount_1);
                break;
            case 2:
                digitView.setImageResource(R.mipmap.amount_2);
                break;
            case 3:
                digitView.setImageResource(R.mipmap.amount_3);
                break;
            case 4:
                digitView.setImageResource(R.mipmap.amount_4);
                break;
            case 5:
                digitView.setImageResource(R.mipmap.amount_5);
                break;
            case 6:
                digitView.setImageResource(R.mipmap.amount_6);
                break;
            case 7:
                digitView.setImageResource(R.mipmap.amount_7);
                break;
            case 8:
                digitView.setImageResource(R.mipmap.amount_8);
                break;
            case 9:
                digitView.setImageResource(R.mipmap.amount_9);
                break;
            default:
                // None image set here
                break;
        }

        // INVISIBLE rather than GONE keeps the view's layout space, so the visible digits stay in
        // their fixed slots.
        digitView.setVisibility(digit == -1 ? View.INVISIBLE : View.VISIBLE);
        // The digit value, including -1 for a hidden slot, is formatted into the accessibility
        // description.
        digitView.setContentDescription(String.format(getString(R.string.vmChargeStep2Num), String.valueOf(digit)));
    }
}
