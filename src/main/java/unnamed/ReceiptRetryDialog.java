/*
 * One-button dialog that says the receipt could not be read. The constructor sets its arguments
 * and leaves ARG_RIGHT unset, so the base class hides the right button.
 */
package unnamed;

import android.os.Bundle;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * レシートを読み取れなかった時の案内。ボタン（撮り直す）は1つです。
 */
public class ReceiptRetryDialog extends ReceiptDialogBase {

    public ReceiptRetryDialog() {
        super();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, VmApp.getInstance().getString(R.string.analyzeFailed));
        args.putString(ARG_MESSAGE, VmApp.getInstance().getString(R.string.receiptRetake));
        args.putInt(ARG_LEFT, R.string.miscReceiptRetake);
        setArguments(args);
    }
}
