/*
 * Data binding whose only bound view is the root FrameLayout. mDirtyFlags records whether a rebind
 * is pending: invalidateAll sets it and executeBindings clears it, each time under the instance
 * lock. Because there are no variables or observed fields, a rebind only resets the flag.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding of R.layout.ui_component_modal (tag "layout/ui_component_modal_0"), the frame of a modal UI
 * component. It has no named views, variables or expressions.
 */
public class UiComponentModalBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.FrameLayout mboundView0;
    public long mDirtyFlags = -1L;

    public UiComponentModalBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings is asked for one view slot and no includes or IDs, so bindings[0] is the
        // root FrameLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private UiComponentModalBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the layout tag from the FrameLayout, and setRootTag then tags the root with this
        // binding so that the binding can be looked up from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 marks everything as dirty, and hasPendingBindings reports true until
            // executeBindings sets the flags back to 0; the field starts at -1, so a rebind is
            // pending even before this runs.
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
