/*
 * Shows up to three ranking sections of a TeamInfo as one flat RecyclerView list. getItemCount
 * adds the member counts of the first three RankInfo entries. getItemViewType and onBindViewHolder
 * each map an adapter position back to a section and an offset inside it, using the same running
 * sums. The view type picks one of two row layouts; onCreateViewHolder inflates that layout and
 * records every holder so setAccessibilityImportant can reach all of them. Binding fills the rank
 * texts, a title on each section's first row, an icon chosen by member color and role, a content
 * description and an avatar image.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.api.model.challenge.RankInfo;
import jp.co.galrevik.vmapp.api.model.challenge.RankMemberInfo;
import jp.co.galrevik.vmapp.api.model.challenge.TeamInfo;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class TeamRankAdapter extends RecyclerView.Adapter<TeamRankAdapter.TeamRankViewHolder> {

    public final LayoutInflater inflater;
    /**
     * Read afresh by every count, type and bind call, so replacing it takes effect on the next
     * call. Its ranking list must not be null once rows exist, since memberCount calls size on it.
     */
    public TeamInfo teamInfo;
    public final Context context;
    /**
     * Passed only to ImageLoader.loadImage, alongside context, when an avatar URL is present.
     */
    public final Context imageContext;
    /**
     * Each holder is added on creation and nothing here removes it, so the list holds every holder
     * this adapter has built.
     */
    public final List<TeamRankViewHolder> viewHolders = new ArrayList<>();

    public TeamRankAdapter(Context context,
            TeamInfo teamInfo,
            Context imageContext) {
        // context serves the inflater, the strings, the typeface asset and the default avatar
        // bitmap.
        inflater = LayoutInflater.from(context);
        this.teamInfo = teamInfo;
        this.imageContext = imageContext;
        this.context = context;
    }

    @NonNull
    @Override
    public TeamRankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final TeamRankViewHolder holder;
        // fromViewType maps unknown values to NORMAL_LAYOUT, so only the value 2 inflates the top
        // layout.
        if (TeamRankAdapter.LayoutType.fromViewType(viewType) == TeamRankAdapter.LayoutType.NORMAL_LAYOUT) {
            final View view = inflater.inflate(R.layout.item_team_challenge_rank, parent, false);
            holder = new TeamRankViewHolder(view, TeamRankAdapter.LayoutType.NORMAL_LAYOUT);
        } else {
            final View view = inflater.inflate(R.layout.item_team_challenge_rank_top, parent, false);
            holder = new TeamRankViewHolder(view, TeamRankAdapter.LayoutType.TOP_LAYOUT);
        }
        // Recorded so setAccessibilityImportant can reach every created holder, not just the ones
        // currently bound.
        viewHolders.add(holder);
        return holder;
    }

    /**
     * Has no body, so calling it changes nothing.
     */
    public void release() {
    }

    public void setAccessibilityImportant(final boolean important) {
        // Passing true hides each holder's above area from accessibility services, and false
        // exposes it. Top-layout holders never look that view up, so the null check skips them.
        for (TeamRankViewHolder holders : viewHolders) {
            if (holders != null && holders.aboveArea != null ) {
                if (important) {
                    holders.aboveArea.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    holders.aboveArea.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        final List<RankMemberInfo> memberList;
        // A missing second or third ranking entry, or a null member list, counts as an empty
        // section. With sizes 3, 2 and 4, position 4 is section 2 offset 1, and position 6 is
        // section 3 offset 1.
        final int length1 = memberCount(0);
        final int length2 = memberCount(1);
        final int length3 = memberCount(2);
        if (position < length1) {
            memberList = (teamInfo.getRankingList().get(0)).getMemberList();
        } else if (position < length1 + length2) {
            memberList = (teamInfo.getRankingList().get(1)).getMemberList();
            position -= length1;
        } else if (position < length1 + length2 + length3) {
            memberList = (teamInfo.getRankingList().get(2)).getMemberList();
            position -= length1 + length2;
        } else {
            memberList = null;
        }

        // A section whose list has one member, or whose first member has record 0, uses the normal
        // layout on every row. Otherwise only its offset 0 row gets the top layout. With sizes 3
        // and 2, position 3 is section 2 offset 0. It is a top row unless section 2 has one member
        // or its first member's record is 0.
        if (memberList.size() == 1 || memberList.get(0).getRecord() == 0) {
            return TeamRankAdapter.LayoutType.NORMAL_LAYOUT.getViewType();
        }

        if (position == 0) {
            return TeamRankAdapter.LayoutType.TOP_LAYOUT.getViewType();
        }
        return TeamRankAdapter.LayoutType.NORMAL_LAYOUT.getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull TeamRankViewHolder holder, int position) {
        final List<RankMemberInfo> memberList;
        // Stays 0 for a position past all sections, so the switch below then matches no case.
        int section = 0;
        final int length1 = memberCount(0);
        final int length2 = memberCount(1);
        final int length3 = memberCount(2);
        if (position < length1) {
            memberList = (teamInfo.getRankingList().get(0)).getMemberList();
            section = 1;
        } else if (position < length1 + length2) {
            memberList = (teamInfo.getRankingList().get(1)).getMemberList();
            position -= length1;
            section = 2;
        } else if (position < length1 + length2 + length3) {
            memberList = (teamInfo.getRankingList().get(2)).getMemberList();
            position -= length1 + length2;
            section = 3;
        } else {
            memberList = null;
        }

        // An empty or missing list binds nothing, and the holder keeps its previous content.
        if (memberList != null && memberList.size() > 0) {
            // position now holds the offset inside the chosen section, as in getItemViewType.
            final RankMemberInfo memberInfo = memberList.get(position);
            // Top-layout holders have no sequence view, so the order number is only written on
            // normal rows.
            if (holder.layoutType != LayoutType.TOP_LAYOUT) {
                holder.sequenceView.setText("" + memberInfo.getOrder());
            }
            // A null nickname shows a placeholder string, which the description below then reads
            // back from nameView.
            if (memberInfo.getNickName() == null) {
                holder.nameView.setText(R.string.strRankingNoName);
            } else {
                holder.nameView.setText(memberInfo.getNickName());
            }

            holder.numberView.setText("" + memberInfo.getRecord());

            // Built as the icon description, the shown name and the record, separated by commas.
            // The section's unit description is appended next without a separator, and the leader
            // text follows after a comma.
            String description = context.getString(R.string.memberIconDescription) + "," + holder.nameView.getText() + "," + memberInfo.getRecord();

            switch (section) {
                case 1: {
                    // Only the first row of a section sets and shows its title; later rows hide it
                    // after the switch.
                    if (position == 0) {
                        holder.titleView.setText(R.string.strRankingListFirstTitle);
                        holder.titleView.setVisibility(View.VISIBLE);
                        // The first section shows no divider line above its title, while sections
                        // 2 and 3 show one to separate them from the section before.
                        holder.lineView.setVisibility(View.GONE);
                    }
                    holder.unitView.setText(R.string.strRankingFirstPartUnit);

                    // The bottom spacer is shown only on a section's last row and is hidden
                    // explicitly elsewhere, because a recycled holder may still show it.
                    // Top-layout holders have none, hence the null checks. With length1 = 3, only
                    // offset 2 shows it.
                    if (position == length1 - 1) {
                        if (holder.bottomBlank != null) {
                            holder.bottomBlank.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (holder.bottomBlank != null) {
                            holder.bottomBlank.setVisibility(View.GONE);
                        }
                    }
                    description = description + context.getString(R.string.bottleNumberDescription);
                    break;
                }

                case 2: {
                    // Section 2's title and divider line appear only on its offset 0 row.
                    if (position == 0) {
                        holder.titleView.setText(R.string.strRankingListSecondTitle);
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.lineView.setVisibility(View.VISIBLE);
                    }
                    holder.unitView.setText(R.string.strRankingSecondPartUnit);

                    // Same last-row test against the second section's size; with length2 = 2,
                    // offset 1 shows the spacer.
                    if (position == length2 - 1) {
                        if (holder.bottomBlank != null) {
                            holder.bottomBlank.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (holder.bottomBlank != null) {
                            holder.bottomBlank.setVisibility(View.GONE);
                        }
                    }
                    description = description + context.getString(R.string.typeNumberDescription);
                    break;
                }

                case 3: {
                    if (position == 0) {
                        holder.titleView.setText(R.string.strRankingListThirdTitle);
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.lineView.setVisibility(View.VISIBLE);
                    }
                    holder.unitView.setText(R.string.strRankingThirdPartUnit);

                    // Same last-row test against the third section's size.
                    if (position == length3 - 1) {
                        if (holder.bottomBlank != null) {
                            holder.bottomBlank.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (holder.bottomBlank != null) {
                            holder.bottomBlank.setVisibility(View.GONE);
                        }
                    }
                    description = description + context.getString(R.string.vmNumberDescription);
                    break;
                }
            }

            // Needed because a holder recycled from a section's first row would otherwise keep
            // showing that title and line.
            if (position != 0) {
                holder.titleView.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
            }

            // Colors 1 to 8 each have their own icon set. Within a color, role 1 picks the leader
            // variant, and offset 0 in a top-layout holder picks the No.1 variant. So color 2 with
            // role 1 at offset 0 of a top row uses the blue leader No.1 icon.
            if (memberList.get(position).getMemberColor() == 1) {
                if (memberList.get(position).getRole() == 1) {
                    // リーダー
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_leader_no1_circle_red); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_leader_circle_red);
                    }
                } else {
                    // メンバー
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_no1_circle_red); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_member_circle_red);
                    }
                }
            } else if (memberList.get(position).getMemberColor() == 2) {
                if (memberList.get(position).getRole() == 1) {
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_leader_no1_circle_blue); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_leader_circle_blue);
                    }
                } else {
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_no1_circle_blue); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_member_circle_blue);
                    }
                }
            } else if (memberList.get(position).getMemberColor() == 3) {
                if (memberList.get(position).getRole() == 1) {
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_leader_no1_circle_yellow); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_leader_circle_yellow);
                    }
                } else {
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_no1_circle_yellow); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_member_circle_yellow);
                    }
                }
            } else if (memberList.get(position).getMemberColor() == 4) {
                if (memberList.get(position).getRole() == 1) {
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_leader_no1_circle_green); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_leader_circle_green);
                    }
                } else {
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_no1_circle_green); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_member_circle_green);
                    }
                }
            } else if (memberList.get(position).getMemberColor() == 5) {
                if (memberList.get(position).getRole() == 1) {
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_leader_no1_circle_purple); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_leader_circle_purple);
                    }
                } else {
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_no1_circle_purple); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_member_circle_purple);
                    }
                }
            } else if (memberList.get(position).getMemberColor() == 6) {
                if (memberList.get(position).getRole() == 1) {
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_leader_no1_circle_lightyellow); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_leader_circle_lightyellow);
                    }
                } else {
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_no1_circle_lightyellow); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_member_circle_lightyellow);
                    }
                }
            } else if (memberList.get(position).getMemberColor() == 7) {
                if (memberList.get(position).getRole() == 1) {
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_leader_no1_circle_darkgreen); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_leader_circle_darkgreen);
                    }
                } else {
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_no1_circle_darkgreen); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_member_circle_darkgreen);
                    }
                }
            } else if (memberList.get(position).getMemberColor() == 8) {
                if (memberList.get(position).getRole() == 1) {
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_leader_no1_circle_lightblue); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_leader_circle_lightblue);
                    }
                } else {
                    if (position == 0 && holder.layoutType == LayoutType.TOP_LAYOUT) {
                        setIconResource(holder, R.mipmap.challenge_team_no1_circle_lightblue); // NO.1アイコン
                    } else {
                        setIconResource(holder, R.mipmap.challenge_team_member_circle_lightblue);
                    }
                }
            } else {
                // Any other color, including 0, falls back to the purple member icon whatever the
                // role or layout.
                setIconResource(holder, R.mipmap.challenge_team_member_circle_purple);
            }

            // Role 1 adds the leader description, matching the role value that chose a leader icon
            // above.
            if (memberInfo.getRole() == 1) {
                description += "," + context.getString(R.string.leaderDescription);
            }
            // Only normal-layout holders look up aboveArea, so top rows get no description.
            if (holder.layoutType == LayoutType.NORMAL_LAYOUT) {
                holder.aboveArea.setContentDescription(description);
            }

            // Every bind sets the avatar again, so a recycled holder loads the current member's
            // image.
            final RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .placeholder(R.mipmap.coke_on_silhouette);

            // Decoded and shown on every bind, so a row with an empty or missing URL shows the
            // silhouette instead of a recycled member's image.
            final Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.coke_on_silhouette);
            holder.avatarView.setImageBitmap(defaultBitmap);
            // Only a non-empty URL is handed to ImageLoader.loadImage, together with the request
            // options built above.
            if (!TextUtils.isEmpty(memberInfo.getIconImageUrl())) {
                ImageLoader.loadImage(holder.avatarView, options, memberInfo.getIconImageUrl(), context, imageContext);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty ranking list. Otherwise it sums the first three member
        // lists, counting null or missing ones as 0, so sizes 3, 0 and 4 give 7.
        final List<RankInfo> rankingList = teamInfo.getRankingList();
        if (rankingList != null && rankingList.size() != 0) {
            final List<RankMemberInfo> memberList1 = (rankingList.get(0)).getMemberList();
            final List<RankMemberInfo> memberList2 = rankingList.size() > 1 ? (rankingList.get(1)).getMemberList() : null;
            final List<RankMemberInfo> memberList3 = rankingList.size() > 2 ? (rankingList.get(2)).getMemberList() : null;

            int cnt = 0;
            if (memberList1 != null && memberList1.size() != 0) {
                cnt = memberList1.size();
            }

            if (memberList2 != null && memberList2.size() != 0) {
                cnt += memberList2.size();
            }

            if (memberList3 != null && memberList3.size() != 0) {
                cnt += memberList3.size();
            }

            return cnt;
        } else {
            return 0;
        }
    }

    /**
     * Returns the size of the member list at index. It returns 0 when the ranking list is too
     * short or that entry's list is null. The ranking list itself must not be null, as size is
     * called on it directly.
     */
    private int memberCount(final int index) {
        final List<RankInfo> rankingList = teamInfo.getRankingList();
        final List<RankMemberInfo> memberList = rankingList.size() > index ? (rankingList.get(index)).getMemberList() : null;
        return memberList == null ? 0 : memberList.size();
    }

    /**
     * Sets avatarMarkView, not avatarView, which bind fills separately from the default bitmap and
     * URL.
     */
    public final void setIconResource(final TeamRankViewHolder holder,  final int resourceId) {
        holder.avatarMarkView.setImageResource(resourceId);
    }

    /**
     * Pairs each row layout with the int view type that getItemViewType returns and
     * onCreateViewHolder receives.
     */
    public enum LayoutType {
        NORMAL_LAYOUT(1),
        TOP_LAYOUT(2);

        public final int viewType;

        LayoutType(final int viewType) {
            this.viewType = viewType;
        }

        public int getViewType() {
            return viewType;
        }

        public static LayoutType fromViewType(final int viewType) {
            for (final LayoutType type : LayoutType.allTypes()) {
                if (type.getViewType() == viewType) {
                    return type;
                }
            }

            // Unknown values fall back to NORMAL_LAYOUT rather than failing.
            return NORMAL_LAYOUT;
        }

        public static LayoutType[] allTypes() {
            // A new array is built on each call, so a caller may change it without touching the
            // enum.
            return new LayoutType[]{
                    NORMAL_LAYOUT,
                    TOP_LAYOUT,
            };
        }
    }

    /**
     * An inner class, so it reads the adapter's context for its typeface; which of its views exist
     * depends on layoutType.
     */
    public class TeamRankViewHolder extends RecyclerView.ViewHolder {
        /** チャレンジ SPACE　上 */
        public final View lineView;

        /** チャレンジ タイトル */
        public final TextView titleView;

        /** チャレンジ 1 - 3位 */
        public View aboveArea;
        public TextView sequenceView;
        public final TextView nameView;
        public final TextView numberView;
        public final TextView unitView;
        public final ImageView avatarView;
        public final ImageView avatarMarkView;
        public View bottomBlank;

        /**
         * Fixed at creation, and compared during binding to decide which views may be touched.
         */
        public LayoutType layoutType;

        public TeamRankViewHolder(View itemView, final LayoutType layoutType) {
            super(itemView);
            this.layoutType = layoutType;

            // The font is loaded from assets for each new holder and applied to the number text
            // and, in normal rows, the sequence text.
            final Typeface lLisanswinalFont = Typeface.createFromAsset(context.getAssets(), "Oswald-Regular.ttf");

            // Top layouts leave aboveArea, sequenceView and bottomBlank null; binding and
            // setAccessibilityImportant either check for null or test the layout type before using
            // them.
            if (layoutType == LayoutType.TOP_LAYOUT) {
                nameView = itemView.findViewById(R.id.teamRankNumberAvatarTop1Name);
                avatarView = itemView.findViewById(R.id.teamRankTypeAvatarId);
                avatarMarkView = itemView.findViewById(R.id.teamRankTypeAvatarMarkId);

                numberView = itemView.findViewById(R.id.teamRankNumberAvatarTop1Number);
                numberView.setTypeface(lLisanswinalFont);
            } else {
                aboveArea = itemView.findViewById(R.id.teamChallengeManageAboveArea);
                nameView = itemView.findViewById(R.id.TeamRankNameId);
                avatarView = itemView.findViewById(R.id.TeamRankAvatarId);
                avatarMarkView = itemView.findViewById(R.id.TeamRankAvatarMarkId);

                numberView = itemView.findViewById(R.id.amountId);
                numberView.setTypeface(lLisanswinalFont);

                sequenceView = itemView.findViewById(R.id.sequenceId);
                sequenceView.setTypeface(lLisanswinalFont);
                bottomBlank = itemView.findViewById(R.id.bottomBlankId);
            }

            // These three views are looked up by the same ids in both layouts.
            titleView = itemView.findViewById(R.id.rankSectionTitleId);
            lineView = itemView.findViewById(R.id.lineId);
            unitView = itemView.findViewById(R.id.unitId);
        }
    }
}
