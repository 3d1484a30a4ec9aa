/*
 * Data-binding class for a team management list item. mapBindings fills a 7-slot array, the
 * constructor casts each slot to its view type for the base class, and invalidateAll schedules the
 * first bind. There are no included layouts, variables or observed fields, so the dirty mask only
 * marks a pending bind, and executeBindings simply clears it.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

public class TeamManageItemBinding extends TeamManageItemBindingBase {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    public static final SparseIntArray VIEW_ID_TO_INDEX;
    static {
        // No included layouts. Slot 0 is the root, found by its tag, and slots 1 to 6 are found by
        // id through this map.
        INCLUDES = null;
        VIEW_ID_TO_INDEX = new SparseIntArray();
        VIEW_ID_TO_INDEX.put(R.id.teamManageAvatarMarkId, 1);
        VIEW_ID_TO_INDEX.put(R.id.bingoCardView, 2);
        VIEW_ID_TO_INDEX.put(R.id.avatarId, 3);
        VIEW_ID_TO_INDEX.put(R.id.bingoAchieveMark, 4);
        VIEW_ID_TO_INDEX.put(R.id.achievementCount, 5);
        VIEW_ID_TO_INDEX.put(R.id.squareAchievedCount, 6);
    }
    public long mDirtyFlags = -1L;

    public TeamManageItemBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, INCLUDES, VIEW_ID_TO_INDEX));
    }
    public TeamManageItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (jp.co.galrevik.vmapp.ui.common.GlideImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (androidx.cardview.widget.CardView) bindings[2]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            );
        this.itemRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag. It stays set until executeBindings clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
