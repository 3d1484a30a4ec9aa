/*
 * Exposes the wallet description layout's button as a final field set once by the constructor,
 * while ViewDataBinding receives the binding component, the root and the local field count.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.layout_wallet_desc: the views the wallet screen reaches by name.
 */
public abstract class DescriptionBinding extends ViewDataBinding {
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout aboutWalletButton;

    public DescriptionBinding(Object bindingComponent, View root, int localFieldCount, androidx.constraintlayout.widget.ConstraintLayout aboutWalletButton) {
        super(bindingComponent, root, localFieldCount);
        this.aboutWalletButton = aboutWalletButton;
    }
}
