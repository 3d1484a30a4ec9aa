/*
 * Shows the must-buy notice dialog and records what the user does with it. On creation it captures
 * the hide checkbox and takes the card number as mustBuyId. OK and the detail action both save the
 * hide setting first. Then OK clears the session state, while the detail action records a
 * secure-data event and logs an analytics tap. On dismiss, an optional action runs on the UI
 * thread when the host is HomeActivity.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.zaltador.cokeon.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;

public class MustBuyDialog extends BaseDialogFragment {
    public AppCompatCheckBox hideCheckBox;
    public String mustBuyId;
    public Runnable dismissAction;

    public static MustBuyDialog newInstance() {
        return new MustBuyDialog();
    }

    @Override
    public void logScreenView() {
        String email = VmApp.getInstance().getUserEmail();
        String emailLabel = email != null ? email.replaceAll("\\r|\\n", "") : "";
        // Line breaks are stripped and the label is cut to 30 characters, so a 42-character
        // address keeps only its first 30 in the screen name.
        if (emailLabel.length() > 30) {
            emailLabel = emailLabel.substring(0, 30);
        }
        VmApp.getInstance().attachDataStore(getActivity(), String.format("MUST BUY案内_%s_%s", emailLabel, AnalyticsTracker.toLabel(VmApp.getInstance().getCcpId())));
        View view = getImageView();
        // Throws a NullPointerException if the base class has no image view.
        Objects.requireNonNull(view);
        view.setContentDescription(email);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_vm_must_buy;
    }

    @Override
    @Nullable
    public String getImageUrl() {
        return VmApp.getInstance().getCcpId();
    }

    @Override
    public void onOkClicked() {
        saveHideSetting();
        VmApp.getInstance().clearSessionState();
    }

    @Override
    public void onDetailClicked() {
        saveHideSetting();
        String email = VmApp.getInstance().getUserEmail();
        if (email != null) {
            email = email.replaceAll("\\r|\\n", "");
        } else {
            email = "";
        }
        VmApp.getInstance().updateSecureData("mustbuy-news-open", email, VmApp.getInstance().getCcpId());
        Map<AnalyticsParam, String> params = new HashMap<>();
        // The event carries the card number, login token and CCP ID under the ID, news ID and
        // image URL keys.
        params.put(AnalyticsParam.ID, VmApp.getInstance().getCardNumber());
        params.put(AnalyticsParam.NEWS_ID, VmApp.getInstance().getLoginToken());
        params.put(AnalyticsParam.IMAGE_URL, VmApp.getInstance().getCcpId());
        AnalyticsTracker.logEvent(getActivity(), AnalyticsEvent.MUST_BUY_TAP_DIALOG, params);
    }

    @Override
    public void onDialogCreated(Dialog dialog) {
        this.hideCheckBox = (AppCompatCheckBox) dialog.findViewById(R.id.hideCheckBox);
        this.mustBuyId = VmApp.getInstance().getCardNumber();
        if (getActivity() != null) {
            VibrateUtil.vibrate(getActivity(), 4, 100, 2);
        }
        super.onDialogCreated(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        // Runs only when a dismiss action was set and the dialog is still attached to a
        // HomeActivity; otherwise the action is dropped.
        if (this.dismissAction != null && activity != null && (activity instanceof HomeActivity)) {
            activity.runOnUiThread(this.dismissAction);
        }
    }

    @Override
    public void setupCloseButton() {
        super.setupCloseButton();
        // While a refresh is pending, taps on the image also go to the image click listener.
        if (VmApp.getInstance().isRefreshPending()) {
            getImageView().setOnClickListener(getImageClickListener());
        }
    }

    /**
     * Must run after onDialogCreated, which assigns hideCheckBox and mustBuyId. Nothing is stored
     * when the box is unchecked.
     */
    public final void saveHideSetting() {
        String email;
        if (this.hideCheckBox.isChecked()) {
            Logger2.debug("次回から表示しないよう、設定を保存。 mustBuyId=" + this.mustBuyId);
            VmApp.getInstance().addMustBuyHidden(this.mustBuyId);
            String userEmail = VmApp.getInstance().getUserEmail();
            if (userEmail != null) {
                email = userEmail.replaceAll("\\r|\\n", "");
            } else {
                email = "";
            }
            VmApp.getInstance().updateSecureData("mustbuy-no-repeat", email, VmApp.getInstance().getCcpId());
        }
    }

    public void setDismissAction(Runnable dismissAction) {
        this.dismissAction = dismissAction;
    }
}
