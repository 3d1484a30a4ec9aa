/*
 * Abstract data binding base for the wallet's subscription layout. It exposes the pass message
 * text, the no-contract button and the no-contract view as final fields fixed at construction.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.layout_wallet_subscription: the views the wallet screen reaches by name.
 */
public abstract class PassStatusLayoutBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView passMessageText;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout passNoContractButton;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout passNoContractView;

    /**
     * Subclasses supply the views already looked up in the layout; bindingComponent and
     * localFieldCount are passed to ViewDataBinding unchanged.
     */
    public PassStatusLayoutBinding(Object bindingComponent, View root, int localFieldCount, android.widget.TextView passMessageText, androidx.constraintlayout.widget.ConstraintLayout passNoContractButton, androidx.constraintlayout.widget.ConstraintLayout passNoContractView) {
        super(bindingComponent, root, localFieldCount);
        this.passMessageText = passMessageText;
        this.passNoContractButton = passNoContractButton;
        this.passNoContractView = passNoContractView;
    }
}
