/*
 * Builds a message dialog from the camera permission title and message, with close as the first
 * button and settings as the second. What each press does is left to whoever handles the result.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * カメラの使用が許可されていないことを示し、設定画面への導線を出す（2: 設定）。
 */
public class VmCameraPermissionDialogFragment extends MessageDialogFragment {

    public static VmCameraPermissionDialogFragment newInstance() {
        VmCameraPermissionDialogFragment dialog = new VmCameraPermissionDialogFragment();
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.corebCameraPermissionTitle), VmApp.getInstance().getString(R.string.corebCameraPermissionMessage), 0, R.string.infraClose, R.string.infraSettings));
        return dialog;
    }
}
