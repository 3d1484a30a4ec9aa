/*
 * Message dialog saying that the camera screen cannot go on. The constructor fills the arguments
 * with the title, the message and the close label. onCreateView wires left_button of the base
 * layout so that a tap first dismisses the dialog and then runs the listener given to
 * setOnCloseClickListener.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * カメラの使用を拒否されたあと、カメラを使う画面を続けられないことを知らせる。閉じるボタンの処理は
 * setOnCloseClickListener で渡す（画面を閉じるなど）。
 */
public class VmCameraPermissionDeniedDialogFragment extends MessageDialogFragment {

    @Nullable
    private View.OnClickListener onCloseClickListener;

    public VmCameraPermissionDeniedDialogFragment() {
        setArguments(arguments(VmApp.getInstance().getString(R.string.corebCameraPermissionTitle),
                VmApp.getInstance().getString(R.string.corebCameraPermissionDeniedMessage), 0, R.string.infraClose, 0));
    }

    public void setOnCloseClickListener(@Nullable View.OnClickListener listener) {
        onCloseClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.left_button).setOnClickListener(v -> {
            // Dismissing before the callback means that a listener which closes the screen runs
            // while the dialog is already going away; without a listener the tap only dismisses.
            dismiss();
            if (onCloseClickListener != null) {
                onCloseClickListener.onClick(v);
            }
        });
        return view;
    }
}
