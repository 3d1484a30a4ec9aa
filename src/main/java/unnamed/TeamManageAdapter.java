/*
 * Lists a team's members in a RecyclerView, followed by invite rows, and picks each row's layout
 * by comparing its position with the member count. Member rows show the name, a colour-and-role
 * mark, an avatar and an expand arrow. Tapping a role-2 member toggles selectedPosition, which
 * expands that row's action area; its leader-change and remove actions call the activity. Mode 2
 * makes the list read-only and limits the row count to the members. setActivity must be called
 * before any tap, since the invite, leader and remove handlers all go through activity.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;

import java.util.List;

import jp.co.galrevik.vmapp.api.model.challenge.MemberInfo;
import jp.co.galrevik.vmapp.ui.challenge.TeamChallengeTeamManageActivity;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * メンバー編集画面 チームメンバーAdapter
 */
public class TeamManageAdapter extends RecyclerView.Adapter<TeamManageAdapter.MemberViewHolder> {

	/**
	 * Each id is the view-type value returned by getItemViewType and turned back into a layout by
	 * onCreateViewHolder.
	 */
	public enum LayoutType {

		ADD_BUTTON_LAYOUT(1),
		NORMAL_LIST_LAYOUT(2);

		public final int id;

		LayoutType(int id) {
			this.id = id;
		}

		/**
		 * Unknown ids fall back to NORMAL_LIST_LAYOUT; for example, fromId(0) returns it.
		 */
		public static LayoutType fromId(int id) {
			for (LayoutType value : values()) {
				if (value.getLayoutId() == id) {
					return value;
				}
			}
			return LayoutType.NORMAL_LIST_LAYOUT;
		}

		public int getLayoutId() {
			return id;
		}
	}

	/**
	 * Held as passed, not copied, so later changes by the caller show once the adapter is
	 * notified.
	 */
	public final List<MemberInfo> members;
	public final String teamId;
	public final LayoutInflater inflater;
	public final Context appContext;
	public final Context viewContext;
	/**
	 * Null until setActivity is called.
	 */
	public TeamChallengeTeamManageActivity activity;
	/**
	 * -1 means no row is expanded.
	 */
	public int selectedPosition = -1;
	public int mode;

	public TeamManageAdapter(Context viewContext, List<MemberInfo> members, String teamId, Context appContext) {
		this.members = members;
		this.teamId = teamId;
		this.inflater = LayoutInflater.from(viewContext);
		this.appContext = appContext;
		this.viewContext = viewContext;
	}

	/**
	 * Neither this setter nor setSelectedPosition notifies the RecyclerView, so the caller must
	 * refresh rows for the change to show.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void setActivity(TeamChallengeTeamManageActivity activity) {
		this.activity = activity;

	}

	public class MemberViewHolder extends RecyclerView.ViewHolder {

		public LayoutType layoutType;

		/**
		 * Invite rows set only lineView; these view fields stay null for them.
		 */
		public TextView nameView;
		public ImageView avatarView;
		public ImageView avatarMarkView;
		public ImageView extendIdView;
		public RelativeLayout belowArea;
		public final View lineView;
		public RelativeLayout aboveArea;

		/**
		 * チームメンバー表示のRecyclerViewのViewHolder
		 * @param view 表示するView
		 */
		public MemberViewHolder(View view, LayoutType layoutType) {
			super(view);
			this.layoutType = layoutType;

			if (layoutType == LayoutType.NORMAL_LIST_LAYOUT) {

				nameView = view.findViewById(R.id.teamManageNameId);
				avatarView = view.findViewById(R.id.teamManageAvatarId);
				avatarMarkView = view.findViewById(R.id.teamManageAvatarMarkId);
				extendIdView = view.findViewById(R.id.teamManageNameIdExtendId);

				belowArea = view.findViewById(R.id.teamChallengeManageBelowArea);
				aboveArea = view.findViewById(R.id.teamChallengeManageAboveArea);

				TextView changeLeader = view.findViewById(R.id.teamManageChangeLeader);
				TextView removeMember = view.findViewById(R.id.teamManageRemoveMember);

				// lineView is final, so both branches assign it.
				lineView = view.findViewById(R.id.lineId);

				// Both action labels get a clickable underline whose own handler does nothing; the
				// real actions come from listeners set in onBindViewHolder.
				linkifyText(changeLeader);
				linkifyText(removeMember);

			} else {
				// 招待ボタン押下時のリスナーの設定
				view.findViewById(R.id.teamChallengeNoMemberId).setOnClickListener(this::onInviteClick);
				lineView = view.findViewById(R.id.lineId);
			}
		}

		/**
		 * Requests an invite code for this team through the activity; the callback keeps this
		 * holder so that the dialog result can reach the activity again through getAdapter.
		 */
		private void onInviteClick(View v) {

			// 招待コード取得APIをコール
			activity.requestInviteCode(teamId, new MemberActionCallback(this));
		}

		// Returns the enclosing adapter
		TeamManageAdapter getAdapter() {
			return TeamManageAdapter.this;
		}

		/**
		 * Called only for member rows, as invite rows have no belowArea or extendIdView. The row
		 * at selectedPosition shows its action area with an up arrow, and every other row hides it
		 * with a down arrow.
		 */
		public void updateArrow(int position) {
			if(position == selectedPosition) {
				belowArea.setVisibility(View.VISIBLE);
				extendIdView.setImageResource(R.mipmap.challenge_common_arrow_up);
			}
			else {
				belowArea.setVisibility(View.GONE);
				extendIdView.setImageResource(R.mipmap.challenge_common_arrow_down);

			}

		}

		// リンクをクリック可能にするための処理
		private void linkifyText(TextView view) {
			// The cast requires the layout text to be a plain String; styled text would throw
			// ClassCastException.
			String text = (String) view.getText();
			SpannableStringBuilder spanStr = new SpannableStringBuilder();
			spanStr.append(text);
			// The span covers the whole text, from 0 to its length.
			AppUtils.setUnderlinedClickSpan(spanStr, (v) -> noOp(v), 0, text.length());
			view.setText(spanStr);
			view.setMovementMethod(LinkMovementMethod.getInstance());
		}

	}

	private static void noOp(View v) {
		// nop
	}

	/**
	 * 選択されているメンバーが変更された場合
	 * @param newPosition 新しい選択位置
	 */
	private void toggleSelection(int newPosition, View v) {
		// モード2の場合は、タップを受け付けない
		if (mode == 2) {
			return;
		}

		// 現在選択している位置を取得
		int currentlySelectedPosition = this.selectedPosition;
		// Tapping the expanded row collapses it and refreshes only that row; tapping another row
		// moves the selection and refreshes both. Example: with selection 3, tapping 5 gives 5 and
		// refreshes rows 3 and 5; tapping 5 again gives -1 and refreshes row 5.
		if (currentlySelectedPosition == newPosition) {
			// 同じ位置が選択された場合は、選択位置をクリア
			this.selectedPosition = -1;
			notifyItemChanged(newPosition);
		}
		else {
			// 新しい位置が選択された場合は、新しい位置を選択位置とする
			this.selectedPosition = newPosition;
			// 前回選択していた位置とRecyclerViewの表示更新を実施
			notifyItemChanged(currentlySelectedPosition);
			notifyItemChanged(this.selectedPosition);
		}

	}

	@Override
	public int getItemCount() {
		// In mode 2 the count is the member count. Otherwise it is the number of role-0 members
		// plus 8, so members with roles 1, 2 and 0 give 1 + 8 = 9 rows, with positions 3 to 8 as
		// invite rows.
		if(mode == 2) {
			return members.size();
		}
		else {
			int count = 0;
			for(int i = 0;i < members.size();i++) {
				if(members.get(i).getRole() == 0) {
					count++;
				}
			}
			return    (count + 8);
		}

	}

	@Override
	public int getItemViewType(int position) {
		// Positions at or past members.size() are invite rows; with 3 members, position 3 onward
		// uses the add-button layout.
		if(position > (members.size() - 1)) {
			return LayoutType.ADD_BUTTON_LAYOUT.getLayoutId();
		}
		else {
			return LayoutType.NORMAL_LIST_LAYOUT.getLayoutId();
		}
	}

	/**
	 * リーダー交代タップ時
	 * @param v View
	 */
	private void onChangeLeaderClick(int position, View v) {
		if (mode == 2) {
			return;
		}

		// Stays 0 if no member has role 1.
		int leaderPosition = 0;
		for(int i = 0;i < members.size();i++) {
			if(members.get(i).getRole() == 1) {
				leaderPosition = i;
				break;
			}
		}


		// The activity gets both the current leader's index and the tapped row's index.
		activity.showChangeLeaderDialog(leaderPosition, position);
	}

	/**
	 * メンバー削除タップ時
	 * @param v View
	 */
	private void onRemoveMemberClick(int position, View v) {
		// Passes the tapped row's index; there is no mode 2 check here, but in mode 2
		// onBindViewHolder sets no listener that could reach this.
		activity.showDeleteMemberDialog(position);

	}

	@Override
	public void onBindViewHolder(@NonNull TeamManageAdapter.MemberViewHolder holder, int position) {
		// Invite rows only set the divider. The last row's divider is hidden.
		if(members != null && members.size() <= (position)) {
			if(position == getItemCount() - 1) {
				// INVISIBLE rather than GONE keeps the row height unchanged.
				holder.lineView.setVisibility(View.INVISIBLE);
			}
			else {
				holder.lineView.setVisibility(View.VISIBLE);
			}
		}
		else {
		if(members != null && members.size() > 0) {
			// Recycled holders keep their old state, so the arrow, divider and mark are set on
			// every bind.
			holder.updateArrow(position);
			if(position == getItemCount() - 1) {
				holder.lineView.setVisibility(View.INVISIBLE);
			}
			else {
				holder.lineView.setVisibility(View.VISIBLE);
			}
			final MemberInfo member = members.get(position);
			holder.nameView.setText(member.getNickName());
			// Colours 1 to 8 each pick a leader mark for role 1 and a member mark otherwise; any
			// other colour gets the purple member mark, even for a leader.
			if(members.get(position).getMemberColor() == 1) {//赤
				if (members.get(position).getRole() == 1) {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_leader_circle_red);
				} else {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_member_circle_red);
				}
			}else if(members.get(position).getMemberColor() == 2){//青
				if (members.get(position).getRole() == 1) {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_leader_circle_blue);
				} else {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_member_circle_blue);
				}
			}else if(members.get(position).getMemberColor() == 3){//黄色
				if (members.get(position).getRole() == 1) {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_leader_circle_yellow);
				} else {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_member_circle_yellow);
				}
			}else if(members.get(position).getMemberColor() == 4){//緑
				if (members.get(position).getRole() == 1) {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_leader_circle_green);
				} else {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_member_circle_green);
				}
			}else if(members.get(position).getMemberColor() == 5){//紫
				if (members.get(position).getRole() == 1) {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_leader_circle_purple);
				} else {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_member_circle_purple);
				}
			}else if(members.get(position).getMemberColor() == 6){//薄黄色
				if (members.get(position).getRole() == 1) {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_leader_circle_lightyellow);
				} else {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_member_circle_lightyellow);
				}
			}else if(members.get(position).getMemberColor() == 7){//深緑
				if (members.get(position).getRole() == 1) {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_leader_circle_darkgreen);
				} else {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_member_circle_darkgreen);
				}
			}else if(members.get(position).getMemberColor() == 8){//水色
				if (members.get(position).getRole() == 1) {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_leader_circle_lightblue);
				} else {
					holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_member_circle_lightblue);
				}

			} else {//NG
				holder.avatarMarkView.setImageResource(R.mipmap.challenge_team_member_circle_purple);
			}

			// The loader may cache on disk and in memory, and it shows the silhouette while
			// loading.
			final RequestOptions options = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.skipMemoryCache(false)
				.placeholder(R.mipmap.coke_on_silhouette);
			// The silhouette is set first so a recycled row never keeps the previous member's
			// avatar, and it stays when the member has no icon URL.
			Bitmap bmp = BitmapFactory.decodeResource(viewContext.getResources(), R.mipmap.coke_on_silhouette);
			holder.avatarView.setImageBitmap(bmp);
			if(!TextUtils.isEmpty(member.getIconImageUrl())) {
				ImageLoader.loadImage(holder.avatarView, options, member.getIconImageUrl(), viewContext, this.appContext);
			}

			// Listeners are cleared first because a recycled holder could still carry handlers
			// bound to another position.
			holder.aboveArea.setOnClickListener(null);
			holder.itemView.findViewById(R.id.teamManageChangeLeader).setOnClickListener(null);
			holder.itemView.findViewById(R.id.teamManageRemoveMember).setOnClickListener(null);
			// リーダー、またはモード2の場合は展開矢印を表示しない
			if (members.get(position).getRole() == 1 || mode == 2) {
				// INVISIBLE keeps the arrow's space in the layout.
				holder.itemView.findViewById(R.id.teamManageNameIdExtendId).setVisibility(View.INVISIBLE);

			} else {
				holder.itemView.findViewById(R.id.teamManageNameIdExtendId).setVisibility(View.VISIBLE);
				// ロール2のメンバーはタップに応答する
				if (members.get(position).getRole() == 2) {
					// Only role 2 gets handlers; other non-leader roles show the arrow but ignore
					// taps. Each lambda captures the position at bind time.
					holder.itemView.findViewById(R.id.teamChallengeManageAboveArea)
						.setOnClickListener(v -> toggleSelection(position, v));
					TextView leaderChangeId = holder.itemView.findViewById(R.id.teamManageChangeLeader);
					leaderChangeId.setOnClickListener(v -> onChangeLeaderClick(position, v));

					TextView removeMemberId = holder.itemView.findViewById(R.id.teamManageRemoveMember);
					removeMemberId.setOnClickListener(v -> onRemoveMemberClick(position, v));
				}
			}

			// For a leader nicknamed A, this gives the icon description, then ",A,", then the
			// leader description; other members get the can-edit description instead.
			String contentDescription = viewContext.getString(R.string.memberIconDescription) + "," + member.getNickName();
			if (member.getRole() == 1) {
				contentDescription += "," +  viewContext.getString(R.string.leaderDescription);
			} else {
				contentDescription += "," +  viewContext.getString(R.string.canEditDescription);

			}
			holder.aboveArea.setContentDescription(contentDescription);
		}
		}
	}

	@NonNull
	@Override
	public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// viewType comes from getItemViewType, so it is always one of the LayoutType ids.
		LayoutType layoutType = LayoutType.fromId(viewType);
		if(layoutType == LayoutType.ADD_BUTTON_LAYOUT) {
			return new MemberViewHolder(inflater.inflate(R.layout.item_team_challenge_manage_no_member, parent, false), LayoutType.ADD_BUTTON_LAYOUT);
		}
		else {
			return new MemberViewHolder(inflater.inflate(R.layout.item_team_challenge_manage, parent, false), LayoutType.NORMAL_LIST_LAYOUT);
		}
	}
}
