/*
 * Binds a fixed view hierarchy that has no data-binding variables or expressions. The static
 * viewIdMap gives each view id a slot in a 23-entry array that ViewDataBinding.mapBindings fills.
 * The three-argument constructor casts those slots to the superclass's view fields and turns slots
 * 2 and 3 into included bindings. The only state is a single dirty bit: invalidateAll sets it,
 * executeBindings clears it, and both synchronize on this instance.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedHeaderView;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ProgressTimerView;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

public class ChargeBinding extends ActivityCashBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    public static final SparseIntArray viewIdMap;

    static {
        // No include tags are declared, so mapBindings receives null for included layouts.
        includedLayouts = null;
        // Each value is an index into the bindings array. Slots 0 and 1, the two roots, are absent
        // here, and the highest slot is 22.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.payment_popup, 2);
        viewIdMap.put(R.id.footer_buttons, 3);
        viewIdMap.put(R.id.activity_cash_layout, 4);
        viewIdMap.put(R.id.connected_header, 5);
        viewIdMap.put(R.id.charge_fragment, 6);
        viewIdMap.put(R.id.progress_timer_background, 7);
        viewIdMap.put(R.id.progress_timer, 8);
        viewIdMap.put(R.id.title_vending, 9);
        viewIdMap.put(R.id.subtitle_vending, 10);
        viewIdMap.put(R.id.image_vmconnection_change, 11);
        viewIdMap.put(R.id.anim_connection, 12);
        viewIdMap.put(R.id.chargeableAttentionText, 13);
        viewIdMap.put(R.id.vendingCashBannerImg, 14);
        viewIdMap.put(R.id.layout_charge_status, 15);
        viewIdMap.put(R.id.bg_charge_status, 16);
        viewIdMap.put(R.id.charge_status_text, 17);
        viewIdMap.put(R.id.image_info_charge_status, 18);
        viewIdMap.put(R.id.btn_ticket_area, 19);
        viewIdMap.put(R.id.touch_scale_ticket_big, 20);
        viewIdMap.put(R.id.btn_ticket_big, 21);
        viewIdMap.put(R.id.progress, 22);
    }
    @NonNull
    public final FrameLayout mRootFrame;
    @NonNull
    public final ConstraintLayout mRootLayout;
    /**
     * Starts with every bit set; the constructor's invalidateAll call narrows it to 1 before any
     * rebind runs.
     */
    public long mDirtyFlags = -1L;

    public ChargeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 must stay one more than the largest slot in viewIdMap (22), or that slot would fall
        // outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, includedLayouts, viewIdMap));
    }

    public ChargeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable local fields, which fits onFieldChange always returning
        // false. Arguments follow the superclass parameter order, not slot order, so slot 4 comes
        // first. Slots 3 and 2 hold include roots and are wrapped through their binding classes'
        // bind, giving null when mapBindings found no view.
        super(bindingComponent, root, 0,
                (LinearLayout) bindings[4],
                (LottieAnimationView) bindings[12],
                (ImageView) bindings[16],
                (LinearLayout) bindings[19],
                (ImageView) bindings[21],
                (FrameLayout) bindings[6],
                (TextView) bindings[17],
                (TextView) bindings[13],
                (ConnectedHeaderView) bindings[5],
                bindings[3] != null ? ProgressBinding.bind((View) bindings[3]) : null,
                (ImageView) bindings[18],
                (ImageView) bindings[11],
                (ConstraintLayout) bindings[15],
                bindings[2] != null ? ChargeStatusBinding.bind((View) bindings[2]) : null,
                (ImageView) bindings[22],
                (ProgressTimerView) bindings[8],
                (FrameLayout) bindings[7],
                (ImageView) bindings[10],
                (TextView) bindings[9],
                (TouchScaleLayout) bindings[20],
                (ImageView) bindings[14]);
        // The two root views are read from slots 0 and 1, and their tags are cleared after
        // mapping.
        mRootFrame = (FrameLayout) bindings[0];
        mRootFrame.setTag(null);
        mRootLayout = (ConstraintLayout) bindings[1];
        mRootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first rebind pass runs once construction is complete.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Locking on this instance, as hasPendingBindings and executeBindings also do, keeps reads
        // and writes of the flag consistent across threads.
        synchronized (this) {
            mDirtyFlags = 1;
        }
        // Schedules executeBindings, which is the only place the flag returns to 0.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id returns true and nothing is stored.
        switch (variableId) {
            default:
                return true;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields registered, no change notification can mark the binding dirty.
        return false;
    }

    @Override
    public void executeBindings() {
        // Only clears the dirty bit, since there are no expressions to evaluate;
        // hasPendingBindings then reports false.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
