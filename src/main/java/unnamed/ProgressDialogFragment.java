/*
 * Loading dialog that shows the infra_dialog_loading layout and then closes itself on a timer
 * running on the main thread, with no need for the caller to dismiss it.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.cokeon.R;

/**
 * 表示の切り替え中に短い間だけ出す読み込み中ダイアログ。表示から {@link #SHOW_MILLIS} ミリ秒で閉じます。
 */
public class ProgressDialogFragment extends BaseDialogFragment3 {

    public static final long SHOW_MILLIS = 500L;

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public void onCreateContent() {
        // Runs SHOW_MILLIS (500 ms) after onCreateContent; isAdded skips the dismiss if the
        // fragment was already removed, and the state-loss variant still closes it after the
        // activity has saved its state.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        }, SHOW_MILLIS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.infra_dialog_loading, container, false);
    }
}
