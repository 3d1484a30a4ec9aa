/*
 * Dialog for the busy-access error. It registers itself with VmApp's data store when its content
 * is created and inflates a layout with one OK button. On OK it closes, asks
 * VendingMachineController to check readiness again, and reports result 1 to resultListener.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * アクセス集中エラー時ダイアログ
 */
public class BusyErrorDialogFragment extends BaseDialogFragment3 implements UpdateListener {
    @Override
    public void onCreateContent() {
        VmApp.getInstance().attachDataStore(getActivity(), "アクセス集中エラー");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_vm_connection_busy_error, container, false);
        root.findViewById(R.id.okButton).setOnClickListener(v -> onOkClicked(v));
        return root;
    }

    private void onOkClicked(View v) {
        dismiss();
        VendingMachineController.getInstance().checkReadiness();
        if (resultListener != null) {
            resultListener.onResult(this, 1);
            // Cleared after the first report, so the listener is notified at most once.
            resultListener = null;
        }
    }

    /**
     * アクセス集中エラー時ダイアログインスタンスを生成する
     */
    public static BusyErrorDialogFragment newInstance() {
        return new BusyErrorDialogFragment();
    }
}
