/*
 * Builds the message dialog shown when Bluetooth is off, with a close button and a button leading
 * to the settings.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * Bluetooth がオフのため自販機と接続できないことを示し、設定画面への導線を出す（2: 設定）。
 */
public class BluetoothErrorDialog extends MessageDialogFragment {

    public static BluetoothErrorDialog newInstance() {
        BluetoothErrorDialog dialog = new BluetoothErrorDialog();
        // The title and message are resolved once here and kept in the arguments Bundle, so they
        // come back when the fragment is re-created.
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.infraBluetoothErrorTitle), VmApp.getInstance().getString(R.string.infraBluetoothErrorMessage), 0, R.string.infraClose, R.string.infraSettings));
        return dialog;
    }
}
