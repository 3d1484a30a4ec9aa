/*
 * Base class for message dialogs. Subclasses build an arguments bundle with arguments(), and
 * onCreateView reads it to fill the title, message, optional image and one or two buttons of a
 * shared layout. A click calls onButtonSelected, dismisses the dialog, then reports
 * RESULT_BUTTON_1 or RESULT_BUTTON_2 to resultListener. A task set with setDismissTask runs on the
 * UI thread from onDismiss, provided the fragment still has an activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zaltador.cokeon.R;

/**
 * タイトル・画像・メッセージと 1〜2 個のボタンを出すダイアログ。押されたボタンは閉じたあと結果として渡す
 * （左のボタンが 1、右のボタンが 2）。右のボタンの文言がなければ左のボタンだけを出す。
 */
public abstract class MessageDialogFragment extends BaseDialogFragment3 {

    public static final int RESULT_BUTTON_1 = 1;
    public static final int RESULT_BUTTON_2 = 2;

    /**
     * A plain field, not stored in the arguments bundle, so it is lost when the fragment is
     * recreated.
     */
    @Nullable
    private Runnable dismissTask;

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_IMAGE = "imageId";
    private static final String ARG_BUTTON_1 = "button1";
    private static final String ARG_BUTTON_2 = "button2";

    /**
     * An imageId or button2 of 0 means none, and a null title hides the title view.
     */
    protected static Bundle arguments(@Nullable String title, @Nullable String message, @DrawableRes int imageId,
            @StringRes int button1, @StringRes int button2) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_IMAGE, imageId);
        args.putInt(ARG_BUTTON_1, button1);
        args.putInt(ARG_BUTTON_2, button2);
        return args;
    }

    @Override
    public void onCreateContent() {
    }

    /** 閉じたあとに画面のスレッドで行う処理（このダイアログの後に出すものなど）。 */
    public void setDismissTask(@Nullable Runnable task) {
        dismissTask = task;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        // Skipped once the fragment is detached, because getActivity then returns null.
        if (dismissTask != null && activity != null) {
            activity.runOnUiThread(dismissTask);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.infra_dialog_buttons, container, false);
        // Without arguments, the empty bundle gives null texts and 0 ids.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView title = view.findViewById(R.id.title);
        String titleText = args.getString(ARG_TITLE);
        title.setText(titleText);
        // Only null hides the title; an empty string still leaves the view visible.
        title.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.message)).setText(args.getString(ARG_MESSAGE));
        int imageId = args.getInt(ARG_IMAGE);
        // With 0, the image view keeps whatever visibility the layout gives it.
        if (imageId != 0) {
            ImageView image = view.findViewById(R.id.image);
            image.setImageResource(imageId);
            image.setVisibility(View.VISIBLE);
        }
        Button button1 = view.findViewById(R.id.left_button);
        Button button2 = view.findViewById(R.id.right_button);
        // The infraClose default applies only when the key is absent, as in the empty-bundle
        // fallback, because arguments() always stores the key.
        button1.setText(args.getInt(ARG_BUTTON_1, R.string.infraClose));
        button1.setOnClickListener(v -> onButtonClick(RESULT_BUTTON_1));
        int button2Text = args.getInt(ARG_BUTTON_2);
        // With a second text the right button carries result 2; without one it is removed, leaving
        // only the left button.
        if (button2Text != 0) {
            button2.setText(button2Text);
            button2.setOnClickListener(v -> onButtonClick(RESULT_BUTTON_2));
        } else {
            button2.setVisibility(View.GONE);
        }
        return view;
    }

    /** ボタンが押されたとき、ダイアログを閉じてリスナーに渡す前に呼ばれる。 */
    protected void onButtonSelected(int result) {
    }

    private void onButtonClick(int result) {
        // The hook runs before dismiss is called and the listener after it, so a subclass can act
        // on the choice first.
        onButtonSelected(result);
        dismiss();
        // resultListener comes from BaseDialogFragment3 and may be unset, in which case the click
        // only closes the dialog.
        if (resultListener != null) {
            resultListener.onResult(this, result);
        }
    }
}
