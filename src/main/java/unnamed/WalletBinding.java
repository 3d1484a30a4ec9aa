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

    /**
     * Sized 12 to match the slot count passed to mapBindings.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = new ViewDataBinding.IncludedLayouts(12);
    @Nullable
    public static final SparseIntArray viewIdMap;

    static {
        // The six included layouts sit inside the view at slot 1 and take slots 3 to 8, in the
        // order of the names.
        includedLayouts.setIncludes(1,
                new String[]{"layout_wallet_desc", "layout_wallet_usage_history", "layout_wallet_use_vm",
                        "layout_wallet_contract_subscription", "layout_wallet_pay_vm", "layout_wallet_subscription"},
                new int[]{3, 4, 5, 6, 7, 8},
                new int[]{R.layout.layout_wallet_desc, R.layout.layout_wallet_usage_history,
                        R.layout.layout_wallet_use_vm, R.layout.layout_wallet_contract_subscription,
                        R.layout.layout_wallet_pay_vm, R.layout.layout_wallet_subscription});
        viewIdMap = new SparseIntArray();
        // Slots 9 to 11 are plain views found by id; slot 0 is the root frame and slot 2 a header
        // include.
        viewIdMap.put(R.id.vmHeader, 9);
        viewIdMap.put(R.id.scrollView, 10);
        viewIdMap.put(R.id.global_navigation_fragment_container, 11);
    }

    /**
     * Bits 0x1 to 0x20 mark a changed include, one per local field; 0x40 marks a full
     * invalidation.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final FrameLayout rootLayout;
    @Nullable
    public final HeaderBinding includedBinding;

    public WalletBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, includedLayouts, viewIdMap));
    }

    public WalletBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of observed local fields, one per included binding, numbered as in
        // onFieldChange.
        super(bindingComponent, root, 6,
                (LayoutWalletDescBinding) bindings[3],
                (FrameLayout) bindings[11],
                (LayoutWalletPayVmBinding) bindings[7],
                (DetectionStopScrollView) bindings[10],
                (LayoutWalletContractSubscriptionBinding) bindings[6],
                (LayoutWalletSubscriptionBinding) bindings[8],
                (LayoutWalletUsageHistoryBinding) bindings[4],
                (LayoutWalletUseVmBinding) bindings[5],
                (VmHeaderLayout) bindings[9],
                (LinearLayout) bindings[1]);
        // Each included binding is registered as contained by this one.
        setContainedBinding(walletBody);
        rootLayout = (FrameLayout) bindings[0];
        rootLayout.setTag(null);
        // Slot 2 is bound only when the view exists; otherwise includedBinding stays null.
        includedBinding = bindings[2] != null ? HeaderBinding.bind((View) bindings[2]) : null;
        setContainedBinding(walletBalance);
        setContainedBinding(walletTop);
        setContainedBinding(walletFooter);
        setContainedBinding(walletInfo);
        setContainedBinding(walletActions);
        // Clears the tag that was used to locate this view during mapping.
        contentLayout.setTag(null);
        setRootTag(root);
        // Must come after the included bindings are assigned, since it invalidates each of them.
        invalidateAll();
    }

    public final boolean onChangeWalletDesc(LayoutWalletDescBinding binding, int fieldId) {
        // Only field id 0 marks this include dirty; any other id returns false and changes
        // nothing.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeWalletPayVm(LayoutWalletPayVmBinding binding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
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
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Cleared before the nested passes, so a change raised during them leaves a fresh
            // dirty bit.
            mDirtyFlags = 0;
        }
        // This binding sets no values itself; a pass only runs the pending work of each include.
        ViewDataBinding.executeBindingsOn(walletBody);
        ViewDataBinding.executeBindingsOn(walletInfo);
        ViewDataBinding.executeBindingsOn(walletActions);
        ViewDataBinding.executeBindingsOn(walletTop);
        ViewDataBinding.executeBindingsOn(walletBalance);
        ViewDataBinding.executeBindingsOn(walletFooter);
    }

    public final boolean onChangeWalletSubscription(LayoutWalletSubscriptionBinding binding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeWalletUsageHistory(LayoutWalletUsageHistoryBinding binding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeWalletUseVm(LayoutWalletUseVmBinding binding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending if this binding or any included binding still has work.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (walletBody.hasPendingBindings()) {
            return true;
        }
        if (walletInfo.hasPendingBindings()) {
            return true;
        }
        if (walletActions.hasPendingBindings()) {
            return true;
        }
        if (walletTop.hasPendingBindings()) {
            return true;
        }
        if (walletBalance.hasPendingBindings()) {
            return true;
        }
        if (walletFooter.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 64 is 0x40, one bit above the six per-include bits, so a full invalidation is
            // distinct from any single include change.
            mDirtyFlags = 64L;
        }
        // The includes are invalidated too, because a pass here only delegates to them.
        walletBody.invalidateAll();
        walletInfo.invalidateAll();
        walletActions.invalidateAll();
        walletTop.invalidateAll();
        walletBalance.invalidateAll();
        walletFooter.invalidateAll();
        requestRebind();
    }

    /**
     * Local field n sets bit 1 << n, e.g. field 3 sets 0x8; an unknown id returns false without
     * marking anything.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeWalletContractSubscription((LayoutWalletContractSubscriptionBinding) object, fieldId);
            case 1:
                return onChangeWalletDesc((LayoutWalletDescBinding) object, fieldId);
            case 2:
                return onChangeWalletSubscription((LayoutWalletSubscriptionBinding) object, fieldId);
            case 3:
                return onChangeWalletPayVm((LayoutWalletPayVmBinding) object, fieldId);
            case 4:
                return onChangeWalletUsageHistory((LayoutWalletUsageHistoryBinding) object, fieldId);
            case 5:
                return onChangeWalletUseVm((LayoutWalletUseVmBinding) object, fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Passed on so the included bindings observe with the same owner.
        super.setLifecycleOwner(lifecycleOwner);
        walletBody.setLifecycleOwner(lifecycleOwner);
        walletInfo.setLifecycleOwner(lifecycleOwner);
        walletActions.setLifecycleOwner(lifecycleOwner);
        walletTop.setLifecycleOwner(lifecycleOwner);
        walletBalance.setLifecycleOwner(lifecycleOwner);
        walletFooter.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables; every id is reported as handled.
        return true;
    }
}
