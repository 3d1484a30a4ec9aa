/*
 * Data binding for one bingo square layout. inflate runs that layout through the data binding
 * inflater and returns the binding it creates. The two-argument constructor maps the tree into
 * seven slots, and the three-argument one casts them into typed fields. There are no variables or
 * observed fields, so after the first scheduled rebind the views are handled only through these
 * fields.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.GlideImageView;

/**
 * Binding for bingo_square_view (one square of the bingo card), with no variables or observed
 * fields.
 */
public class BingoSquareBinding extends ViewDataBinding {

    @Nullable
    public static final SparseIntArray VIEW_ID_TO_INDEX;
    static {
        // Slot 0 is the root, found by its layout tag; 1-6 are the views below.
        VIEW_ID_TO_INDEX = new SparseIntArray();
        VIEW_ID_TO_INDEX.put(R.id.squareIcon, 1);
        VIEW_ID_TO_INDEX.put(R.id.reachMark, 2);
        VIEW_ID_TO_INDEX.put(R.id.productImage, 3);
        VIEW_ID_TO_INDEX.put(R.id.cardView, 4);
        VIEW_ID_TO_INDEX.put(R.id.photoImage, 5);
        VIEW_ID_TO_INDEX.put(R.id.memberIcon, 6);
    }
    /**
     * All bits are set at first; invalidateAll in the constructor sets it to 1 and executeBindings
     * clears it.
     */
    public long mDirtyFlags = -1L;

    @NonNull
    public final FrameLayout squareRoot;
    @NonNull
    public final ImageView squareIcon;
    @NonNull
    public final ImageView reachMark;
    @NonNull
    public final GlideImageView productImage;
    @NonNull
    public final CardView cardView;
    @NonNull
    public final GlideImageView photoImage;
    @NonNull
    public final ImageView memberIcon;

    public BingoSquareBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root at 0 plus the six ids of VIEW_ID_TO_INDEX. The count, the map and the
        // casts must change together.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, VIEW_ID_TO_INDEX));
    }

    public BingoSquareBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.squareRoot = (FrameLayout) bindings[0];
        this.squareIcon = (ImageView) bindings[1];
        this.reachMark = (ImageView) bindings[2];
        this.productImage = (GlideImageView) bindings[3];
        this.cardView = (CardView) bindings[4];
        this.photoImage = (GlideImageView) bindings[5];
        this.memberIcon = (ImageView) bindings[6];
        // Clears the root's layout tag after mapping, and setRootTag records this binding on root.
        this.squareRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static BingoSquareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, the square is returned unattached for the caller to add; root
        // then only supplies layout params.
        return ViewDataBinding.inflateInternal(inflater, R.layout.bingo_square_view, root, attachToRoot, null);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings; until it runs, hasPendingBindings reports true.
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
        // Any id is accepted and nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Never requests a rebind, since no field is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
