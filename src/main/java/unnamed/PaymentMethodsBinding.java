/*
 * Binds one inflated payment-methods layout to the 28 views that PayLayoutBinding expects. The
 * public constructor lets mapBindings fill an array indexed by sViewsWithIds. The second
 * constructor casts each slot, tags the root and calls invalidateAll to schedule a first pass. The
 * layout declares no variables and no observable fields, so a binding pass writes nothing to the
 * views. It only clears the dirty flags that hasPendingBindings reports.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class PaymentMethodsBinding extends PayLayoutBinding {

	/**
	 * The layout includes no other layouts, so mapBindings receives null here.
	 */
	@Nullable
	public static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	public static final SparseIntArray sViewsWithIds;
	static {
		// Each view id maps to its slot in the bindings array. Slot 0 is kept for the root
		// LinearLayout, which has no entry here.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(com.zaltador.cokeon.R.id.cokeOnPay, 1);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.cokeOnPayImageView, 2);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.tvCokeOnPayBegin, 3);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.tvCokeOnPayMaintenance, 4);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.ivCokeOnPayCardSinglePayment, 5);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.ivCokeOnPayCard, 6);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.ivCokeOnPayCardErrorText, 7);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.cokeOnPayLine, 8);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.ivCokeOnWalletCard, 9);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.ivCokeOnWalletCardErrorText, 10);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.tvCokeOnPayCardWarning, 11);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.payGroup, 12);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.paymentMethodLayout, 13);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.paymentMethodLine, 14);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.cokeOnWallet, 15);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.cokeOnWalletImageView, 16);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.tvCokeOnWalletBegin, 17);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.tvCokeOnWalletBalance, 18);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.tvCokeOnWalletWarning, 19);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.walletBalanceLayout, 20);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.walletLine, 21);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.walletSwitchImageView, 22);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.cokeOnIc, 23);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.cokeOnIcImageView, 24);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.tvCokeOnIcBegin, 25);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.rvCokeOnIcCardList, 26);
		sViewsWithIds.put(com.zaltador.cokeon.R.id.tvCokeOnIcMaintenance, 27);
	}
	// views
	@NonNull
	public final android.widget.LinearLayout mboundView0;

	public PaymentMethodsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		// 28 slots are the root at slot 0 plus the 27 mapped ids.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
	}
	public PaymentMethodsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Views are passed in the superclass constructor's parameter order, not slot order; for
		// example, the first view passed is slot 23 and the fourth is slot 2. The 0 is the number
		// of local observable fields.
		super(bindingComponent, root, 0
			, (ConstraintLayout) bindings[23]
			, (android.widget.ImageView) bindings[24]
			, (ConstraintLayout) bindings[1]
			, (android.widget.ImageView) bindings[2]
			, (android.view.View) bindings[8]
			, (ConstraintLayout) bindings[15]
			, (android.widget.ImageView) bindings[16]
			, (android.widget.ImageView) bindings[6]
			, (android.widget.TextView) bindings[7]
			, (android.widget.TextView) bindings[5]
			, (android.widget.ImageView) bindings[9]
			, (android.widget.TextView) bindings[10]
			, (androidx.constraintlayout.widget.Group) bindings[12]
			, (ConstraintLayout) bindings[13]
			, (android.view.View) bindings[14]
			, (androidx.recyclerview.widget.RecyclerView) bindings[26]
			, (android.widget.TextView) bindings[25]
			, (android.widget.TextView) bindings[27]
			, (android.widget.TextView) bindings[3]
			, (android.widget.TextView) bindings[11]
			, (android.widget.TextView) bindings[4]
			, (android.widget.TextView) bindings[18]
			, (android.widget.TextView) bindings[17]
			, (android.widget.TextView) bindings[19]
			, (ConstraintLayout) bindings[20]
			, (android.view.View) bindings[21]
			, (android.widget.ImageView) bindings[22]
			);
		this.mboundView0 = (android.widget.LinearLayout) bindings[0];
		// setRootTag then records this binding on the root view, so the binding can later be found
		// from that view.
		this.mboundView0.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
				// Only bit 0x1 is ever used, since there are no variables to track separately.
				mDirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			// This stays true from invalidateAll until executeBindings resets the flags to zero.
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable)  {
		// Returns true for every id and stores nothing, because the class holds no variables.
		boolean variableSet = true;
		return variableSet;
	}

	@Override
	public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// No observable fields are registered, so a field change never schedules a rebind.
		return false;
	}

	@Override
	public void executeBindings() {
		synchronized(this) {
			// There are no expressions to evaluate, so a pass only clears the flags.
			mDirtyFlags = 0;
		}
	}
	// dirty flag
	public long mDirtyFlags = 0xffffffffffffffffL;
}
