/*
 * Abstract data-binding base for the payment change dialog layout. It holds the add-payment
 * button, the card list and the close button, which a concrete binding such as
 * DialogVmPaymentChangeBinding resolves and passes in. inflate builds that concrete binding
 * through the data-binding runtime, using the default component.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

/**
 * Binding for R.layout.dialog_vm_payment_change, the wallet's payment change dialog.
 */
public abstract class DialogQuickMenuBinding extends ViewDataBinding {
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout addPaymentButton;
    @NonNull
    public final android.widget.ListView cardListView;
    @NonNull
    public final android.widget.ImageView closeButton;

    /**
     * The views arrive already looked up. After the base class records the root and the local
     * field count, the constructor only stores them.
     */
    public DialogQuickMenuBinding(Object bindingComponent, View root, int localFieldCount, androidx.constraintlayout.widget.ConstraintLayout addPaymentButton, android.widget.ListView cardListView, android.widget.ImageView closeButton) {
        super(bindingComponent, root, localFieldCount);
        this.addPaymentButton = addPaymentButton;
        this.cardListView = cardListView;
        this.closeButton = closeButton;
    }

    @NonNull
    public static DialogQuickMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // inflateInternal inflates the layout and creates the binding class registered for it. The
        // cast relies on that class extending this one.
        return (DialogQuickMenuBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_vm_payment_change, root,
                attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
