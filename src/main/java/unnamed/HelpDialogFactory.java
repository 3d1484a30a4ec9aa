package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * The help dialog of the friend list of a ticket present: how to find the friend, with one close
 * button.
 */
public class HelpDialogFactory extends MessageDialogFragment {

    public static HelpDialogFactory newHelpDialog() {
        HelpDialogFactory dialog = new HelpDialogFactory();
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.walletPresentFriendHelpTitle),
                VmApp.getInstance().getString(R.string.walletPresentFriendHelpMessage), 0, R.string.infraClose, 0));
        return dialog;
    }
}
