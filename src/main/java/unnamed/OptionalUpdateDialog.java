/*
 * Builds the optional-update message dialog, with an update button first and a later button
 * second. It stores the given totalDownloadSize in its arguments for the caller's button handling.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 任意アップデートの案内。1: アップデート（ストアを開く）、2: あとで。スプラッシュ画面でも保留せずに出す。
 */
public class OptionalUpdateDialog extends MessageDialogFragment implements UpdateListener {

    /**
     * @param totalDownloadSize 端末データの引き継ぎ状況。押されたボタンの処理で呼び出し元が使う
     */
    public static OptionalUpdateDialog newInstance(int totalDownloadSize) {
        OptionalUpdateDialog dialog = new OptionalUpdateDialog();
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.infraOptionalUpdateTitle),
                VmApp.getInstance().getString(R.string.infraOptionalUpdateMessage), 0, R.string.infraUpdate,
                R.string.infraLater));
        // getArguments is non-null here because setArguments was just called, so the extra int
        // travels with the dialog's other arguments.
        dialog.getArguments().putInt("totalDownloadSize", totalDownloadSize);
        return dialog;
    }
}
