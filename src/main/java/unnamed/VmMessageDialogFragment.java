/*
 * Builds an untitled notice carrying the caller's message, with startOk in the fourth argument
 * slot and 0 in the third and fifth.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

import com.zaltador.cokeon.R;

/**
 * メッセージだけのお知らせ（OK のみ）。
 */
public class VmMessageDialogFragment extends MessageDialogFragment {

    public static VmMessageDialogFragment newInstance(String message) {
        VmMessageDialogFragment dialog = new VmMessageDialogFragment();
        dialog.setArguments(arguments(null, message, 0, R.string.startOk, 0));
        return dialog;
    }
}
