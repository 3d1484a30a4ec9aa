/*
 * Shows a home popup built from a HomePopupInfo that onCreate reads from the fragment arguments;
 * every other method treats a missing info as null. Tapping the image opens the news detail
 * screen, marks the news read and dismisses. A dismissal by any other route marks it read in
 * onDismiss, unless isClosedByAction reports true or dismissSilently set the handled flag first.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.api.model.HomePopupInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;

public final class HomePopupDialog extends BaseDialogFragment {
    public HomePopupInfo popupInfo;
    /**
     * Set by dismissSilently before dismissing, so onDismiss skips marking the news read.
     */
    public boolean dismissHandled;

    @Override
    public void logScreenView() {
        // Logs the screen under a fixed prefix plus the image URL; string concatenation turns a
        // missing info into the text null.
        VmApp.getInstance().attachDataStore(getActivity(), "ホームポップアップ_" + ((popupInfo != null) ? popupInfo.getImageUrl() : null));
        View imageView = getImageView();
        if (imageView != null) {
            String title;
            if (popupInfo != null) {
                title = popupInfo.getTitle();
            } else {
                title = null;
            }
            imageView.setContentDescription(title);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_vm_home_news;
    }

    @Override
    public String getImageUrl() {
        return popupInfo != null ? popupInfo.getImageUrl() : null;
    }

    @Override
    public void onOkClicked() {
        Logger2.log("Close button is clicked");
    }

    @Override
    public void onDetailClicked() {
        if (popupInfo != null) {
            Logger2.log("Image is clicked");
            BaseActivity ba = (BaseActivity) getActivity();
            if (ba != null) {
                ba.startNewsDetailActivity(String.valueOf(popupInfo.getNewsId()), null, false, true);
            }
            NewsReadTracker.INSTANCE.markAsRead((popupInfo != null) ? Long.valueOf(popupInfo.getNewsId()) : null);
        }
        // Runs even without info, so a tap on the image always closes the dialog.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            popupInfo = getArguments().getParcelable("homePopupInfo");
            Logger2.log("get popup info from bundle: " + ((popupInfo != null) ? popupInfo.getNewsId() : null));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger2.log("onDismiss");
        super.onDismiss(dialog);
        // Only record the popup here when no other path has already handled the dismissal
        if (popupInfo != null && !isClosedByAction() && !dismissHandled) {
            NewsReadTracker.INSTANCE.markAsRead((popupInfo != null) ? Long.valueOf(popupInfo.getNewsId()) : null);
        }
    }

    @Override
    public void setupCloseButton() {
        super.setupCloseButton();
        View imageView = getImageView();
        if (imageView != null) {
            imageView.setOnClickListener(getImageClickListener());
        }
    }

    public final void dismissSilently() {
        dismissHandled = true;
        // The state-loss-tolerant dismiss still works after the activity has saved its state.
        dismissAllowingStateLoss();
    }
}
