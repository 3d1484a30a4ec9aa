/*
 * Inflates the walk permission layout and gives the body and both buttons the same click listener.
 * onCreateContent records a screen name through VmApp's data store. The listener is read only
 * inside onCreateView, so it must be set before the view is created.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * ウォークトップで歩数の連携（ヘルスコネクト）を促すダイアログ。本文・左右のボタンの押下は
 * setDialogClickListener のリスナーがビューの id で受け取る。
 */
public class PermissionDialog extends BaseDialogFragment3 {

    private View.OnClickListener dialogClickListener;

    public void setDialogClickListener(View.OnClickListener listener) {
        dialogClickListener = listener;
    }

    @Override
    public void onCreateContent() {
        VmApp.getInstance().attachDataStore(getActivity(), "ウォーク - 歩数連携のお願い");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vm_walk_permission, container, false);
        // If no listener was set, null is passed and the views get no click handler. Setting a
        // listener after this point does not reach these views.
        view.findViewById(R.id.body).setOnClickListener(dialogClickListener);
        view.findViewById(R.id.left_button).setOnClickListener(dialogClickListener);
        view.findViewById(R.id.right_button).setOnClickListener(dialogClickListener);
        return view;
    }
}
