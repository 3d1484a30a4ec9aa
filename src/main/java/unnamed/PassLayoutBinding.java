/*
 * Abstract data binding base for the wallet's contracted-subscription layout. It exposes the
 * exchangeable-count text, the contracted button and the plan name text as final fields set once
 * in the constructor.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.layout_wallet_contract_subscription: the views the wallet screen reaches by name.
 */
public abstract class PassLayoutBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView exchangeableCountText;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout passContractedButton;
    @NonNull
    public final android.widget.TextView planNameText;

    /**
     * Subclasses pass the three views found in the inflated layout; bindingComponent and
     * localFieldCount go straight to ViewDataBinding.
     */
    public PassLayoutBinding(Object bindingComponent, View root, int localFieldCount, android.widget.TextView exchangeableCountText, androidx.constraintlayout.widget.ConstraintLayout passContractedButton, android.widget.TextView planNameText) {
        super(bindingComponent, root, localFieldCount);
        this.exchangeableCountText = exchangeableCountText;
        this.passContractedButton = passContractedButton;
        this.planNameText = planNameText;
    }
}
