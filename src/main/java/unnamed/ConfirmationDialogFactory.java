/*
 * The class is its own dialog: newInstance creates one and stores its title, message and two
 * button labels, read from string resources, as MessageDialogFragment arguments.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

import com.zaltador.cokeon.R;

/**
 * 機種変更で入力したアプリID・PINのデータを復元する前の確認。左（1）が復元する、右（2）がキャンセル。
 */
public class ConfirmationDialogFactory extends MessageDialogFragment {

    public static BaseDialogFragment3 newInstance() {
        ConfirmationDialogFactory dialog = new ConfirmationDialogFactory();
        dialog.setArguments(arguments(VmApp.getAppContext().getString(R.string.startDeviceChangeConfirmTitle),
                VmApp.getAppContext().getString(R.string.startDeviceChangeConfirmMessage), 0,
                R.string.startDeviceChangeRestore, R.string.startCancel));
        return dialog;
    }
}
