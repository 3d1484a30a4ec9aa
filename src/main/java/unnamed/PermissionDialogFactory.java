/*
 * Builds the camera permission dialog by filling MessageDialogFragment arguments with a title, a
 * message, 0 as the third argument, and the close and open-settings labels.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

import com.zaltador.cokeon.R;

/**
 * カメラの権限がないことを伝えるダイアログ。1: 閉じる、2: 設定を開く。
 */
public class PermissionDialogFactory extends MessageDialogFragment {

    public static PermissionDialogFactory create() {
        PermissionDialogFactory dialog = new PermissionDialogFactory();
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.miscCameraPermissionTitle),
                VmApp.getInstance().getString(R.string.miscCameraPermissionMessage), 0, R.string.infraClose, R.string.miscOpenSettings));
        return dialog;
    }
}
