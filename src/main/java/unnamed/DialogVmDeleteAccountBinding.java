/*
 * Binding for the account deletion confirmation layout. mapBindings fills three slots using the id
 * table: the root LinearLayout plus the cancel and delete buttons, which the constructor stores as
 * public fields. With no variables, one dirty bit only tracks a pending pass, set by invalidateAll
 * and cleared by executeBindings. inflate goes through the data-binding runtime, which picks this
 * class for the layout.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

/**
 * Data binding of R.layout.dialog_vm_delete_account (tag "layout/dialog_vm_delete_account_0"), the account
 * deletion confirmation: its cancel and delete buttons. It has no variables or expressions.
 */
public class DialogVmDeleteAccountBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot numbers match the constructor's casts: cancel is 1 and delete is 2. Slot 0 is the
        // root.
        sViewsWithIds.put(R.id.cancelButton, 1);
        sViewsWithIds.put(R.id.deleteButton, 2);
    }

    @NonNull
    public final Button cancelButton;
    @NonNull
    public final Button deleteButton;
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    /**
     * -1 marks everything dirty until invalidateAll, called from the constructor, sets the single
     * bit.
     */
    public long mDirtyFlags = -1L;

    public DialogVmDeleteAccountBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: the root plus the two buttons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private DialogVmDeleteAccountBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are tracked.
        super(bindingComponent, root, 0);
        this.cancelButton = (Button) bindings[1];
        this.deleteButton = (Button) bindings[2];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's layout tag is cleared after mapping; setRootTag then links the root to this
        // binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static DialogVmDeleteAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // With a null component, the runtime's mapper picks the binding class for this layout. The
        // return type is inferred from the method's declared type.
        return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_vm_delete_account, root, attachToRoot, null);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets the only flag this layout uses.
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
        // Returns true for any id without storing anything.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No views depend on data, so the pass just clears the flags.
            mDirtyFlags = 0;
        }
    }
}
