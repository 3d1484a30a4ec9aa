package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.annotation.Nullable;

/**
 * Pay 購入の進み具合とエラー表示を記録する。
 * A Pay purchase starts with an empty ErrorInfo: the error dialog of the previous purchase is closed
 * and forgotten. Each step (e.g. "T2-T", the temporary purchase registered) goes to the purchase log;
 * an error with its code is shown once in the Pay error dialog until the user closes it.
 */
public final class Analytics {
    public static final Analytics INSTANCE = new Analytics();

    /** Events of the settings screen sent through AnalyticsTracker. */
    public enum Event {
        WALK_UNLINK_APP
    }

    public static final Event WALK_UNLINK_APP = Event.WALK_UNLINK_APP;

    private static final String TAG = "VmPayExchangeErrorDialogFragment";

    /** The error shown now, null when none is. */
    @Nullable
    private ErrorInfo shownError;

    private Analytics() {
    }

    /**
     * Shows the Pay error dialog for info; an info without error code closes the dialog still
     * shown and clears the error, as a new purchase begins.
     */
    public void showErrorDialog(FragmentManager fragmentManager, ErrorInfo info) {
        if (info.getErrorCode() == null) {
            Fragment shown = fragmentManager.findFragmentByTag(TAG);
            if (shown instanceof ErrorDialogFragment) {
                ((ErrorDialogFragment) shown).dismissAllowingStateLoss();
            }
            shownError = null;
            return;
        }
        if (shownError != null) {
            return;
        }
        shownError = info;
        ErrorDialogFragment.createInstance(info, false, VendingMachineController.PaymentType.PAY).show(fragmentManager, TAG);
        track(info);
    }

    /** The Pay error dialog was closed. */
    public void onErrorDialogDismissed() {
        shownError = null;
    }

    /** Records a step or an error of the Pay purchase in the purchase log. */
    public static void track(ErrorInfo info) {
        VendingMachineController controller = VendingMachineController.getInstance();
        controller.logEvent("app_pay-" + info.getErrorCode() + "-" + info.getErrorDetailCode(), "2", controller.transactionId, false);
    }
}
