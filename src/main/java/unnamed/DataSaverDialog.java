/*
 * Builds the data-saver notice, reading its title and message from VmApp string resources when
 * newInstance runs, and pairs a close button with one that leads to settings.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * データセーバーで通信が制限されていることを示し、設定画面への導線を出す（2: 設定）。
 */
public class DataSaverDialog extends MessageDialogFragment {

    public static DataSaverDialog newInstance() {
        DataSaverDialog dialog = new DataSaverDialog();
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.infraDataSaverTitle), VmApp.getInstance().getString(R.string.infraDataSaverMessage), 0, R.string.infraClose, R.string.infraSettings));
        return dialog;
    }
}
