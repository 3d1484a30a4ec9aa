/*
 * Builds a message dialog whose title, message and single close label all come from app string
 * resources.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

import com.zaltador.cokeon.R;

/**
 * 端末に画面ロックがないときの、セキュリティ設定を求めるお知らせ（閉じるのみ）。
 */
public class SecurityRequiredDialog extends MessageDialogFragment {

    public static SecurityRequiredDialog newInstance() {
        SecurityRequiredDialog dialog = new SecurityRequiredDialog();
        // Only the fourth argument names a string resource, the close label; the other two numeric
        // slots are 0.
        dialog.setArguments(arguments(VmApp.getAppContext().getString(R.string.startSecurityRequiredTitle),
                VmApp.getAppContext().getString(R.string.startSecurityRequiredMessage), 0, R.string.infraClose, 0));
        return dialog;
    }
}
