/*
 * Creates a message dialog with no title, the given message, and the OK string for the button, all
 * passed through MessageDialogFragment's arguments.
 */
package unnamed;

import com.zaltador.cokeon.R;

/**
 * 休眠ユーザーへのお知らせ（メッセージはサーバーから）。OK で閉じる。
 */
public class DormantUserDialog extends MessageDialogFragment {

    public static DormantUserDialog newInstance(String message) {
        DormantUserDialog dialog = new DormantUserDialog();
        dialog.setArguments(arguments(null, message, 0, R.string.infraOk, 0));
        return dialog;
    }
}
