package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

/**
 * The views of a message dialog (R.layout.dialog_vm_model_message) and how a DialogContent is
 * shown in them: an empty title or a 0 icon is hidden; the code is the icon's drawable resource.
 */
public final class DialogViewHolder {
    public final View root;
    public final TextView titleView;
    public final ImageView iconView;
    public final TextView messageView;
    public final TextView closeButton;

    public DialogViewHolder(View root) {
        this.root = root;
        this.titleView = root.findViewById(R.id.dialogTitle);
        this.iconView = root.findViewById(R.id.dialogIcon);
        this.messageView = root.findViewById(R.id.dialogMessage);
        this.closeButton = root.findViewById(R.id.dialogCloseButton);
    }

    public void bind(DialogContent content) {
        titleView.setText(content.getTitle());
        titleView.setVisibility(content.getTitle().length() > 0 ? View.VISIBLE : View.GONE);
        if (content.getCode() != 0) {
            iconView.setImageResource(content.getCode());
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        messageView.setText(content.getBody());
        messageView.setVisibility(content.getBody().length() > 0 ? View.VISIBLE : View.GONE);
        closeButton.setText(content.getLeftButtonText());
    }
}
