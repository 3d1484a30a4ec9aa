/*
 * Holds the two views of the usage-history entry, a badge image and its button container, as final
 * fields that the constructor sets once.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.layout_wallet_usage_history: the views the wallet screen reaches by name.
 */
public abstract class PayVmBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView usageHistoryBadge;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout usageHistoryButton;

    /**
     * The component, root and field count go to ViewDataBinding. The two views then arrive by
     * position, badge first and button second, and both must be non-null.
     */
    public PayVmBinding(Object bindingComponent, View root, int localFieldCount, android.widget.ImageView usageHistoryBadge, androidx.constraintlayout.widget.ConstraintLayout usageHistoryButton) {
        super(bindingComponent, root, localFieldCount);
        this.usageHistoryBadge = usageHistoryBadge;
        this.usageHistoryButton = usageHistoryButton;
    }
}
