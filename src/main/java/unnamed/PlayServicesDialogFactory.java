package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 地図に必要な Google Play 開発者サービスがない、または古いことを知らせるダイアログ。
 * Its button leads to the store page (the caller's result listener opens it).
 */
public final class PlayServicesDialogFactory {

    private PlayServicesDialogFactory() {
    }

    public static BaseDialogFragment3 create() {
        PlayServicesDialog dialog = new PlayServicesDialog();
        dialog.setArguments(MessageDialogFragment.arguments(VmApp.getInstance().getString(R.string.vmPlayServicesTitle),
                VmApp.getInstance().getString(R.string.vmPlayServicesMessage), 0, R.string.vmPlayServicesOpenStore, 0));
        return dialog;
    }

    public static final class PlayServicesDialog extends MessageDialogFragment {
    }
}
