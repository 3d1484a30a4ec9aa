/*
 * Concrete binding for the account error dialog layout. The static id table tells mapBindings
 * which slot each view lands in. The private constructor hands slots 1 to 3 to ErrorDialogBinding
 * and keeps the root LinearLayout itself. With nothing to bind, the dirty flag only records
 * whether a pass is pending: invalidateAll sets it and executeBindings clears it.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

/**
 * ErrorDialogBinding for R.layout.dialog_vm_account_error_common (tag "layout/dialog_vm_account_error_common_0").
 * It has no variables or expressions, so a pass only clears the dirty flags.
 */
public class DialogVmAccountErrorCommonBinding extends ErrorDialogBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root; the named views follow.
        sViewsWithIds = new SparseIntArray();
        // These slot numbers must match the casts in the private constructor: 1 becomes titleView,
        // 2 message and 3 positiveButton.
        sViewsWithIds.put(R.id.titleView, 1);
        sViewsWithIds.put(R.id.message, 2);
        sViewsWithIds.put(R.id.positiveButton, 3);
    }

    @NonNull
    public final android.widget.LinearLayout mboundView0;
    /**
     * Starts as -1, so every bit reads dirty until the constructor's invalidateAll narrows it to
     * the single bit.
     */
    public long mDirtyFlags = -1L;

    public DialogVmAccountErrorCommonBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the slot count: the root plus the three views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private DialogVmAccountErrorCommonBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The super constructor takes message, button, then title, so the slots are passed as 2,
        // 3, 1 rather than in slot order.
        super(bindingComponent, root, 0, (TextView) bindings[2], (Button) bindings[3], (TextView) bindings[1]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's layout tag is cleared once the root is mapped, and setRootTag then ties the
        // root view to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag this layout has, and it marks a full pass as pending.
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
        // Accepts any variable id and ignores the value; nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no field change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There is nothing to write into the views, so the pass only marks the bindings clean,
            // which makes hasPendingBindings return false.
            mDirtyFlags = 0;
        }
    }
}
