/*
 * Shows the scanned code itself as the message under a fixed title, with cancel and open buttons.
 * setOnButtonClickListener just forwards to setResultListener. When the content is created,
 * onCreateContent passes the current activity and a fixed screen label to VmApp.attachDataStore.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 読み取ったコードが URL の時に、ブラウザで開くかを尋ねるダイアログ。1: キャンセル、2: 開く。
 */
public class VmCodeReaderBrowserDialogFragment extends MessageDialogFragment {

    public static VmCodeReaderBrowserDialogFragment newInstance(String scannedCode) {
        VmCodeReaderBrowserDialogFragment dialog = new VmCodeReaderBrowserDialogFragment();
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.miscCodeReaderBrowserTitle), scannedCode, 0,
                R.string.miscCancel, R.string.miscCodeReaderOpen));
        return dialog;
    }

    /** 押されたボタンを受け取ります。 */
    public void setOnButtonClickListener(ResultListener listener) {
        setResultListener(listener);
    }

    @Override
    public void onCreateContent() {
        VmApp.getInstance().attachDataStore(getActivity(), "Vend Appコードリーダー　- ブラウザ確認");
    }
}
