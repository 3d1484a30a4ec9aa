/*
 * Data binding for a layout of two labelled buttons in a container. The first constructor maps the
 * inflated tree into six slots through VIEW_ID_TO_INDEX, and the second casts each slot to its
 * field. The binding has no variables or observed fields, so a rebind only clears mDirtyFlags; the
 * binding's use is to provide typed view references.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

/**
 * Binding for fragment_current_team_challenge_challenging_scrollbar, the two buttons that scroll the team
 * challenge to the bingo or the hundred challenge, with no variables or observed fields.
 */
public class BingoBinding extends ViewDataBinding {

    @Nullable
    public static final SparseIntArray VIEW_ID_TO_INDEX;
    static {
        // Slot 0 is the root, found by its layout tag; 1-5 are the views below.
        VIEW_ID_TO_INDEX = new SparseIntArray();
        VIEW_ID_TO_INDEX.put(R.id.buttonContainer, 1);
        VIEW_ID_TO_INDEX.put(R.id.bingoButton, 2);
        VIEW_ID_TO_INDEX.put(R.id.bingoButtonLabel, 3);
        VIEW_ID_TO_INDEX.put(R.id.hundredButton, 4);
        VIEW_ID_TO_INDEX.put(R.id.hundredButtonLabel, 5);
    }
    /**
     * Starts with every bit set. The constructor's invalidateAll narrows it to one bit, and
     * executeBindings clears it, which is when hasPendingBindings turns false.
     */
    public long mDirtyFlags = -1L;

    @NonNull
    public final FrameLayout scrollBarRoot;

    @NonNull
    public final LinearLayout buttonContainer;

    @NonNull
    public final FrameLayout bingoButton;

    @NonNull
    public final TextView bingoButtonLabel;

    @NonNull
    public final FrameLayout hundredButton;

    @NonNull
    public final TextView hundredButtonLabel;

    public BingoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 must equal the root slot plus the five mapped ids, and each index must match the
        // cast in the other constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, VIEW_ID_TO_INDEX));
    }

    public BingoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.scrollBarRoot = (FrameLayout) bindings[0];
        this.buttonContainer = (LinearLayout) bindings[1];
        this.bingoButton = (FrameLayout) bindings[2];
        this.bingoButtonLabel = (TextView) bindings[3];
        this.hundredButton = (FrameLayout) bindings[4];
        this.hundredButtonLabel = (TextView) bindings[5];
        // Clears the layout tag used to find the root, then setRootTag links this binding to root.
        this.scrollBarRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings instead of running it here.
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
            mDirtyFlags = 0;
        }
    }
}
