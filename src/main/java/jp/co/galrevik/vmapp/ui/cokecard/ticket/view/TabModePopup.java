/*
 * Popup that briefly confirms which payment tab was selected. show fills a bound layout with a
 * logo or label for the mode, stores a matching spoken description that callers read through
 * getDescription, and makes a tap on the content dismiss the window. It also starts a countdown
 * whose finish dismisses the popup after 1.5 seconds. The countdown is created on the first show
 * and reused after that, unless setTimer replaces it.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

import unnamed.ChargeStatusBinding;
import unnamed.VendingMachineController;

public final class TabModePopup extends PopupWindow {
    public final ChargeStatusBinding binding;
    public CountDownTimer timer;
    /**
     * Empty until show sets it for cash, pass or pay; any other mode leaves the previous value.
     */
    public String description;

    public TabModePopup(Context context) {
        super();

        this.description = "";
        LayoutInflater inflater = LayoutInflater.from(context);
        this.binding = ChargeStatusBinding.inflate(inflater);
        this.setContentView(this.binding.getRoot());
    }

    public final String getDescription() {
        return this.description;
    }

    public static final void dismissOnClick(TabModePopup popup, View v) {
        popup.dismiss();
    }

    public final CountDownTimer getTimer() {
        return this.timer;
    }

    public final void show(ConnectedTabItemView.TabMode tabMode) {
        switch(tabMode) {
            // Cash has no service logo, so the text label is shown instead. It reads as cash only
            // when all money brands are unsupported.
            case CASH:
                this.binding.serviceLogo.setVisibility(View.GONE);
                this.binding.tabLabel.setVisibility(View.VISIBLE);
                if (VendingMachineController.getInstance().allMoneyBrandsUnsupported()) {
                    this.binding.tabLabel.setText((CharSequence)VmApp.getAppContext().getString(R.string.tabCashOnly));
                    this.description = VmApp.getAppContext().getString(R.string.strCashOnlySelectedDescription);
                } else {
                    this.binding.tabLabel.setText((CharSequence)VmApp.getAppContext().getString(R.string.tabCash));
                    this.description = VmApp.getAppContext().getString(R.string.strCashSelectedDescription);
                }

                this.binding.selectedLabel.setText((CharSequence)VmApp.getAppContext().getString(R.string.strSelected));
                break;
            case PASS:
                this.binding.serviceLogo.setImageResource(R.mipmap.connect_pass_service_logo);
                this.binding.serviceLogo.setVisibility(View.VISIBLE);
                this.binding.tabLabel.setVisibility(View.GONE);
                this.binding.selectedLabel.setText((CharSequence)VmApp.getAppContext().getString(R.string.strSelected));
                this.description = VmApp.getAppContext().getString(R.string.descriptionSelectedPassTab);
                break;
            case PAY:
                this.binding.serviceLogo.setImageResource(R.mipmap.connect_pay_service_logo);
                this.binding.serviceLogo.setVisibility(View.VISIBLE);
                this.binding.tabLabel.setVisibility(View.GONE);
                this.binding.selectedLabel.setText((CharSequence)VmApp.getAppContext().getString(R.string.strSelected));
                this.description = VmApp.getAppContext().getString(R.string.descriptionSelectedPayTab);
                break;
            // Any other mode, such as ticket, changes no views and no description, but still gets
            // the click handler and the countdown.
            default:
                break;
        }

        this.binding.getRoot().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                TabModePopup.dismissOnClick(TabModePopup.this, it);
            }
        }));
        this.setFocusable(false);
        this.setOutsideTouchable(true);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout constants, so the popup spans the
        // full width and is as tall as its content.
        this.setWidth(-1);
        this.setHeight(-2);
        if (this.timer == null) {
            // Runs for 1500 ms with 1000 ms ticks. onTick is empty, so only onFinish has an
            // effect.
            this.timer = (CountDownTimer)(new CountDownTimer(1500L, 1000L) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    TabModePopup.this.dismiss();
                }
            });
        }

        // Started on every call; when it finishes, onFinish dismisses the popup.
        this.getTimer().start();
    }

    public final void setTimer(CountDownTimer timer) {
        this.timer = timer;
    }
}
