/*
 * Data binding base for one member row of the bingo card achievement list. inflate builds the
 * binding for square_archived_member_view through ViewDataBinding.inflateInternal, and the
 * constructor keeps each child view in a final field so the binding class can fill it without
 * lookups.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.GlideImageView;

/**
 * Views of square_archived_member_view, one member of the bingo card's achievement list (member
 * colour circle, icon, squares and bingos achieved). TeamManageItemBinding binds them.
 */
public abstract class TeamManageItemBindingBase extends ViewDataBinding {
    @NonNull
    public final TextView achievementCount;
    @NonNull
    public final GlideImageView avatarId;
    @NonNull
    public final ImageView bingoAchieveMark;
    @NonNull
    public final CardView bingoCardView;
    @NonNull
    public final FrameLayout itemRoot;
    @NonNull
    public final TextView squareAchievedCount;
    @NonNull
    public final ImageView teamManageAvatarMarkId;

    /**
     * Protected, so only a subclass can construct it. The child views follow the root in
     * alphabetical order of their field names.
     */
    protected TeamManageItemBindingBase(Object bindingComponent, View root, int localFieldCount,
            TextView achievementCount, GlideImageView avatarId, ImageView bingoAchieveMark, CardView bingoCardView,
            FrameLayout itemRoot, TextView squareAchievedCount, ImageView teamManageAvatarMarkId) {
        super(bindingComponent, root, localFieldCount);
        this.achievementCount = achievementCount;
        this.avatarId = avatarId;
        this.bingoAchieveMark = bingoAchieveMark;
        this.bingoCardView = bingoCardView;
        this.itemRoot = itemRoot;
        this.squareAchievedCount = squareAchievedCount;
        this.teamManageAvatarMarkId = teamManageAvatarMarkId;
    }

    @NonNull
    public static TeamManageItemBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The null argument means no DataBindingComponent is used. With attachToRoot true the
        // inflated view is added to root, which then has to be non-null.
        return ViewDataBinding.inflateInternal(inflater, R.layout.square_archived_member_view, root, attachToRoot, null);
    }
}
