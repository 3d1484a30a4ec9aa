package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

/**
 * Binding of a message dialog's layout (R.layout.dialog_vm_model_message) to its {@link DialogContent}:
 * the views are those of {@link DialogViewHolder}, which shows the bound data.
 */
public class DialogContentBinding {
    @NonNull
    public final DialogViewHolder views;
    @Nullable
    private DialogContent data;

    protected DialogContentBinding(@NonNull View root) {
        this.views = new DialogViewHolder(root);
    }

    @NonNull
    public static DialogContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return new DialogContentBinding(inflater.inflate(R.layout.dialog_vm_model_message, root, attachToRoot));
    }

    public void setData(@Nullable DialogContent data) {
        this.data = data;
        if (data != null) {
            views.bind(data);
        }
    }

    @NonNull
    public View getRoot() {
        return views.root;
    }
}
