/*
 * Shows the max-ticket dialog layout and registers its screen name with the app's data store when
 * content is created. Its only action is the close button, which dismisses the dialog and then
 * reports result 0 to the base class's resultListener if one is set.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * ドリンクチケット最大数ダイアログフラグメント
 */
public class MaxTicketDialogFragment extends BaseDialogFragment3 {

    /**
     * 閉じるボタンの処理
     */
    private void onCloseClicked(View view) {
        dismiss();
        if (resultListener != null) {
            resultListener.onResult(this, 0);
        }
    }

    @Override
    public void onCreateContent() {
        VmApp.getInstance().attachDataStore(getActivity(), "これ以上ドリンクチケットを持てませんダイアログ(チケット獲得)");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View modalView = inflater.inflate(R.layout.dialog_vm_max_ticket, container);
        modalView.findViewById(R.id.closeButton).setOnClickListener(v -> onCloseClicked(v));
        return modalView;

    }

    /**
     * Takes no arguments, so nothing is placed in a Bundle.
     */
    public static MaxTicketDialogFragment newInstance() {
        MaxTicketDialogFragment fragment = new MaxTicketDialogFragment();
        return fragment;
    }
}
