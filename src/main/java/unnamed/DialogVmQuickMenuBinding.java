/*
 * Binding for the quick menu layout that finds its seven views with findViewById instead of
 * mapBindings. inflate inflates the layout with LayoutInflater and passes the result to bind,
 * which looks up each id under that view. There are no variables, so the binding lifecycle methods
 * do nothing: no pending bindings, and setVariable accepts nothing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

/**
 * Binding of R.layout.dialog_vm_quick_menu (written as data binding generates it: one field per view with an id).
 */
public class DialogVmQuickMenuBinding extends ViewDataBinding {
    @NonNull
    public final View vendingMachineButton;
    @NonNull
    public final View usingVmButton;
    @NonNull
    public final View remainingTimeView;
    @NonNull
    public final View dismissButton;
    @NonNull
    public final View helpButton;
    @NonNull
    public final View walletButton;
    @NonNull
    public final View closeButton;

    /**
     * Views are stored as plain View, so the layout may use any widget class for each id without a
     * cast here.
     */
    protected DialogVmQuickMenuBinding(Object bindingComponent, View root, int localFieldCount, View vendingMachineButton, View usingVmButton, View remainingTimeView, View dismissButton, View helpButton, View walletButton, View closeButton) {
        super(bindingComponent, root, localFieldCount);
        this.vendingMachineButton = vendingMachineButton;
        this.usingVmButton = usingVmButton;
        this.remainingTimeView = remainingTimeView;
        this.dismissButton = dismissButton;
        this.helpButton = helpButton;
        this.walletButton = walletButton;
        this.closeButton = closeButton;
    }

    /** Called by the generated mapper (DataBinderMapperImpl) for R.layout.dialog_vm_quick_menu. */
    public static DialogVmQuickMenuBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Each lookup searches the given view's subtree. The argument order must match the
        // constructor's parameter order.
        return new DialogVmQuickMenuBinding(bindingComponent, view, 0, view.findViewById(R.id.vendingMachineButton), view.findViewById(R.id.usingVmButton), view.findViewById(R.id.remainingTimeView), view.findViewById(R.id.dismissButton), view.findViewById(R.id.helpButton), view.findViewById(R.id.walletButton), view.findViewById(R.id.closeButton));
    }

    @NonNull
    public static DialogVmQuickMenuBinding bind(@NonNull View view) {
        // Binds with no binding component.
        return bind(view, null);
    }

    @NonNull
    public static DialogVmQuickMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true, LayoutInflater.inflate returns root instead of the inflated
        // layout, so the lookups search root's whole tree.
        return bind(inflater.inflate(R.layout.dialog_vm_quick_menu, root, attachToRoot));
    }

    @NonNull
    public static DialogVmQuickMenuBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and not attached, so the root's layout params are not resolved against any
        // parent.
        return inflate(inflater, null, false);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Never pending, so executePendingBindings has nothing to run.
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // false tells the caller that no variable was set.
        return false;
    }
}
