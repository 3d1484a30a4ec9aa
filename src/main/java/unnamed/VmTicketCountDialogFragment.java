/*
 * Builds the ticket limit notice. Title and message are resolved through VmApp at creation,
 * infraClose fills the fourth slot, and the third and fifth are 0.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 保有できるチケットの枚数の上限に達していることを知らせる。
 */
public class VmTicketCountDialogFragment extends MessageDialogFragment {

    public static VmTicketCountDialogFragment newInstance() {
        VmTicketCountDialogFragment dialog = new VmTicketCountDialogFragment();
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.corebTicketCountTitle), VmApp.getInstance().getString(R.string.corebTicketCountMessage), 0, R.string.infraClose, 0));
        return dialog;
    }
}
