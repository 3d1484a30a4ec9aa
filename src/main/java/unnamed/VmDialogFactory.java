/*
 * Message dialog fragment whose static createKidsPolicyErrorDialog fills the arguments with the
 * kids policy title and message, help as the first button and close as the second.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

import com.zaltador.cokeon.R;

/**
 * 年齢制限（キッズポリシー）で登録できなかったことを伝えるダイアログ。1: ヘルプを見る、2: 閉じる。
 */
public class VmDialogFactory extends MessageDialogFragment {

    public static VmDialogFactory createKidsPolicyErrorDialog() {
        VmDialogFactory dialog = new VmDialogFactory();
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.miscKidsPolicyErrorTitle),
                VmApp.getInstance().getString(R.string.miscKidsPolicyErrorMessage), 0, R.string.miscShowHelp, R.string.infraClose));
        return dialog;
    }
}
