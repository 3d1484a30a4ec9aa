/*
 * Shows a message dialog with one OK button saying no stamp can be given for a purchase at another
 * company's machine. Dismissing it by any route clears the client state in VmApp, so the notice is
 * not shown again.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 他社の自販機での購入のため、スタンプを付与できないことの案内。OK で閉じる。
 */
public class StampOtherCompanyErrorDialogFragment extends MessageDialogFragment {

    public static StampOtherCompanyErrorDialogFragment newInstance() {
        StampOtherCompanyErrorDialogFragment dialog = new StampOtherCompanyErrorDialogFragment();
        dialog.setArguments(arguments(null, VmApp.getInstance().getString(R.string.infraStampOtherCompanyMessage), 0,
                R.string.infraOk, 0));
        return dialog;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        // 表示し終えたので、次の画面で再び出さない
        VmApp.getInstance().setClientState(null);
    }
}
