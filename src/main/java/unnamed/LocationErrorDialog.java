/*
 * Builds a message dialog with a close button on the left and a settings button on the right,
 * result 2; the title, message and image travel in the arguments bundle that MessageDialogFragment
 * renders.
 */
package unnamed;

import androidx.annotation.DrawableRes;

import com.zaltador.cokeon.R;

/**
 * 位置情報が使えないことを示し、設定画面への導線を出す（2: 設定）。
 */
public class LocationErrorDialog extends MessageDialogFragment {

    public static LocationErrorDialog newInstance(String title, String message, @DrawableRes int imageId) {
        LocationErrorDialog dialog = new LocationErrorDialog();
        dialog.setArguments(arguments(title, message, imageId, R.string.infraClose, R.string.infraSettings));
        return dialog;
    }
}
