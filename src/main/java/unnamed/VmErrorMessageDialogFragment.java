/*
 * Message dialog built with no title, the caller's message, the error_line_large image, the close
 * label, and 0 in place of a second button label.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

import com.zaltador.cokeon.R;

/**
 * エラーのメッセージ（エラーの画像と閉じるのみ）。
 */
public class VmErrorMessageDialogFragment extends MessageDialogFragment {

    public static VmErrorMessageDialogFragment newInstance(String message) {
        VmErrorMessageDialogFragment dialog = new VmErrorMessageDialogFragment();
        dialog.setArguments(arguments(null, message, R.mipmap.error_line_large, R.string.infraClose, 0));
        return dialog;
    }
}
