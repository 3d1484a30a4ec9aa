/*
 * Chooses one of three message resources by thirdPartyType. Types 2 and 3 get their own text, and
 * every other value, for example 1 or 4, gets startWithdrawMessage; the title and startOk are the
 * same for all. The return type BaseDialogFragment3 compiles only because this class is a subtype
 * of it.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

import com.zaltador.cokeon.R;

/**
 * 退会済みアカウントの初期化のお知らせ（OK のみ）。文言は連携していたサードパーティー種別（2: LINE、3: Apple、その他 1: 連携なし・4: 会員）による。
 */
public class WithdrawDialogs extends MessageDialogFragment {

    public static BaseDialogFragment3 createDialog(int thirdPartyType) {
        int message;
        if (thirdPartyType == 2) {
            message = R.string.startWithdrawMessageLine;
        } else if (thirdPartyType == 3) {
            message = R.string.startWithdrawMessageApple;
        } else {
            message = R.string.startWithdrawMessage;
        }
        WithdrawDialogs dialog = new WithdrawDialogs();
        dialog.setArguments(arguments(VmApp.getAppContext().getString(R.string.startWithdrawTitle),
                VmApp.getAppContext().getString(message), 0, R.string.startOk, 0));
        return dialog;
    }
}
