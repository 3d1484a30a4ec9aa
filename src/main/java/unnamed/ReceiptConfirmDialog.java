/*
 * Builds the confirmation dialog shown when a receipt pre-check could not read the phone number,
 * the date or the total. The companion factory writes the label of each unread item, one per line,
 * above a fixed message. It fills the argument keys that ReceiptDialogBase reads when it builds
 * its view.
 */
package unnamed;

import android.os.Bundle;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.torvora.receipt.data.PreCheckResult;

/**
 * 電話番号・日付・合計金額のどれかが読み取れなかった時の確認。左: 撮り直す、右: このまま送信する。
 */
public class ReceiptConfirmDialog extends ReceiptDialogBase {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public ReceiptConfirmDialog newInstance(PreCheckResult result) {
            // Each unread field adds its label and a newline; for example, a missing date and
            // total give two lines.
            StringBuilder missing = new StringBuilder();
            if (!result.getTel()) {
                missing.append(VmApp.getInstance().getString(R.string.miscReceiptTel)).append('\n');
            }
            if (!result.getDate()) {
                missing.append(VmApp.getInstance().getString(R.string.miscReceiptDate)).append('\n');
            }
            if (!result.getTotal()) {
                missing.append(VmApp.getInstance().getString(R.string.miscReceiptTotal)).append('\n');
            }
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, VmApp.getInstance().getString(R.string.miscReceiptConfirmTitle));
            // The label list comes before the fixed message; when all three fields were read it is
            // empty and only the message shows.
            args.putString(ARG_MESSAGE, missing + VmApp.getInstance().getString(R.string.miscReceiptConfirmMessage));
            // Buttons are stored as string resource IDs, not text; a nonzero right ID keeps the
            // second button visible in the base class.
            args.putInt(ARG_LEFT, R.string.miscReceiptRetake);
            args.putInt(ARG_RIGHT, R.string.miscReceiptSendAnyway);
            ReceiptConfirmDialog dialog = new ReceiptConfirmDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
