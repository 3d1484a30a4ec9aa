/*
 * Builds a message dialog saying nearby-device access is not allowed, with a close button first
 * and a settings button second.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 付近のデバイスへのアクセスが許可されていないことを示し、設定画面への導線を出す（2: 設定）。
 */
public class NearbyDialog extends MessageDialogFragment {

    public static NearbyDialog newInstance() {
        NearbyDialog dialog = new NearbyDialog();
        // The title and message are passed as resolved strings, but the two button labels are
        // passed as resource ids.
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.strAboutNearbyDevicesAccess), VmApp.getInstance().getString(R.string.strAllowNearbyDevices), R.drawable.information_nearby_firsttime, R.string.infraClose, R.string.infraSettings));
        return dialog;
    }
}
