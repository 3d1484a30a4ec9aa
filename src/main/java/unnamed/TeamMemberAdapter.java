/*
 * Shows a team's members in a RecyclerView, followed by add-button rows. Positions below the
 * member count use the member layout, filled from the MemberInfo at that position. Higher
 * positions use the add-button layout, and clicking it asks the fragment to load an invite code.
 * getItemCount sets how many add buttons appear: none while limited or editing, or when the team
 * has more than one member. For a single-member team the count is eight plus one per member with
 * role 0. Role 0 rows show as exited members in gray, role 1 rows as leader, and memberColor picks
 * the avatar ring.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;

import java.util.List;

import jp.co.galrevik.vmapp.api.model.challenge.MemberInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.challenge.fragment.TeamChallengeChallengingFragment;
import com.bumptech.glide.request.RequestOptions;

public class TeamMemberAdapter extends RecyclerView.Adapter<TeamMemberAdapter.MemberViewHolder> {
    /**
     * Read at every bind and count; the list is kept by reference, so outside changes show only
     * after the adapter is notified.
     */
    public final List<MemberInfo> members;
    public final LayoutInflater inflater;
    /**
     * When this or editing is true, getItemCount returns just the member count, so no add-button
     * rows appear.
     */
    public Boolean limited = false;
    public final Context context;
    /**
     * Passed along with context to ImageLoader.loadImage for avatar loading.
     */
    public final Context fragmentContext;
    public Boolean editing = false;
    /**
     * Must be set through setFragment before an add-button row is clicked, since onAddButtonClick
     * calls it directly.
     */
    public TeamChallengeChallengingFragment fragment;

    public TeamMemberAdapter(Context context, List<MemberInfo> members,
                      Context _fragmentContext) {
        this.members = members;
        this.inflater = LayoutInflater.from(context);
        this.fragmentContext = _fragmentContext;
        this.context = context;
    }

    /**
     * Maps each row kind to the int id used by getItemViewType and onCreateViewHolder.
     */
    public enum ViewType {
        ADD_BUTTON_LAYOUT(1),
        NORMAL_LIST_LAYOUT(2);
        public final int type;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static ViewType[] allTypes() {
            return new ViewType[]{
                    ADD_BUTTON_LAYOUT,
                    NORMAL_LIST_LAYOUT
            };
        }

        /**
         * Unknown ids fall back to NORMAL_LIST_LAYOUT, so an unexpected view type still gets a
         * member row.
         */
        public static ViewType fromViewType(int type) {
            for (ViewType viewType : values()) {
                if (viewType.getViewType() == type) {
                    return viewType;
                }
            }
            return NORMAL_LIST_LAYOUT;
        }

        ViewType(int type) {
            this.type = type;
        }

        public int getViewType() {
            return this.type;
        }
    }

    public static class MemberViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public TextView amountView;
        public TextView unitView;
        public ImageView avatarView;
        public ViewType layoutType;
        public ImageView avatarMarkView;
        public View descriptionView;
        public ColorStateList nameColors;

        public MemberViewHolder(View itemView, ViewType viewType) {
            super(itemView);
            layoutType = viewType;
            // The name view is looked up for both layouts. The other views are looked up only for
            // the member layout, so they stay null in add-button holders.
            nameView = (TextView) itemView.findViewById(R.id.nameId);

            if (layoutType == ViewType.NORMAL_LIST_LAYOUT) {
                amountView = (TextView) itemView.findViewById(R.id.amountId);
                unitView = (TextView) itemView.findViewById(R.id.unitId);
                avatarView = (ImageView) itemView.findViewById(R.id.avatarId);
                avatarMarkView = (ImageView) itemView.findViewById(R.id.avatarMarkId);
                descriptionView = itemView.findViewById(R.id.memberDescription);
                // Keeps the layout's original name colors so that a recycled row grayed for an
                // exited member can be restored.
                nameColors = nameView.getTextColors();
            }
        }

        /**
         * Static accessors used by onBindViewHolder; the avatar, mark, amount, unit and
         * description accessors return null for add-button holders.
         */
        public static ImageView getAvatarView(MemberViewHolder holder) {
            return holder.avatarView;
        }

        public static ImageView getAvatarMarkView(MemberViewHolder holder) {
            return holder.avatarMarkView;
        }

        public static View getDescriptionView(MemberViewHolder holder) {
            return holder.descriptionView;
        }

        public static TextView getNameView(MemberViewHolder holder) {
            return holder.nameView;
        }

        public static TextView getAmountView(MemberViewHolder holder) {
            return holder.amountView;
        }

        public static TextView getUnitView(MemberViewHolder holder) {
            return holder.unitView;
        }
    }

    public final void onAddButtonClick(View view) {
        fragment.loadInviteCode();
    }

    @Override
    public void onBindViewHolder(@NonNull final MemberViewHolder holder, int position) {
        if (members == null || members.isEmpty())
            return;// Returning here will leave items empty, since the ViewHolder will never fill those views

        if (position < members.size()) {// positions past the list hold the add button
            MemberInfo model = members.get(position);

            // XXX 判断是否脱团并更改文本和字体颜色
            if (model.getRole() == 0) {
                // Role 0 shows a fixed exited-member name in light gray; any other role shows the
                // nickname in the saved colors.
                MemberViewHolder.getNameView(holder).setTextColor(context.getColor(R.color.lightTextGray));
                MemberViewHolder.getNameView(holder).setText(VmApp.getAppContext().getString(R.string.strChallengeListExitMemberName));
            } else {
                MemberViewHolder.getNameView(holder).setTextColor(holder.nameColors);
                MemberViewHolder.getNameView(holder).setText(model.getNickName());
            }

            // only one member in the team
            if (members.size() == 1) {
                // hide amount and unit
                MemberViewHolder.getAmountView(holder).setVisibility(View.GONE);
                // With a single member, the amount and unit are hidden and the description joins
                // the icon text, nickname and leader text with commas, whatever the role.
                MemberViewHolder.getUnitView(holder).setVisibility(View.GONE);
                // 更改讲话文本
                String memberListDescription = context.getString(R.string.memberIconDescription)
                        + "," + model.getNickName() + "," + context.getString(R.string.leaderDescription);
                MemberViewHolder.getDescriptionView(holder).setContentDescription(memberListDescription);
            }
            else {
                // 如果当前为脱团成员
                if (model.getRole() == 0) {
                    // show amount and unit in gray
                    MemberViewHolder.getAmountView(holder).setVisibility(View.VISIBLE);
                    MemberViewHolder.getUnitView(holder).setVisibility(View.VISIBLE);
                    // Exited members still show their purchase number, but in gray, and their
                    // description uses the exited name instead of the nickname.
                    MemberViewHolder.getAmountView(holder).setTextColor(context.getColor(R.color.numberGray));
                    MemberViewHolder.getUnitView(holder).setTextColor(context.getColor(R.color.numberGray));
                    // 更改讲话文本
                    String memberListDescription = context.getString(R.string.memberIconDescription)
                            + "," + context.getString(R.string.strChallengeListExitMemberName)
                            + "," + model.getPurchaseNumber() + context.getString(R.string.bottleNumberDescription);
                    MemberViewHolder.getDescriptionView(holder).setContentDescription(memberListDescription);
                }
                // 如果当前不是脱团成员
                else {
                    // show amount and unit in black
                    MemberViewHolder.getAmountView(holder).setVisibility(View.VISIBLE);
                    MemberViewHolder.getUnitView(holder).setVisibility(View.VISIBLE);
                    // Colors are set in both branches because holders are recycled between exited
                    // and active members.
                    MemberViewHolder.getAmountView(holder).setTextColor(context.getColor(R.color.black));
                    MemberViewHolder.getUnitView(holder).setTextColor(context.getColor(R.color.black));
                    // 更改讲话文本
                    String memberListDescription = context.getString(R.string.memberIconDescription) + "," + model.getNickName() + ","
                            + model.getPurchaseNumber() + context.getString(R.string.bottleNumberDescription);
                    // Role 1 appends the leader text. For nickname A with 3 purchases this gives
                    // icon text, A, then 3 directly followed by the bottle text, then the leader
                    // text, all joined by commas.
                    if (model.getRole() == 1) {
                        memberListDescription = memberListDescription + "," + context.getString(R.string.leaderDescription);
                    }
                    MemberViewHolder.getDescriptionView(holder).setContentDescription(memberListDescription);
                }
            }

            // The purchase number is always set as text, even when the views are hidden. A number
            // of 12 gives the string 12 and a span over indices 0 to 2.
            SpannableString spannableString = new SpannableString("" + model.getPurchaseNumber());
            // The typeface is loaded from the app assets again on every bind.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "Oswald-Regular.ttf");
            spannableString.setSpan(new TeamChallengeChallengingFragment.CustomTypefaceSpan("", font), 0, ("" + model.getPurchaseNumber()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            MemberViewHolder.getAmountView(holder).setText(spannableString);

            // XXX 增加头像边框
            if (model.getRole() == 0) {
                MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_exited_member);
            } else if (model.getMemberColor() == 1) {
                // memberColor values 1 to 8 each choose a colored ring: the leader version for
                // role 1 and the member version otherwise.
                if (model.getRole() == 1) // 团长
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_leader_circle_red);
                else // 成员
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_member_circle_red);
            } else if (model.getMemberColor() == 2) {
                if (model.getRole() == 1) // 团长
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_leader_circle_blue);
                else // 成员
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_member_circle_blue);
            } else if (model.getMemberColor() == 3) {
                if (model.getRole() == 1) // 团长
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_leader_circle_yellow);
                else // 成员
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_member_circle_yellow);
            } else if (model.getMemberColor() == 4) {
                if (model.getRole() == 1) // 团长
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_leader_circle_green);
                else // 成员
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_member_circle_green);
            } else if (model.getMemberColor() == 5) {
                if (model.getRole() == 1) // 团长
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_leader_circle_purple);
                else // 成员
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_member_circle_purple);
            } else if (model.getMemberColor() == 6) {
                if (model.getRole() == 1) // 团长
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_leader_circle_lightyellow);
                else // 成员
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_member_circle_lightyellow);
            } else if (model.getMemberColor() == 7) {
                if (model.getRole() == 1) // 团长
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_leader_circle_darkgreen);
                else // 成员
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_member_circle_darkgreen);
            } else if (model.getMemberColor() == 8) {
                if (model.getRole() == 1) // 团长
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_leader_circle_lightblue);
                else // 成员
                    MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_member_circle_lightblue);
            } else {
                // Any other color value falls back to the purple member ring, even for a leader.
                MemberViewHolder.getAvatarMarkView(holder).setImageResource(R.mipmap.challenge_team_member_circle_purple);
            }

            // XXX 如果是脱团成员直接显示图标
            if (model.getRole() == 0) {
                // Exited members show the exited icon in place of an avatar.
                MemberViewHolder.getAvatarView(holder).setImageResource(R.mipmap.challenge_team_exited_member);

            } else {
                // default avatar
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.coke_on_silhouette);
                // The default avatar is set first, so a recycled row never keeps the previous
                // member's photo when this member has no URL or while the image loads.
                MemberViewHolder.getAvatarView(holder).setImageBitmap(bmp);

                if (!TextUtils.isEmpty(model.getIconImageUrl())) {
                    // load and set avatar
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.coke_on_silhouette);

                    // The same default image serves as the placeholder while the URL loads.
                    ImageLoader.loadImage(MemberViewHolder.getAvatarView(holder),
                            requestOptions, model.getIconImageUrl(), context, fragmentContext);
                }
            }

        }
        // Runs for every bound row, including add-button positions that skip the member block
        // above.
        switch (holder.layoutType) {
            // Clicking the add-button row calls onAddButtonClick, which asks the fragment to load
            // an invite code.
            case ADD_BUTTON_LAYOUT:
                (holder.itemView.findViewById(R.id.teamChallengeNoMemberId))
                        .setOnClickListener(this::onAddButtonClick);
                break;
            case NORMAL_LIST_LAYOUT:
                // Nothing to do now
                break;
        }
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MemberViewHolder memberViewHolder;
        // viewType is the id from getItemViewType. Inflation passes the parent for layout params
        // without attaching, since RecyclerView attaches rows itself.
        ViewType type = ViewType.fromViewType(viewType);
        if (type == ViewType.ADD_BUTTON_LAYOUT) {
            memberViewHolder = new MemberViewHolder(inflater.inflate(R.layout.item_team_challenge_no_member, parent, false), ViewType.ADD_BUTTON_LAYOUT);
        } else {
            memberViewHolder = new MemberViewHolder(inflater.inflate(R.layout.item_team_challenge_have_member, parent, false), ViewType.NORMAL_LIST_LAYOUT);
        }
        return memberViewHolder;
    }

    /**
     * The adapter must be notified afterwards for the row count to change on screen.
     */
    public void setLimited(Boolean limited) {
        this.limited = limited;
    }

    public void setEditing(Boolean editing) {
        this.editing = editing;
    }

    public void setFragment(TeamChallengeChallengingFragment _fragment) {
        this.fragment = _fragment;
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (limited || editing) {
            size = members.size();
        } else {
            // Example: one active member gives 8 rows, with position 0 the member and positions 1
            // to 7 add buttons; if that member has role 0 the count is 9.
            boolean challengingSoloForm = (members.size() == 1);
            if (challengingSoloForm) {
                // eight slots plus one for each member who has left
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).getRole() == 0) {
                        size++;
                    }
                }
                size += 8;
            } else {
                // Teams of two or more, and empty lists, show only member rows.
                size = members.size();
            }
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past members.size() get the add-button layout, and these exist only in
        // the single-member case counted above.
        return position > members.size() - 1
                ? ViewType.ADD_BUTTON_LAYOUT.getViewType()
                : ViewType.NORMAL_LIST_LAYOUT.getViewType();
    }

}
