/*
 * Builds the device-change completion notice from string resources resolved through the
 * application context, with a left button that leads to payment settings and a right button that
 * closes.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

import com.zaltador.cokeon.R;

/**
 * 機種変更（データ復元）の完了のお知らせ。左（1）がお支払い設定へ、右（2）が閉じる。
 */
public class DialogFactory2 extends MessageDialogFragment {

    public static BaseDialogFragment3 newInstance() {
        DialogFactory2 dialog = new DialogFactory2();
        dialog.setArguments(arguments(VmApp.getAppContext().getString(R.string.startDeviceChangeCompleteTitle),
                VmApp.getAppContext().getString(R.string.startDeviceChangeCompleteMessage), 0,
                R.string.startDeviceChangePaySetting, R.string.startClose));
        return dialog;
    }
}
