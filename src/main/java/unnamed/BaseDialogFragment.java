/*
 * Inflates getLayoutResId as the dialog content. On onStart, while the inherited initialized flag
 * is false, it wires the close button, loads getImageUrl into the R.id.image view and calls
 * logScreenView. The close button calls onOkClicked and then closes with RESULT_CLOSE; the
 * listener from getImageClickListener calls onDetailClicked and then closes with RESULT_DETAIL.
 * Each close marks closedByAction, dismisses, then reports the result to resultListener if one is
 * set.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestOptions;
import com.zaltador.cokeon.R;

/**
 * 画像 1 枚を見せるお知らせダイアログ（ホームのポップアップ、MUST BUY 案内）。
 *
 * レイアウト（{@link #getLayoutResId()}）は画像 R.id.image と閉じるボタン R.id.closeButton を持つ。
 * 画像は {@link #getImageUrl()} から読み込み、表示したら {@link #logScreenView()} を呼ぶ。
 * 閉じるボタンは {@link #onOkClicked()} のあと結果 {@link #RESULT_CLOSE}、画像のタップは
 * {@link #onDetailClicked()} のあと結果 {@link #RESULT_DETAIL}（{@link #getOkButtonIndex()}）で閉じる。
 */
public abstract class BaseDialogFragment extends BaseDialogFragment3 {

    public static final int RESULT_CLOSE = 1;
    public static final int RESULT_DETAIL = 2;

    private View contentView;
    /**
     * Stays false when the dialog is dismissed without going through finish.
     */
    private boolean closedByAction;

    @LayoutRes
    public abstract int getLayoutResId();

    @Nullable
    public abstract String getImageUrl();

    /** 画面表示の記録。 */
    public void logScreenView() {
    }

    /** 閉じるボタンが押されたとき（閉じる前）。 */
    public void onOkClicked() {
    }

    /** 画像がタップされたとき（閉じる前）。 */
    public void onDetailClicked() {
    }

    /** ダイアログの View ができたとき。 */
    public void onDialogCreated(Dialog dialog) {
        // Overrides must call super, or the close button gets no listener.
        setupCloseButton();
    }

    /** 画像のタップで詳細へ進むときの結果。 */
    public int getOkButtonIndex() {
        return RESULT_DETAIL;
    }

    /** 閉じるボタンか画像のタップで閉じられたとき true。 */
    public boolean isClosedByAction() {
        return closedByAction;
    }

    @Nullable
    public View getImageView() {
        // Null before onCreateView or when the layout lacks R.id.image.
        return contentView == null ? null : contentView.findViewById(R.id.image);
    }

    /** 閉じるボタンに処理をつける。 */
    public void setupCloseButton() {
        View close = contentView == null ? null : contentView.findViewById(R.id.closeButton);
        if (close != null) {
            close.setOnClickListener(v -> {
                onOkClicked();
                finish(RESULT_CLOSE);
            });
        }
    }

    /** 画像のタップで詳細へ進むリスナー。 */
    public View.OnClickListener getImageClickListener() {
        // The caller sets this on a view; nothing here attaches it.
        return v -> {
            onDetailClicked();
            finish(RESULT_DETAIL);
        };
    }

    @Override
    public void onCreateContent() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutResId(), container, false);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isInitialized()) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                onDialogCreated(dialog);
            }
            View image = getImageView();
            // Skipped when the view is not an ImageView or the fragment is detached, since loading
            // needs the activity.
            if (image instanceof ImageView && getActivity() != null) {
                ImageLoader.load(image, new RequestOptions(), getImageUrl(), getActivity(),
                        getActivity().getApplicationContext());
            }
            logScreenView();
        }
    }

    private boolean isInitialized() {
        return initialized;
    }

    private void finish(int result) {
        // Set before dismiss, so code run by the dismissal already sees a closing action.
        closedByAction = true;
        dismiss();
        if (resultListener != null) {
            resultListener.onResult(this, result);
        }
    }
}
