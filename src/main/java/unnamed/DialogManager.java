package unnamed;

import android.app.Activity;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * Shows app-wide dialogs on the activity in front.
 */
public final class DialogManager {

    private static final DialogManager instance = new DialogManager();

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return instance;
    }

    /**
     * The communication error dialog with a retry button; the listener hears the button. Nothing is
     * shown while no activity is in front.
     */
    public void showCommunicationErrorDialog(DialogAction.DialogClickListener listener) {
        Activity activity = VmApp.activityTracker.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CommunicationErrorAction dialog = CommunicationErrorAction.newInstance();
        dialog.setDialogClickListener(listener);
        dialog.show(activity.getFragmentManager(), "VmCommunicationErrorDialogFragment");
    }

    /**
     * The communication error dialog itself.
     */
    public static class CommunicationErrorAction extends DialogAction {

        static CommunicationErrorAction newInstance() {
            CommunicationErrorAction dialog = new CommunicationErrorAction();
            dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.walletCommunicationErrorTitle),
                    VmApp.getInstance().getString(R.string.walletCommunicationErrorMessage), 0, R.string.walletRetry, 0));
            return dialog;
        }
    }
}
