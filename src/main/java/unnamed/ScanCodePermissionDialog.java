/*
 * Button dialog whose title and message come from the scan-code camera permission string
 * resources, fetched through the application instance. When its content is created it attaches the
 * app's data store to its activity under a fixed screen label. Its left button starts HomeActivity
 * in a new task.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ScanCodePermissionDialog extends ButtonDialogFragment {

    public ScanCodePermissionDialog() {
        super(createDialogArgs());
    }

    private static DialogArgs createDialogArgs() {
        DialogArgs dialogArgs = new DialogArgs(
                VmApp.getInstance().getString(R.string.requestScanCodeCameraPermissionTitle),
                VmApp.getInstance().getString(R.string.requestScanCodeCameraPermissionText),
                0
        );
        return dialogArgs;
    }

    @Override
    public void onCreateContent() {
        VmApp.getInstance().attachDataStore(this.getActivity(), "カメラへのアクセス許可案内");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The left listener is registered before view creation is handed to the base class. It
        // only launches the activity and does not dismiss the dialog itself.
        setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                Intent intent = new Intent(VmApp.getAppContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ScanCodePermissionDialog.this.getActivity().startActivity(intent);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
