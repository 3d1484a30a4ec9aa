package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.cokeon.R;

/**
 * A message dialog with one close button, built from its ModelData. The shown content can be
 * replaced through getDialogView().bind(...); subclasses name their screen in sendScreenName and
 * open their support form in onSupportRequested (the dialog's support link).
 */
public abstract class BaseModel extends BaseDialogFragment3 {
    private DialogContent dialogContent;
    private DialogViewHolder dialogView;
    /** Closes the dialog unless setOnCloseClickListener replaces it. */
    private View.OnClickListener closeListener = v -> dismiss();

    public BaseModel(ModelData data) {
        super();
        this.dialogContent = data;
    }

    public final DialogContent getDialogContent() {
        return dialogContent;
    }

    /** Null until onCreateView has run. */
    public final DialogViewHolder getDialogView() {
        return dialogView;
    }

    public final void setOnCloseClickListener(View.OnClickListener listener) {
        closeListener = listener;
        if (dialogView != null) {
            dialogView.closeButton.setOnClickListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vm_model_message, container, false);
        dialogView = new DialogViewHolder(view);
        dialogView.bind(dialogContent);
        dialogView.closeButton.setOnClickListener(closeListener);
        view.findViewById(R.id.dialogSupportLink).setOnClickListener(v -> onSupportRequested());
        return view;
    }

    @Override
    public void onCreateContent() {
        sendScreenName();
    }

    /** Sends the dialog's screen name; none by default. */
    public void sendScreenName() {
    }

    /** Opens the support form for the error shown; nothing by default. */
    public void onSupportRequested() {
    }
}
