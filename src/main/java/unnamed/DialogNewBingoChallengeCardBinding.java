/*
 * Binds the new bingo card announcement layout to typed view fields. The constructor has
 * mapBindings fill a 6-slot array following sViewsWithIds, casts each slot to its field, and then
 * schedules a first pass. With no variables or expressions, executeBindings only clears
 * mDirtyFlags.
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
 * Data binding of R.layout.dialog_new_bingo_challenge_card (tag "layout/dialog_new_bingo_challenge_card_0"), the announcement of a new bingo card. It has no variables or
 * expressions, so a pass only clears the dirty flags.
 */
public class DialogNewBingoChallengeCardBinding extends ViewDataBinding {

    /**
     * No included layouts, so null goes to mapBindings.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each named view id to its slot in the mapped array.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root; the named views follow in field order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cardHeaderImage, 1);
        sViewsWithIds.put(R.id.cardTitleText, 2);
        sViewsWithIds.put(R.id.cardPeriodText, 3);
        sViewsWithIds.put(R.id.showCardButton, 4);
        sViewsWithIds.put(R.id.closeButton, 5);
    }

    @NonNull
    public final jp.co.galrevik.vmapp.ui.common.GlideImageView cardHeaderImage;
    @NonNull
    public final android.widget.TextView cardTitleText;
    @NonNull
    public final android.widget.TextView cardPeriodText;
    @NonNull
    public final android.widget.TextView showCardButton;
    @NonNull
    public final android.widget.TextView closeButton;
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    /**
     * Starts at -1; invalidateAll in the constructor sets it to 1, and each pass resets it to 0.
     */
    public long mDirtyFlags = -1L;

    public DialogNewBingoChallengeCardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 slots are the root at 0 plus the 5 ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private DialogNewBingoChallengeCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each cast has to match the view's type in the layout, or construction throws
        // ClassCastException.
        this.cardHeaderImage = (jp.co.galrevik.vmapp.ui.common.GlideImageView) bindings[1];
        this.cardTitleText = (android.widget.TextView) bindings[2];
        this.cardPeriodText = (android.widget.TextView) bindings[3];
        this.showCardButton = (android.widget.TextView) bindings[4];
        this.closeButton = (android.widget.TextView) bindings[5];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Drops the root's layout tag now that mapping is done.
        this.mboundView0.setTag(null);
        // Ties this binding to the root so it can be looked up from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the single flag; the lock guards it against a pass running on another thread.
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
        // Accepts any variable id without storing it, since the layout declares none.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no rebind is ever requested.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is written to the views; only the pending flag is cleared.
            mDirtyFlags = 0;
        }
    }
}
