package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * The dialog told when the connected machine has no product the ticket can be exchanged for.
 */
public class ProductDialogFactory extends MessageDialogFragment {

    public static ProductDialogFactory createDialog() {
        ProductDialogFactory dialog = new ProductDialogFactory();
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.walletNoProductsTitle),
                VmApp.getInstance().getString(R.string.walletNoProductsMessage), 0, R.string.infraClose, 0));
        return dialog;
    }
}
