/*
 * Data binding built around a root the caller has already inflated. The two-argument constructor
 * lets mapBindings walk the tree and fill 35 slots: the root at 0 and the ids of VIEW_ID_TO_INDEX
 * at 1 to 34. The three-argument constructor casts each slot into a typed field. The binding
 * declares no variables and observes no fields, so callers read and set the views directly. The
 * dirty-flag methods only track whether the scheduled rebind has run.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.GlideImageView;

/**
 * Binding for fragment_current_team_challenge_bingo, the bingo card area of the team challenge (card, line marks,
 * bingo count, stamp, invite and achievement members), with no variables or observed fields.
 */
public class BingoLayoutBinding extends ViewDataBinding {

    /**
     * Maps view ids to slot indexes for mapBindings. Each index here must match a cast in the
     * three-argument constructor.
     */
    @Nullable
    public static final SparseIntArray VIEW_ID_TO_INDEX;
    static {
        // Slot 0 is the root, found by its layout tag; 1-34 are the views below.
        VIEW_ID_TO_INDEX = new SparseIntArray();
        // The order of entries doesn't matter; each index only has to be unique and below the slot
        // count passed to mapBindings.
        VIEW_ID_TO_INDEX.put(R.id.bingoArea, 1);
        VIEW_ID_TO_INDEX.put(R.id.announcementBanner, 2);
        VIEW_ID_TO_INDEX.put(R.id.bannerImage, 3);
        VIEW_ID_TO_INDEX.put(R.id.breakFallbackTitle, 4);
        VIEW_ID_TO_INDEX.put(R.id.breakFallbackMessage, 5);
        VIEW_ID_TO_INDEX.put(R.id.cardInfoArea, 6);
        VIEW_ID_TO_INDEX.put(R.id.bingoTitleText, 7);
        VIEW_ID_TO_INDEX.put(R.id.bingoTheme, 8);
        VIEW_ID_TO_INDEX.put(R.id.cardBackground, 9);
        VIEW_ID_TO_INDEX.put(R.id.bingoGrid, 10);
        VIEW_ID_TO_INDEX.put(R.id.lineNo1, 11);
        VIEW_ID_TO_INDEX.put(R.id.lineNo2, 12);
        VIEW_ID_TO_INDEX.put(R.id.lineNo3, 13);
        VIEW_ID_TO_INDEX.put(R.id.lineNo4, 14);
        VIEW_ID_TO_INDEX.put(R.id.lineNo5, 15);
        VIEW_ID_TO_INDEX.put(R.id.lineNo6, 16);
        VIEW_ID_TO_INDEX.put(R.id.lineNo7, 17);
        VIEW_ID_TO_INDEX.put(R.id.lineNo8, 18);
        VIEW_ID_TO_INDEX.put(R.id.lineNo9, 19);
        VIEW_ID_TO_INDEX.put(R.id.lineNo10, 20);
        VIEW_ID_TO_INDEX.put(R.id.bingoImage, 21);
        VIEW_ID_TO_INDEX.put(R.id.bingoCountArea, 22);
        VIEW_ID_TO_INDEX.put(R.id.bingoCountLabel, 23);
        VIEW_ID_TO_INDEX.put(R.id.bingoCountValue, 24);
        VIEW_ID_TO_INDEX.put(R.id.bingo1Image, 25);
        VIEW_ID_TO_INDEX.put(R.id.bingo2Image, 26);
        VIEW_ID_TO_INDEX.put(R.id.stampImage, 27);
        VIEW_ID_TO_INDEX.put(R.id.stampText, 28);
        VIEW_ID_TO_INDEX.put(R.id.reloadButton, 29);
        VIEW_ID_TO_INDEX.put(R.id.inviteButton, 30);
        VIEW_ID_TO_INDEX.put(R.id.inviteLabel, 31);
        VIEW_ID_TO_INDEX.put(R.id.achievementArea, 32);
        VIEW_ID_TO_INDEX.put(R.id.achievementEmptyText, 33);
        VIEW_ID_TO_INDEX.put(R.id.memberContainer, 34);
    }
    /**
     * Bit 0 marks a pending rebind. The initial -1 is replaced by 1 in invalidateAll during
     * construction, and executeBindings resets it to 0.
     */
    public long mDirtyFlags = -1L;

    /**
     * Slot 0 holds the layout's root, reached by its tag rather than through the id map.
     */
    @NonNull
    public final FrameLayout bingoRoot;

    @NonNull
    public final LinearLayout bingoArea;

    @NonNull
    public final FrameLayout announcementBanner;

    @NonNull
    public final GlideImageView bannerImage;

    @NonNull
    public final TextView breakFallbackTitle;

    @NonNull
    public final TextView breakFallbackMessage;

    @NonNull
    public final LinearLayout cardInfoArea;

    @NonNull
    public final TextView bingoTitleText;

    @NonNull
    public final GlideImageView bingoTheme;

    @NonNull
    public final FrameLayout cardBackground;

    @NonNull
    public final GridLayout bingoGrid;

    /**
     * lineNo1 to lineNo10 fill the consecutive slots 11 to 20 of the id map.
     */
    @NonNull
    public final ImageView lineNo1;

    @NonNull
    public final ImageView lineNo2;

    @NonNull
    public final ImageView lineNo3;

    @NonNull
    public final ImageView lineNo4;

    @NonNull
    public final ImageView lineNo5;

    @NonNull
    public final ImageView lineNo6;

    @NonNull
    public final ImageView lineNo7;

    @NonNull
    public final ImageView lineNo8;

    @NonNull
    public final ImageView lineNo9;

    @NonNull
    public final ImageView lineNo10;

    @NonNull
    public final ImageView bingoImage;

    @NonNull
    public final LinearLayout bingoCountArea;

    @NonNull
    public final TextView bingoCountLabel;

    @NonNull
    public final TextView bingoCountValue;

    @NonNull
    public final ImageView bingo1Image;

    @NonNull
    public final ImageView bingo2Image;

    @NonNull
    public final ImageView stampImage;

    @NonNull
    public final TextView stampText;

    @NonNull
    public final ImageView reloadButton;

    @NonNull
    public final ImageView inviteButton;

    @NonNull
    public final TextView inviteLabel;

    @NonNull
    public final LinearLayout achievementArea;

    @NonNull
    public final TextView achievementEmptyText;

    @NonNull
    public final LinearLayout memberContainer;

    public BingoLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 35 is the slot count: the root plus the 34 mapped ids. Adding a view needs a new map
        // entry, a larger count and a new cast.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, null, VIEW_ID_TO_INDEX));
    }

    public BingoLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 as the number of observed local fields, since this binding observes none.
        super(bindingComponent, root, 0);
        // Each cast throws ClassCastException if the view in that slot is of another type; for
        // example, bingoGrid must be a GridLayout.
        this.bingoRoot = (FrameLayout) bindings[0];
        this.bingoArea = (LinearLayout) bindings[1];
        this.announcementBanner = (FrameLayout) bindings[2];
        this.bannerImage = (GlideImageView) bindings[3];
        this.breakFallbackTitle = (TextView) bindings[4];
        this.breakFallbackMessage = (TextView) bindings[5];
        this.cardInfoArea = (LinearLayout) bindings[6];
        this.bingoTitleText = (TextView) bindings[7];
        this.bingoTheme = (GlideImageView) bindings[8];
        this.cardBackground = (FrameLayout) bindings[9];
        this.bingoGrid = (GridLayout) bindings[10];
        this.lineNo1 = (ImageView) bindings[11];
        this.lineNo2 = (ImageView) bindings[12];
        this.lineNo3 = (ImageView) bindings[13];
        this.lineNo4 = (ImageView) bindings[14];
        this.lineNo5 = (ImageView) bindings[15];
        this.lineNo6 = (ImageView) bindings[16];
        this.lineNo7 = (ImageView) bindings[17];
        this.lineNo8 = (ImageView) bindings[18];
        this.lineNo9 = (ImageView) bindings[19];
        this.lineNo10 = (ImageView) bindings[20];
        this.bingoImage = (ImageView) bindings[21];
        this.bingoCountArea = (LinearLayout) bindings[22];
        this.bingoCountLabel = (TextView) bindings[23];
        this.bingoCountValue = (TextView) bindings[24];
        this.bingo1Image = (ImageView) bindings[25];
        this.bingo2Image = (ImageView) bindings[26];
        this.stampImage = (ImageView) bindings[27];
        this.stampText = (TextView) bindings[28];
        this.reloadButton = (ImageView) bindings[29];
        this.inviteButton = (ImageView) bindings[30];
        this.inviteLabel = (TextView) bindings[31];
        this.achievementArea = (LinearLayout) bindings[32];
        this.achievementEmptyText = (TextView) bindings[33];
        this.memberContainer = (LinearLayout) bindings[34];
        // Removes the root's layout tag once mapping is done; setRootTag then stores this binding
        // on root so it can be looked up from the view.
        this.bingoRoot.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules its first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings instead of running it here, so
        // hasPendingBindings stays true until then.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction or invalidateAll until executeBindings has run.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any variable id and keeps nothing, since the binding has no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so a field change never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // A rebind only clears the flag; no view is written because nothing is bound.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
