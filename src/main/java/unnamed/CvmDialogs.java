/*
 * Holds a factory for the CVM no-products message. create builds a NoProductsDialog with its title
 * and message from string resources and a close button label.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * CVM の製品選択画面のダイアログ。
 */
public final class CvmDialogs {

    private CvmDialogs() {
    }

    /** 交換できる製品がない（どの製品も売切か価格未設定）ことを知らせる。閉じるだけ。 */
    public static BaseDialogFragment3 create() {
        NoProductsDialog dialog = new NoProductsDialog();
        dialog.setArguments(MessageDialogFragment.arguments(VmApp.getInstance().getString(R.string.cvmNoProductsTitle),
                VmApp.getInstance().getString(R.string.cvmNoProductsMessage), 0, R.string.close, 0));
        return dialog;
    }

    public static final class NoProductsDialog extends MessageDialogFragment {
    }
}
