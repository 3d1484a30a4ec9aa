/*
 * Base dialog that routes its two option buttons to caller-supplied click listeners. Callers
 * register listeners with setLeftListener and setRightListener, and onCreateView installs one
 * shared click handler through setButtonClickListener before letting BaseDialogFragment2 build the
 * view. A click first dismisses the dialog and then dispatches on the clicked view's id; the right
 * button also hides the soft keyboard, and any other id only dismisses. Listeners are read at
 * click time, so they may be set before or after the view exists.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.cokeon.R;
import kotlin.jvm.internal.Intrinsics;

/**
 * A base class for dialogs with selectable option buttons.
 *
 * @param data a data used to construct.
 */
public abstract class ButtonDialogFragment extends BaseDialogFragment2 {

    /**
     * Both listeners may stay null, in which case that button only dismisses the dialog.
     */
    public View.OnClickListener leftListener;
    public View.OnClickListener rightListener;

    public ButtonDialogFragment(DialogArgs data) {
        super(data);
        // Runs after super because Java requires the super call first, so the base class receives
        // data before this null check.
        Intrinsics.checkNotNullParameter(data, "data");

    }

    /**
     * Sets the listener for the button.
     *
     * @param listener for setting button
     */
    public final void setLeftListener(View.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        leftListener = listener;
    }
    /**
     * Sets the listener for the button.
     *
     * @param listener for setting button
     */
    public final void setRightListener(View.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        rightListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        // 左・右ボタンのリスナーセット
        setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                dismiss();
                switch (v.getId()) {
                    case R.id.left_button:
                        if( leftListener != null) {
                            leftListener.onClick(v);
                        }
                        break;
                    case R.id.right_button:
                        ActivityHelper.Helper helper = ActivityHelper.helper;
                        // getActivity() returns null once the fragment is detached, and the check
                        // below then throws instead of hiding the keyboard.
                        Activity activity = getActivity();
                        Intrinsics.checkNotNullExpressionValue(activity, "getActivity(...)");
                        helper.hideKeyboard(activity);

                        if( rightListener != null) {
                            rightListener.onClick(v);
                        }
                        break;
                }
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
