/*
 * Builds the notice shown after a data handover, reading its title and message from string
 * resources through the application context, with contact as the left button and OK as the right.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

import com.zaltador.cokeon.R;

/**
 * 引き継ぎ後のデータ初期化のお知らせ。左（1）がお問い合わせ、右（2）が OK。
 */
public class DataInitDialogs extends MessageDialogFragment {

    public static BaseDialogFragment3 createDialog() {
        DataInitDialogs dialog = new DataInitDialogs();
        dialog.setArguments(arguments(VmApp.getAppContext().getString(R.string.startDataInitTitle),
                VmApp.getAppContext().getString(R.string.startDataInitMessage), 0,
                R.string.startContact, R.string.startOk));
        return dialog;
    }
}
