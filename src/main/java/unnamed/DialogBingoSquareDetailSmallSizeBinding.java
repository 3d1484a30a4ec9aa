/*
 * Binds the small-screen variant of the bingo square detail layout to typed view fields. The
 * constructor has mapBindings fill a 14-slot array using the id-to-slot table, casts each slot to
 * its field, and then schedules a first pass. Because the layout declares no variables or
 * expressions, executeBindings just zeroes mDirtyFlags each time.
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
 * Data binding of R.layout.dialog_bingo_square_detail_small_size (tag "layout/dialog_bingo_square_detail_small_size_0"), the bingo square detail for small screens. It has no variables or
 * expressions, so a pass only clears the dirty flags.
 */
public class DialogBingoSquareDetailSmallSizeBinding extends ViewDataBinding {

    /**
     * No layouts are included, so null is passed on to mapBindings.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives each named view id its index in the array that mapBindings returns.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root; the named views follow in field order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.closeButton, 1);
        sViewsWithIds.put(R.id.titleTextView, 2);
        sViewsWithIds.put(R.id.targetTextView, 3);
        sViewsWithIds.put(R.id.productImageView, 4);
        sViewsWithIds.put(R.id.memberSquareArea, 5);
        sViewsWithIds.put(R.id.memberSquareAvatarMarkId, 6);
        sViewsWithIds.put(R.id.memberSquareIcon, 7);
        sViewsWithIds.put(R.id.clearLayer, 8);
        sViewsWithIds.put(R.id.teamManageAvatarMarkId, 9);
        sViewsWithIds.put(R.id.avatarCard, 10);
        sViewsWithIds.put(R.id.avatarId, 11);
        sViewsWithIds.put(R.id.teamMemberName, 12);
        sViewsWithIds.put(R.id.productNameTextView, 13);
    }

    @NonNull
    public final android.widget.ImageView closeButton;
    @NonNull
    public final android.widget.TextView titleTextView;
    @NonNull
    public final android.widget.TextView targetTextView;
    @NonNull
    public final jp.co.galrevik.vmapp.ui.common.GlideImageView productImageView;
    @NonNull
    public final android.widget.FrameLayout memberSquareArea;
    @NonNull
    public final android.widget.ImageView memberSquareAvatarMarkId;
    @NonNull
    public final jp.co.galrevik.vmapp.ui.common.GlideImageView memberSquareIcon;
    @NonNull
    public final android.widget.LinearLayout clearLayer;
    @NonNull
    public final android.widget.ImageView teamManageAvatarMarkId;
    @NonNull
    public final androidx.cardview.widget.CardView avatarCard;
    @NonNull
    public final jp.co.galrevik.vmapp.ui.common.GlideImageView avatarId;
    @NonNull
    public final android.widget.TextView teamMemberName;
    @NonNull
    public final android.widget.TextView productNameTextView;
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    /**
     * Begins as -1; the constructor's invalidateAll narrows it to 1, and executeBindings returns
     * it to 0.
     */
    public long mDirtyFlags = -1L;

    public DialogBingoSquareDetailSmallSizeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 14 slots are slot 0 for the root and slots 1 to 13 for the ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private DialogBingoSquareDetailSmallSizeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // A view whose type differs from its field makes this cast throw ClassCastException during
        // construction.
        this.closeButton = (android.widget.ImageView) bindings[1];
        this.titleTextView = (android.widget.TextView) bindings[2];
        this.targetTextView = (android.widget.TextView) bindings[3];
        this.productImageView = (jp.co.galrevik.vmapp.ui.common.GlideImageView) bindings[4];
        this.memberSquareArea = (android.widget.FrameLayout) bindings[5];
        this.memberSquareAvatarMarkId = (android.widget.ImageView) bindings[6];
        this.memberSquareIcon = (jp.co.galrevik.vmapp.ui.common.GlideImageView) bindings[7];
        this.clearLayer = (android.widget.LinearLayout) bindings[8];
        this.teamManageAvatarMarkId = (android.widget.ImageView) bindings[9];
        this.avatarCard = (androidx.cardview.widget.CardView) bindings[10];
        this.avatarId = (jp.co.galrevik.vmapp.ui.common.GlideImageView) bindings[11];
        this.teamMemberName = (android.widget.TextView) bindings[12];
        this.productNameTextView = (android.widget.TextView) bindings[13];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's layout tag is removed after mapping.
        this.mboundView0.setTag(null);
        // Links this binding to the root view so it can be found from the view later.
        setRootTag(root);
        // Requests the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0x1 is ever set; synchronizing on this keeps a concurrent pass from losing
            // the write.
            mDirtyFlags = 0x1L;
        }
        // Schedules a pass to run later rather than running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any non-zero flag counts as pending.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports every variable id as handled without storing anything.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is bound, so this always declines to rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The pass writes nothing to the views and only clears the pending flag.
            mDirtyFlags = 0;
        }
    }
}
