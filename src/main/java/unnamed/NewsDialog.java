/*
 * Shows a news notice dialog with an OK button and a news button. Pressing either one closes the
 * dialog and then reports which button was pressed to resultListener: 1 for OK and 2 for news.
 * onCreateContent registers the screen title with VmApp's data store.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * お知らせ表示ダイアログ
 */
public class NewsDialog extends BaseDialogFragment3 implements ContentListener {

    //--------------------------------------------------------------------------------
    //  UI
    //--------------------------------------------------------------------------------
    private void onOkClick(View v) {
        // Dismiss runs before the listener call, so the listener always sees a dialog that is
        // already closing.
        this.dismiss();

        if (this.resultListener != null) {
            this.resultListener.onResult(this, 1);
        }
    }

    private void onNewsClick(View v) {
        this.dismiss();

        if (this.resultListener != null) {
            // Code 2 lets the caller tell the news button apart from OK (1).
            this.resultListener.onResult(this, 2);
        }
    }

    //--------------------------------------------------------------------------------
    //  NewInstance
    //--------------------------------------------------------------------------------
    public static NewsDialog newInstance() {
        // No arguments are bundled, so re-creation has no state to restore.
        NewsDialog dialog = new NewsDialog();
        return dialog;
    }

    //--------------------------------------------------------------------------------
    //  Content
    //--------------------------------------------------------------------------------
    @Override
    public void onCreateContent() {
        VmApp.getInstance().attachDataStore(getActivity(), "最新ニュース");
    }

    /**
     * Inflating with attachToRoot set to false means the container only supplies layout
     * parameters, and the fragment attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //--- View構築
        View view = inflater.inflate(R.layout.dialog_vm_news, container, false);

        //--- OKボタン
        View button = view.findViewById(R.id.okButton);
        button.setOnClickListener((v) -> onOkClick(v));

        //--- お知らせボタン
        button = view.findViewById(R.id.toNewsButton);
        button.setOnClickListener((v) -> onNewsClick(v));

        return view;
    }

}
