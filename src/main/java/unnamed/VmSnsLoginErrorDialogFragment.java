/*
 * Builds the external-login failure notice, extending DialogAction. Title and message are read
 * from the app context at creation; the third slot carries the error_line_large mipmap and the
 * fourth carries startOk.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

import com.zaltador.cokeon.R;

/**
 * 外部アカウントでログインできなかったときのお知らせ（OK のみ）。OK で DialogClickListener に伝える。
 */
public class VmSnsLoginErrorDialogFragment extends DialogAction {

    public static VmSnsLoginErrorDialogFragment newInstance() {
        VmSnsLoginErrorDialogFragment dialog = new VmSnsLoginErrorDialogFragment();
        dialog.setArguments(arguments(VmApp.getAppContext().getString(R.string.startSnsLoginErrorTitle),
                VmApp.getAppContext().getString(R.string.startSnsLoginErrorMessage), R.mipmap.error_line_large,
                R.string.startOk, 0));
        return dialog;
    }
}
