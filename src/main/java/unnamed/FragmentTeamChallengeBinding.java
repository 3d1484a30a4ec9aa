/*
 * Data-binding class for the team challenge fragment layout. The constructor maps the inflated
 * view tree into a 20-slot array, casts each slot to its view type for the base class, and
 * registers the two included layouts as child bindings. A dirty mask records pending work, and
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each forward to both
 * children, which keeps parent and includes in step. There are no variables here, so executing
 * bindings only clears the mask and runs the children.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.challenge.viwpager.TeamChallengeViewPager;
import jp.co.galrevik.vmapp.ui.common.DetectionStopScrollView;
import jp.co.galrevik.vmapp.ui.tutorial.IndicatorLayout;

public class FragmentTeamChallengeBinding extends FragmentTeamChallengeBindingBase  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    public static final SparseIntArray VIEW_ID_TO_INDEX;
    static {
        // The view in slot 1 contains the included scrollbar layout, whose binding is stored in
        // slot 3. Slot 2 contains the bingo layout, bound in slot 4. The size 20 must match the
        // slot count passed to mapBindings.
        INCLUDES = new ViewDataBinding.IncludedLayouts(20);
        INCLUDES.setIncludes(1, new String[] {"fragment_current_team_challenge_challenging_scrollbar"}, new int[] {3}, new int[] {R.layout.fragment_current_team_challenge_challenging_scrollbar});
        INCLUDES.setIncludes(2, new String[] {"fragment_current_team_challenge_bingo"}, new int[] {4}, new int[] {R.layout.fragment_current_team_challenge_bingo});
        // Views listed here are located by id. Slots 0 to 2 are absent because mapBindings finds
        // the root and the two container layouts through their binding tags.
        VIEW_ID_TO_INDEX = new SparseIntArray();
        VIEW_ID_TO_INDEX.put(R.id.scrollView, 5);
        VIEW_ID_TO_INDEX.put(R.id.mainContent, 6);
        VIEW_ID_TO_INDEX.put(R.id.teamChallengeLabel, 7);
        VIEW_ID_TO_INDEX.put(R.id.teamChallengeText, 8);
        VIEW_ID_TO_INDEX.put(R.id.listTitleId, 9);
        VIEW_ID_TO_INDEX.put(R.id.teamRankId, 10);
        VIEW_ID_TO_INDEX.put(R.id.teamManagerId, 11);
        VIEW_ID_TO_INDEX.put(R.id.teamNameLabel, 12);
        VIEW_ID_TO_INDEX.put(R.id.teamName, 13);
        VIEW_ID_TO_INDEX.put(R.id.hundredChallengeArea, 14);
        VIEW_ID_TO_INDEX.put(R.id.team_challenge_viewpager, 15);
        VIEW_ID_TO_INDEX.put(R.id.createTeamHelpId, 16);
        VIEW_ID_TO_INDEX.put(R.id.team_challenge_indicator_layout, 17);
        VIEW_ID_TO_INDEX.put(R.id.createTeamJoinTeamTextIdBottomBingo, 18);
        VIEW_ID_TO_INDEX.put(R.id.maxTeamNumBottomBingo, 19);
    }
    /**
     * Starts with every bit set until the constructor's invalidateAll. Bit 0x1 marks a bingo card
     * child change, 0x2 a scroll bar child change, and 0x4 a full refresh.
     */
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final android.widget.LinearLayout layoutTop;
    @NonNull
    public final android.widget.LinearLayout layoutBottom;

    public FragmentTeamChallengeBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, INCLUDES, VIEW_ID_TO_INDEX));
    }
    /**
     * Slot indexes must agree with VIEW_ID_TO_INDEX and INCLUDES. The 2 is the count of observed
     * local fields, the two child bindings reported to onFieldChange as ids 0 and 1.
     */
    public FragmentTeamChallengeBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[16]
            , (android.widget.TextView) bindings[18]
            , (android.widget.LinearLayout) bindings[14]
            , (BingoLayoutBinding) bindings[4]
            , (BingoBinding) bindings[3]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[19]
            , (DetectionStopScrollView) bindings[5]
            , (IndicatorLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (TeamChallengeViewPager) bindings[15]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ImageView) bindings[10]
            );
        // Makes the included bindings children, so this parent drives their rebinding.
        setContainedBinding(this.scrollBar);
        setContainedBinding(this.bingoCurrentBingoCard);
        this.layoutTop = (android.widget.LinearLayout) bindings[1];
        this.layoutTop.setTag(null);
        this.layoutBottom = (android.widget.LinearLayout) bindings[2];
        this.layoutBottom.setTag(null);
        this.rootLayout.setTag(null);
        // Links the root view back to this binding; invalidateAll then schedules the first bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        // A full refresh invalidates both children too, before requestRebind schedules the pass.
        bingoCurrentBingoCard.invalidateAll();
        scrollBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either child counts as pending for the parent. The children are checked
        // only once the parent's own mask reads zero.
        if (bingoCurrentBingoCard.hasPendingBindings()) {
            return true;
        }
        if (scrollBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored for any id, and true is returned for every call.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Id 0 sets bit 0x1 and id 1 sets bit 0x2. Any other id reports no change, so no rebind
        // follows.
        switch (localFieldId) {
            case 0 :
                return onChangeBingoCurrentBingoCard((BingoBinding) object, fieldId);
            case 1 :
                return onChangeScrollBar((BingoLayoutBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeBingoCurrentBingoCard(BingoBinding CurrentBingoCard, int fieldId) {
        // Only fieldId 0 sets the bit and returns true. Other field ids leave the mask untouched
        // and return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeScrollBar(BingoLayoutBinding ScrollBar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Children get the same owner, so anything they observe follows the parent's lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        bingoCurrentBingoCard.setLifecycleOwner(lifecycleOwner);
        scrollBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // The mask is cleared before the children run, since this class has no expressions of
            // its own. executeBindingsOn flushes each child's pending bindings.
            mDirtyFlags = 0;
        }
        executeBindingsOn(bingoCurrentBingoCard);
        executeBindingsOn(scrollBar);
    }
}
