/*
 * Forwards the button presses of a message dialog to one settable listener. On dismissal it also
 * tells the hosting activity, but only when that activity implements DialogDismissListener.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

/**
 * ボタンが押されたことを DialogClickListener に伝えるメッセージダイアログ。閉じたとき、画面が
 * DialogDismissListener なら画面にも伝える。
 */
public abstract class DialogAction extends MessageDialogFragment {

    /** ボタンが押された（button は左が 1、右が 2）。 */
    public interface DialogClickListener {
        void onClick(DialogAction dialog, int button);
    }

    /** ダイアログが閉じたことを受け取る画面。 */
    public interface DialogDismissListener {
        default void onDialogDismissed(DialogAction dialog) {
        }
    }

    private DialogClickListener dialogClickListener;

    public void setDialogClickListener(DialogClickListener listener) {
        dialogClickListener = listener;
    }

    @Override
    protected void onButtonSelected(int result) {
        // With no listener set, the press is dropped here.
        if (dialogClickListener != null) {
            dialogClickListener.onClick(this, result);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The base dismissal runs first; a null activity after detaching fails the instanceof
        // check, so no one is told.
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (activity instanceof DialogDismissListener) {
            ((DialogDismissListener) activity).onDialogDismissed(this);
        }
    }
}
