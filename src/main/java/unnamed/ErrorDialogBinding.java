/*
 * Abstract binding for the account error dialog. It holds the title, message and button that
 * DialogVmAccountErrorCommonBinding passes in after mapping the layout. inflate goes through the
 * data-binding runtime, which creates that concrete class for the layout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

/**
 * Data binding of R.layout.dialog_vm_account_error_common, the account error dialog (ErrorDialogFragment2):
 * title, message and its one button. The layout's binding implementation is DialogVmAccountErrorCommonBinding.
 */
public abstract class ErrorDialogBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView message;
    @NonNull
    public final Button positiveButton;

    /**
     * The parameter order is message, button, title, and subclasses must pass views in that order.
     */
    protected ErrorDialogBinding(Object bindingComponent, View root, int localFieldCount, TextView message,
            Button positiveButton, TextView titleView) {
        super(bindingComponent, root, localFieldCount);
        this.message = message;
        this.positiveButton = positiveButton;
        this.titleView = titleView;
    }

    @NonNull
    public static ErrorDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // With a null component, the runtime mapper chooses the binding class. The return type is
        // inferred from the method's declared type.
        return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_vm_account_error_common, root, attachToRoot,
                null);
    }
}
