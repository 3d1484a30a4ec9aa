/*
 * Builds the optional-update message dialog from string resources, with the update label as the
 * first button and the later label as the second. updateStatus is stored in the same arguments
 * Bundle. Implementing UpdateListener is what marks the dialog for display without waiting.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

import com.zaltador.cokeon.R;

/**
 * 任意アップデートのダイアログ。左（1）がアップデート（ストアを開く）、右（2）があとで。スプラッシュ画面でも保留せずに出す。
 */
public class UpdateDialogs extends MessageDialogFragment implements UpdateListener {

    /** updateStatus は checkAppVersion の updateTypesId（呼び出し元が結果と一緒に使う）。 */
    public static BaseDialogFragment3 newOptionalUpdateDialog(int updateStatus) {
        UpdateDialogs dialog = new UpdateDialogs();
        dialog.setArguments(arguments(VmApp.getAppContext().getString(R.string.startOptionalUpdateTitle),
                VmApp.getAppContext().getString(R.string.startOptionalUpdateMessage), 0,
                R.string.startUpdate, R.string.startLater));
        // getArguments returns the Bundle set just above, so this extra key is kept together with
        // the other arguments when the fragment is recreated.
        dialog.getArguments().putInt("updateStatus", updateStatus);
        return dialog;
    }
}
