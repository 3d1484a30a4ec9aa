/*
 * Declares typed fields for the views of the team challenge page so that a data binding subclass
 * can fill them. The subclass finds every view and passes it to the protected constructor, which
 * only stores it. Two fields hold nested bindings of included layouts instead of views. inflate is
 * the entry point and returns whatever binding object the data binding library creates for the
 * layout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.challenge.viwpager.TeamChallengeViewPager;
import jp.co.galrevik.vmapp.ui.common.DetectionStopScrollView;
import jp.co.galrevik.vmapp.ui.tutorial.IndicatorLayout;

/**
 * Views of layout_team_challenge_viewpager, the team challenge page (team header, the pager of
 * hundred challenges, the scroll buttons and the bingo card). FragmentTeamChallengeBinding binds
 * them, the two included layouts as scrollBar and bingoCurrentBingoCard.
 */
public abstract class FragmentTeamChallengeBindingBase extends ViewDataBinding {
    /**
     * Several fields share a type (ImageView, TextView, LinearLayout), so two same-typed
     * constructor arguments can be swapped without a compile error and bind the wrong view.
     * Subclasses must pass them in the constructor's parameter order.
     */
    @NonNull
    public final ImageView createTeamHelpId;
    /** The add-member button under the bingo card. */
    @NonNull
    public final TextView createTeamJoinTeamTextIdBottomBingo;
    @NonNull
    public final LinearLayout hundredChallengeArea;
    /**
     * This is a binding of an included layout rather than a View, and its inner views are reached
     * through this object.
     */
    @NonNull
    public final BingoLayoutBinding bingoCurrentBingoCard;
    @NonNull
    public final BingoBinding scrollBar;
    @NonNull
    public final RelativeLayout listTitleId;
    @NonNull
    public final LinearLayout mainContent;
    /** The label of the add-member button. */
    @NonNull
    public final TextView maxTeamNumBottomBingo;
    @NonNull
    public final DetectionStopScrollView scrollView;
    @NonNull
    public final IndicatorLayout teamChallengeIndicatorLayout;
    @NonNull
    public final LinearLayout teamChallengeLabel;
    @NonNull
    public final TextView teamChallengeText;
    @NonNull
    public final TeamChallengeViewPager teamChallengeViewpager;
    @NonNull
    public final FrameLayout rootLayout;
    @NonNull
    public final ImageView teamManagerId;
    @NonNull
    public final TextView teamName;
    @NonNull
    public final TextView teamNameLabel;
    @NonNull
    public final ImageView teamRankId;

    /**
     * bindingComponent and localFieldCount go unchanged to ViewDataBinding. The view arguments are
     * stored as given with no null check, so the NonNull annotations hold only while the caller
     * passes views that exist in the layout.
     */
    protected FragmentTeamChallengeBindingBase(Object bindingComponent, View root, int localFieldCount,
            ImageView createTeamHelpId, TextView createTeamJoinTeamTextIdBottomBingo, LinearLayout hundredChallengeArea,
            BingoLayoutBinding bingoCurrentBingoCard, BingoBinding scrollBar, RelativeLayout listTitleId,
            LinearLayout mainContent, TextView maxTeamNumBottomBingo, DetectionStopScrollView scrollView,
            IndicatorLayout teamChallengeIndicatorLayout, LinearLayout teamChallengeLabel, TextView teamChallengeText,
            TeamChallengeViewPager teamChallengeViewpager, FrameLayout rootLayout, ImageView teamManagerId,
            TextView teamName, TextView teamNameLabel, ImageView teamRankId) {
        super(bindingComponent, root, localFieldCount);
        this.createTeamHelpId = createTeamHelpId;
        this.createTeamJoinTeamTextIdBottomBingo = createTeamJoinTeamTextIdBottomBingo;
        this.hundredChallengeArea = hundredChallengeArea;
        this.bingoCurrentBingoCard = bingoCurrentBingoCard;
        this.scrollBar = scrollBar;
        this.listTitleId = listTitleId;
        this.mainContent = mainContent;
        this.maxTeamNumBottomBingo = maxTeamNumBottomBingo;
        this.scrollView = scrollView;
        this.teamChallengeIndicatorLayout = teamChallengeIndicatorLayout;
        this.teamChallengeLabel = teamChallengeLabel;
        this.teamChallengeText = teamChallengeText;
        this.teamChallengeViewpager = teamChallengeViewpager;
        this.rootLayout = rootLayout;
        this.teamManagerId = teamManagerId;
        this.teamName = teamName;
        this.teamNameLabel = teamNameLabel;
        this.teamRankId = teamRankId;
    }

    /**
     * The trailing null means no custom binding component, and the library chooses the concrete
     * binding class registered for this layout id. With attachToRoot false, root only supplies
     * layout parameters and the new view is not added to it.
     */
    @NonNull
    public static FragmentTeamChallengeBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_team_challenge_viewpager, root, attachToRoot, null);
    }
}
