/*
 * Builds the wait notice with no title, a message resolved through VmApp when create runs, and
 * infraClose in the fourth slot.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 自販機との通信中（エラー中・読み取り中）にチケットをタップしたときの、お待ちくださいの表示。
 */
public class WaitDialogFragment extends MessageDialogFragment {

    public static WaitDialogFragment create() {
        WaitDialogFragment dialog = new WaitDialogFragment();
        dialog.setArguments(arguments(null, VmApp.getInstance().getString(R.string.corebWaitMessage), 0, R.string.infraClose, 0));
        return dialog;
    }
}
