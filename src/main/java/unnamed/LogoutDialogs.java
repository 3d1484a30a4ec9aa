/*
 * Builds a one-button notice dialog whose title and message are read from the application context
 * when it is created, with 0 for both the image and the second button, meaning neither is shown.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

import com.zaltador.cokeon.R;

/**
 * 別の端末でのログインによるログアウトのお知らせ（OK のみ）。
 */
public class LogoutDialogs extends MessageDialogFragment {

    public static BaseDialogFragment3 createDialog() {
        LogoutDialogs dialog = new LogoutDialogs();
        dialog.setArguments(arguments(VmApp.getAppContext().getString(R.string.startLogoutTitle),
                VmApp.getAppContext().getString(R.string.startLogoutMessage), 0, R.string.startOk, 0));
        return dialog;
    }
}
