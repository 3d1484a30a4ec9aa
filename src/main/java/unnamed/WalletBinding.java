/*
 * Binds a layout made of a root frame, a header include and a content container holding six
 * included layouts, each with its own child binding. The static tables tell
 * ViewDataBinding.mapBindings which of twelve slots each view or include fills. The constructor
 * hands the slots to the superclass and registers the six children with setContainedBinding. Six
 * observed local fields, numbered 0 to 5, map to dirty bits 0x1 to 0x20 through onFieldChange, and
 * 0x40 marks a full invalidation. invalidateAll, hasPendingBindings, executeBindings and
 * setLifecycleOwner each forward to all six children.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.DetectionStopScrollView;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

/**
 * ウォレット画面のレイアウトのバインディング。
 */
public class WalletBinding extends ActivityWalletBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = new ViewDataBinding.IncludedLayouts(12);
    @Nullable
    public static final SparseIntArray viewIdMap;

    static {
        // Slot 1, the content container, holds six includes whose names, slots 3 to 8 and layout
        // resources line up by position. Changing one array without the others would pair a slot
        // with the wrong layout.
        includedLayouts.setIncludes(1,
                new String[]{"layout_wallet_desc", "layout_wallet_usage_history", "layout_wallet_use_vm",
                        "layout_wallet_contract_subscription", "layout_wallet_pay_vm", "layout_wallet_subscription"},
                new int[]{3, 4, 5, 6, 7, 8},
                new int[]{R.layout.layout_wallet_desc, R.layout.layout_wallet_usage_history,
                        R.layout.layout_wallet_use_vm, R.layout.layout_wallet_contract_subscription,
                        R.layout.layout_wallet_pay_vm, R.layout.layout_wallet_subscription});
        // Plain views take slots 9 to 11. Slots 0 and 2 appear in neither table and are read
        // directly in the constructor.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.vmHeader, 9);
        viewIdMap.put(R.id.scrollView, 10);
        viewIdMap.put(R.id.global_navigation_fragment_container, 11);
    }

    /**
     * All bits are set until the constructor's invalidateAll replaces the value with 0x40.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final FrameLayout rootLayout;
    /**
     * Bound separately from the six children and not registered with setContainedBinding,
     * invalidated or executed here.
     */
    @Nullable
    public final HeaderBinding includedBinding;

    public WalletBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is one more than the highest slot, 11.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, includedLayouts, viewIdMap));
    }

    public WalletBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the local field count and matches the six cases in onFieldChange. Slots are
        // passed in superclass parameter order.
        super(bindingComponent, root, 6,
                (LayoutWalletDescBinding) bindings[3],
                (FrameLayout) bindings[11],
                (PaymentMethodsBinding) bindings[7],
                (DetectionStopScrollView) bindings[10],
                (LayoutWalletContractSubscriptionBinding) bindings[6],
                (LayoutWalletSubscriptionBinding) bindings[8],
                (LayoutWalletUsageHistoryBinding) bindings[4],
                (LayoutWalletUseVmBinding) bindings[5],
                (VmHeaderLayout) bindings[9],
                (LinearLayout) bindings[1]);
        // setContainedBinding attaches each child to this binding so that a child's rebind
        // requests go through this parent. All six inherited child fields are registered.
        setContainedBinding(paymentLayout);
        rootLayout = (FrameLayout) bindings[0];
        rootLayout.setTag(null);
        // A missing header view leaves includedBinding null rather than failing.
        includedBinding = bindings[2] != null ? HeaderBinding.bind((View) bindings[2]) : null;
        setContainedBinding(passNoContractLayout);
        setContainedBinding(aboutWalletLayout);
        setContainedBinding(passContractedLayout);
        setContainedBinding(usageHistoryLayout);
        setContainedBinding(drinkTicketLayout);
        contentContainer.setTag(null);
        setRootTag(root);
        // Runs after all children are attached, since invalidateAll calls into every child field.
        invalidateAll();
    }

    public final boolean onChangeWalletDesc(LayoutWalletDescBinding binding, int fieldId) {
        // Only fieldId 0 sets this child's bit; any other id leaves the flags alone and returns
        // false.
        if (fieldId == 0) {
            synchronized (this) {
                // Local field 1 maps to bit 1 << 1 = 0x2.
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeWalletPayVm(PaymentMethodsBinding binding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Local field 3 maps to bit 0x8.
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeWalletContractSubscription(LayoutWalletContractSubscriptionBinding binding,
                                                            int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Local field 0 maps to bit 0x1.
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // The flags are cleared before the children run, so a change arriving meanwhile sets a
            // bit that stays pending for the next pass. No expressions of its own are evaluated;
            // only each child's pending bindings run.
            mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(paymentLayout);
        ViewDataBinding.executeBindingsOn(usageHistoryLayout);
        ViewDataBinding.executeBindingsOn(drinkTicketLayout);
        ViewDataBinding.executeBindingsOn(aboutWalletLayout);
        ViewDataBinding.executeBindingsOn(passNoContractLayout);
        ViewDataBinding.executeBindingsOn(passContractedLayout);
    }

    public final boolean onChangeWalletSubscription(LayoutWalletSubscriptionBinding binding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Local field 2 maps to bit 0x4.
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeWalletUsageHistory(LayoutWalletUsageHistoryBinding binding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Local field 4 maps to bit 0x10.
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeWalletUseVm(LayoutWalletUseVmBinding binding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Local field 5 maps to bit 0x20.
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Own flags are checked first under the lock, then each child in turn; the first child
            // with work makes the whole binding pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (paymentLayout.hasPendingBindings()) {
            return true;
        }
        if (usageHistoryLayout.hasPendingBindings()) {
            return true;
        }
        if (drinkTicketLayout.hasPendingBindings()) {
            return true;
        }
        if (aboutWalletLayout.hasPendingBindings()) {
            return true;
        }
        if (passNoContractLayout.hasPendingBindings()) {
            return true;
        }
        if (passContractedLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 64 is 0x40, a bit above the six field bits, so a full invalidation is distinct from
            // any single child change.
            mDirtyFlags = 64L;
        }
        paymentLayout.invalidateAll();
        usageHistoryLayout.invalidateAll();
        drinkTicketLayout.invalidateAll();
        aboutWalletLayout.invalidateAll();
        passNoContractLayout.invalidateAll();
        passContractedLayout.invalidateAll();
        // One rebind request for the parent is issued after all children are marked dirty.
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each localFieldId casts object to the child binding type for that id; an unknown id
        // returns false.
        switch (localFieldId) {
            case 0:
                return onChangeWalletContractSubscription((LayoutWalletContractSubscriptionBinding) object, fieldId);
            case 1:
                return onChangeWalletDesc((LayoutWalletDescBinding) object, fieldId);
            case 2:
                return onChangeWalletSubscription((LayoutWalletSubscriptionBinding) object, fieldId);
            case 3:
                return onChangeWalletPayVm((PaymentMethodsBinding) object, fieldId);
            case 4:
                return onChangeWalletUsageHistory((LayoutWalletUsageHistoryBinding) object, fieldId);
            case 5:
                return onChangeWalletUseVm((LayoutWalletUseVmBinding) object, fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Every child gets the same owner as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        paymentLayout.setLifecycleOwner(lifecycleOwner);
        usageHistoryLayout.setLifecycleOwner(lifecycleOwner);
        drinkTicketLayout.setLifecycleOwner(lifecycleOwner);
        aboutWalletLayout.setLifecycleOwner(lifecycleOwner);
        passNoContractLayout.setLifecycleOwner(lifecycleOwner);
        passContractedLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id returns true and nothing is stored.
        return true;
    }
}
