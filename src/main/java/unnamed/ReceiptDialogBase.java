/*
 * Base for receipt dialogs that show a title, a message and one or two buttons, all taken from the
 * fragment arguments. Subclasses put strings under ARG_TITLE and ARG_MESSAGE and string resource
 * IDs under ARG_LEFT and ARG_RIGHT before the view is built. A click on either button goes to the
 * listener given to setListener, or closes the dialog when none is set.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltador.cokeon.R;

/**
 * レシート撮影画面のボタン付きダイアログ。押されたボタン（left_button / right_button）をリスナに渡します。
 */
public abstract class ReceiptDialogBase extends BaseDialogFragment3 {

    /**
     * Argument keys shared with subclasses: title and message hold strings, while left and right
     * hold string resource IDs.
     */
    protected static final String ARG_TITLE = "title";
    protected static final String ARG_MESSAGE = "message";
    protected static final String ARG_LEFT = "left";
    protected static final String ARG_RIGHT = "right";

    /**
     * The clicked button view is passed on, so a single listener can tell the left and right
     * buttons apart by ID.
     */
    public View.OnClickListener listener;

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateContent() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.infra_dialog_buttons, container, false);
        // With no arguments an empty bundle is read, so the title and message come out null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView title = view.findViewById(R.id.title);
        title.setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.message)).setText(args.getString(ARG_MESSAGE));
        Button left = view.findViewById(R.id.left_button);
        left.setText(args.getInt(ARG_LEFT));
        left.setOnClickListener(this::onButtonClick);
        Button right = view.findViewById(R.id.right_button);
        // A right ID of 0, which is what getInt returns when nothing was put, hides the right
        // button, as in the one-button retry dialog.
        if (args.getInt(ARG_RIGHT) != 0) {
            right.setText(args.getInt(ARG_RIGHT));
            right.setOnClickListener(this::onButtonClick);
        } else {
            right.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Without a listener the dialog dismisses itself; with one, closing the dialog is left to that
     * listener.
     */
    private void onButtonClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        } else {
            dismiss();
        }
    }
}
