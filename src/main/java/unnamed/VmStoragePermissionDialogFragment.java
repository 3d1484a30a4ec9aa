/*
 * Builds the storage permission notice with text resolved at creation and two labels: infraClose
 * in the fourth slot and infraSettings in the fifth, where the other dialogs here pass 0.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * ストレージの使用が許可されていないことを示し、設定画面への導線を出す（2: 設定）。
 */
public class VmStoragePermissionDialogFragment extends MessageDialogFragment {

    public static VmStoragePermissionDialogFragment newInstance() {
        VmStoragePermissionDialogFragment dialog = new VmStoragePermissionDialogFragment();
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.corebStoragePermissionTitle), VmApp.getInstance().getString(R.string.corebStoragePermissionMessage), 0, R.string.infraClose, R.string.infraSettings));
        return dialog;
    }
}
