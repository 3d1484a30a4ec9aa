/*
 * Binds the wallet description layout to the DescriptionBinding field. The public constructor maps
 * the root and the about-wallet button into a two-slot array, and the private one passes slot 1 to
 * the superclass, keeps slot 0 as the root, then flags a pass and requests it. invalidateAll,
 * hasPendingBindings and executeBindings coordinate only through mDirtyFlags.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

/**
 * DescriptionBinding for R.layout.layout_wallet_desc (tag "layout/layout_wallet_desc_0"). It has no variables or expressions, so a
 * pass only clears the dirty flags.
 */
public class LayoutWalletDescBinding extends DescriptionBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root; the named views follow in field order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.aboutWalletButton, 1);
    }

    @NonNull
    public final android.widget.LinearLayout mboundView0;
    /**
     * With every bit set, the binding is pending from creation until invalidateAll sets the flags
     * to 1.
     */
    public long mDirtyFlags = -1L;

    public LayoutWalletDescBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // A size of 2 is the root plus the one mapped id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private LayoutWalletDescBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[1] must be a ConstraintLayout in the layout, or the cast throws; the 0 means no
        // observable fields.
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's tag is cleared so it is not treated as a tagged view again, and setRootTag
        // links the root to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The first pass is requested here, so hasPendingBindings is true until executeBindings
        // clears the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any variable id is accepted without being stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
