/*
 * Title and message are resolved through VmApp when newInstance runs and are stored as text in the
 * arguments, with infraClose in the fourth slot and 0 in the third and fifth.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * セブン銀行ATMでのチャージ中に出す案内。チャージ完了のページに進むと Web 画面が閉じる。
 */
public class VmSevenBankATMChargeDialogFragment extends MessageDialogFragment {

    public static VmSevenBankATMChargeDialogFragment newInstance() {
        VmSevenBankATMChargeDialogFragment dialog = new VmSevenBankATMChargeDialogFragment();
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.corebSevenBankAtmChargeTitle), VmApp.getInstance().getString(R.string.corebSevenBankAtmChargeMessage), 0, R.string.infraClose, 0));
        return dialog;
    }
}
