/*
 * Builds a dialog view from the DialogArgs given at construction: onCreateView inflates the
 * buttons layout, fills the title, message and optional image from data, and passes clicks on both
 * buttons to the listener stored by setButtonClickListener. That listener is read only in
 * onCreateView, so it must be set before the view is created to reach the buttons.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

/**
 * タイトル・メッセージ・画像と左右 2 つのボタンを持つダイアログ。内容は {@link DialogArgs} で渡し、
 * ボタンの押下は {@link #setButtonClickListener} のリスナー（ボタンの id で押されたほうを知る）に渡す。
 */
public abstract class BaseDialogFragment2 extends BaseDialogFragment3 {
    public final DialogArgs data;
    private View.OnClickListener buttonClickListener;

    public BaseDialogFragment2(DialogArgs data) {
        this.data = data;
    }

    /** 左右のボタン（R.id.left_button / R.id.right_button）の押下を受け取るリスナー。 */
    public final void setButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.infra_dialog_buttons, container, false);
        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);
        ImageView image = view.findViewById(R.id.image);
        title.setText(data.title);
        // A null title hides the title row with GONE; the message is set as given and never
        // hidden.
        title.setVisibility(data.title == null ? View.GONE : View.VISIBLE);
        message.setText(data.message);
        // Zero is treated as no image, and the image view keeps the visibility the layout gives
        // it.
        if (data.imageResId != 0) {
            image.setImageResource(data.imageResId);
            image.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.left_button).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.right_button).setOnClickListener(buttonClickListener);
        return view;
    }
}
