/*
 * Review prompt built on MessageDialogFragment: newInstance fills the title, message and two
 * button labels from string resources, and only a press of the first button does anything. That
 * press records the review flag in app state and opens the store page of the running package.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * アプリのレビューの案内。1: レビューする（ストアのアプリのページを開き、以後は案内しない）、2: あとで。
 */
public class RateDialogs extends MessageDialogFragment {

    public static RateDialogs newInstance() {
        RateDialogs dialog = new RateDialogs();
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.infraRateTitle),
                VmApp.getInstance().getString(R.string.infraRateMessage), 0, R.string.infraRate, R.string.infraLater));
        return dialog;
    }

    public static RateDialogs createDialog() {
        // Same as newInstance; it adds nothing.
        return newInstance();
    }

    @Override
    protected void onButtonSelected(int result) {
        Activity activity = getActivity();
        // Other buttons, or a fragment no longer attached to an activity, do nothing.
        if (result != RESULT_BUTTON_1 || activity == null) {
            return;
        }
        // The flag is set before the store intent is started, so it stays set even if starting the
        // activity throws.
        VmApp.getInstance().setWriteReviewFlag(true);
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }
}
