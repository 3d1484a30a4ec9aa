/*
 * Builds the team-join guide dialog as a CodeScanDialog. Its title, message and two button labels
 * come from string resources and are set as MessageDialogFragment arguments.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * チームへの参加方法（招待 QR コードの読み取り）を案内するダイアログを作る。
 * 「読み取る」は結果 1、「閉じる」は結果 2。
 */
public final class CodeScanDialogFactory {

    private CodeScanDialogFactory() {
    }

    public static BaseDialogFragment3 create() {
        CodeScanDialog dialog = new CodeScanDialog();
        dialog.setArguments(MessageDialogFragment.arguments(
                VmApp.getAppContext().getString(R.string.strChallengeCodeScanDialogTitle),
                VmApp.getAppContext().getString(R.string.strChallengeCodeScanDialogMessage),
                0, R.string.strChallengeCodeScanDialogScan, R.string.strChallengeCodeScanDialogClose));
        return dialog;
    }

    public static class CodeScanDialog extends MessageDialogFragment {
        @Override
        public void onCreateContent() {
            // When its content is created, the dialog passes its activity and a fixed screen label
            // to VmApp.attachDataStore.
            VmApp.getInstance().attachDataStore(getActivity(), "チームチャレンジ - チーム参加");
        }
    }
}
