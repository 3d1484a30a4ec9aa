/*
 * create builds the pre-login confirmation dialog and returns it typed as BaseDialogFragment3,
 * with no icon, OK as the first button and close as the second.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

import com.zaltador.cokeon.R;

/**
 * ログイン前の確認ダイアログ。左（1）が OK（ログインへ進む）、右（2）がキャンセル。
 */
public class NoticeDialogFactory extends MessageDialogFragment {

    public static BaseDialogFragment3 create() {
        NoticeDialogFactory dialog = new NoticeDialogFactory();
        dialog.setArguments(arguments(VmApp.getAppContext().getString(R.string.startLoginNoticeTitle),
                VmApp.getAppContext().getString(R.string.startLoginNoticeMessage), 0,
                R.string.startOk, R.string.infraClose));
        return dialog;
    }
}
