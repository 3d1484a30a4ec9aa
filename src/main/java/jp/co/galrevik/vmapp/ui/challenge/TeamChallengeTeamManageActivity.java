/*
 * Team management screen for a team challenge. It takes the member list, team name and user role
 * from the launching intent and shows them through a TeamManageAdapter list. From there the user
 * can rename the team, hand over leadership, remove members or leave, and each action opens a
 * dialog whose result listener calls back here on confirmation. The four action requests call
 * showProgress and then a TeamApiClient method. A zero result updates the screen in place and
 * shows a hint banner; any other result is routed by reason code to a handler that refetches team
 * detail, shows a hint, or finishes with result code 100 and an extra naming the cause.
 * memberList, teamName and userRole are shared by all these paths, and setupViews is rerun
 * whenever they are replaced wholesale.
 */
package jp.co.galrevik.vmapp.ui.challenge;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.challenge.MemberInfo;
import jp.co.galrevik.vmapp.api.model.challenge.ChallengeCommonVO;
import jp.co.galrevik.vmapp.api.model.challenge.TeamChallengeInfoVO;
import jp.co.galrevik.vmapp.common.ChallengeHintLayout;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.walk.TeamChallengeActivityBase;

import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.AppUtils;
import unnamed.BaseDialogFragment3;
import unnamed.ChangeTeamLeaderDialog;
import unnamed.DeleteMemberDialog;
import unnamed.DpUtil;
import com.google.gson.Gson;
import unnamed.Logger3;
import unnamed.TeamApiClient;
import unnamed.TeamManageAdapter;
import unnamed.TeamNameDialog;
import unnamed.TitleContentDialog;
import unnamed.HttpAsyncTask;

public class TeamChallengeTeamManageActivity extends TeamChallengeActivityBase {

    /**
     * Members in display order. The adapter and dialogs address entries by list index, so removing
     * or rebuilding the list changes which member a given index means.
     */
    public List<MemberInfo> memberList;
    /**
     * Name sent by the rename request; it can run ahead of the name shown on screen until the
     * server confirms it.
     */
    public String teamName;
    // 1 = leader, 2 = member
    public int userRole;
    public RecyclerView recyclerView;
    /**
     * Assigned only when showHint runs, not in onCreate.
     */
    public FrameLayout frontArea;
    /**
     * Most recently shown hint; earlier hints are still reachable through their own close
     * callbacks.
     */
    public ChallengeHintLayout hintLayout;
    /**
     * Holds the exit description text from the layout, captured on the first setupViews call, so a
     * leader can be shown it again after the view text was replaced by the member string.
     */
    private CharSequence leaderExitDescription;

    /**
     * Rebuilds the screen from memberList, teamName and userRole, creating a new adapter each
     * time. It runs from onCreate and again after each successful fetchTeamInfo. Any role other
     * than 2, including the intent default 0, gets the leader texts and a visible edit button.
     */
    private void setupViews() {
        TextView teamNameText = findViewById(R.id.teamManagerTeamName);
        teamNameText.setText(teamName);

        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.strChallengeManageTitleName), VmHeaderLayout.RightButton.NONE);
        TextView headerTitle = findViewById(R.id.headerMenuTitleText);
        headerTitle.setTextColor(getColor(R.color.black));

        TextView exitDescription = findViewById(R.id.teamManagerExitDescription);
        if (leaderExitDescription == null) leaderExitDescription = exitDescription.getText();
        if(userRole == 2){
            exitDescription.setText(getString(R.string.strChallengeTeamManageExitButtonMemberDescription));
        } else {
            exitDescription.setText(leaderExitDescription);
        }

        recyclerView = findViewById(R.id.teamManagerListId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        TeamManageAdapter adapter = new TeamManageAdapter(this, memberList, teamName, getApplicationContext());
        adapter.setMode(userRole);
        adapter.setActivity(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);

        // updateExitButton reads userRole, so it must run after the role has been set.
        updateExitButton();

        // Members cannot rename the team
        ImageView nameEditButton = findViewById(R.id.teamManageNameEditId);
        // INVISIBLE rather than GONE keeps the button's space, so the name row does not shift for
        // members.
        nameEditButton.setVisibility(userRole == 2 ? View.INVISIBLE : View.VISIBLE);
        nameEditButton.setOnClickListener(view -> {
            onEditNameClick(view);
        });

        findViewById(R.id.teamManagerExitId).setOnClickListener(view -> {
            onExitClick(view);
        });
    }

    /**
     * Adds a new hint banner over the screen on each call, inset 20dp at the sides and 53dp from
     * the top. The one-element array lets the close callback refer to the very layout being
     * constructed. Closing a banner therefore removes that banner even after hintLayout has moved
     * on to a newer one.
     */
    public void showHint(String content, boolean hasIcon) {
        final ChallengeHintLayout[] shown = new ChallengeHintLayout[1];
        hintLayout = new ChallengeHintLayout(this, null, () -> {
            frontArea.removeView(shown[0]);
        });
        shown[0] = hintLayout;
        hintLayout.setHintContent(content);

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins((int)(DpUtil.dpToPx(20.0F)), (int)(DpUtil.dpToPx(53.0F)),(int)(DpUtil.dpToPx(20.0F)), 0);
        hintLayout.setLayoutParams(param);

        // Without an icon, the mark is hidden and the mark and spacer widths are both set to zero,
        // so neither takes horizontal space.
        if(!hasIcon){
            hintLayout.findViewById(R.id.hintMarkId).setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams markParam = hintLayout.findViewById(R.id.hintMarkId).getLayoutParams();
            ViewGroup.LayoutParams blankParam = hintLayout.findViewById(R.id.hintBlankId).getLayoutParams();
            blankParam.width = 0;
            markParam.width = 0;
        }

        // The close callback above reads frontArea only when it fires, which is after this
        // assignment.
        frontArea = findViewById(R.id.teamManagerFrontArea);
        frontArea.addView(hintLayout);
    }

    /**
     * frontArea is only assigned in showHint, so this must run after a hint has been shown. Each
     * hint's own close callback removes that hint's view.
     */
    public final void removeHintView() {
        frontArea.removeView(hintLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_challenge_team_manage);
        memberList = (List<MemberInfo>) getIntent().getSerializableExtra("list");
        teamName = getIntent().getStringExtra("teamName");
        userRole = getIntent().getIntExtra("role", 0);

        setupViews();
    }

    /**
     * Reloads team detail for the team id held by VmApp. On result 0 with challenge info present,
     * it replaces memberList, teamName and userRole and redraws. On result 0 with no challenge
     * info, nothing changes. Any other result goes to handleNoTeamInfo. Parse errors and
     * exceptions thrown by the handlers are caught and only logged.
     */
    public final void fetchTeamInfo() {
        String teamId = VmApp.getInstance().getChallengeTeamId();
        TeamApiClient apiClient = new TeamApiClient();
        apiClient.fetchTeamDetail(teamId, new ApiCallback(
                this, this
        ) {
            @Override
            public void onResponse(int statusCode, ApiResponse body) {
                finishProgress();
                try {
                    TeamChallengeInfoVO infoVO = new Gson().fromJson(body.getBody(), TeamChallengeInfoVO.class);
                    if (infoVO.getResult() == 0) {
                        if (null != infoVO.getChallengeInfo()) {
                            List<MemberInfo> memberList2 = infoVO.getMemberInfoList();
                            memberList = new ArrayList<>();
                            teamName = infoVO.getChallengeInfo().getTeamName();
                            userRole = infoVO.getUserRole();
                            // Skip members with role 0
                            for (int i = 0; i < memberList2.size(); i++) {
                                // Example: server roles [1, 0, 2] keep the first and third
                                // entries, which become indexes 0 and 1.
                                if (0 != memberList2.get(i).getRole()) {
                                    memberList.add(memberList2.get(i));
                                }
                            }
                            setupViews();
                        }
                    } else {
                        handleNoTeamInfo(infoVO);
                    }
                } catch (Exception exception) {
                    Logger3.log("getChallengeInfoRequest json parse Exception");
                }
            }

            @Override
            public void onError(int statusCode, HttpAsyncTask error) {
                super.onError(statusCode, error);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                super.onMaintenance(maintenanceType);
                finishProgress();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.userRole == 2) {
            VmApp.getInstance().attachDataStore(this, "チームチャレンジ - チーム管理(メンバー)");
        }else if(this.userRole == 1){
            VmApp.getInstance().attachDataStore(this, "チームチャレンジ - チーム管理(リーダー)");
        }
    }

    /**
     * Color codes 1 to 8 each select their own circle image. Any other code, for example 0 or 9,
     * gets the same image as code 5. index must be a valid memberList index.
     */
    public final int getMemberColorRes(int index) {
        if (memberList.get(index).getMemberColor() == 1) {
            return R.mipmap.challenge_team_member_circle_red;
        } else if (memberList.get(index).getMemberColor() == 2) {
            return R.mipmap.challenge_team_member_circle_blue;
        } else if (memberList.get(index).getMemberColor() == 3) {
            return R.mipmap.challenge_team_member_circle_yellow;
        } else if (memberList.get(index).getMemberColor() == 4) {
            return R.mipmap.challenge_team_member_circle_green;
        } else if (memberList.get(index).getMemberColor() == 5) {
            return R.mipmap.challenge_team_member_circle_purple;
        } else if (memberList.get(index).getMemberColor() == 6) {
            return R.mipmap.challenge_team_member_circle_lightyellow;
        } else if (memberList.get(index).getMemberColor() == 7) {
            return R.mipmap.challenge_team_member_circle_darkgreen;
        } else if (memberList.get(index).getMemberColor() == 8) {
            return R.mipmap.challenge_team_member_circle_lightblue;
        } else {
            return R.mipmap.challenge_team_member_circle_purple;
        }
    }

    /**
     * Reason codes 101 and 102 both end the screen with result code 100, differing only in the
     * extra key. Any other code leaves the screen as it is. A null reason or code throws here, and
     * the fetch callback's catch logs it.
     */
    public final void handleNoTeamInfo(TeamChallengeInfoVO infoVO){
        if (infoVO.getReason().getCode().equals("101")) {
            Intent intent = new Intent();
            intent.putExtra("HaveNoTeam101FromManagement","Success");
            setResult(100,intent);
            finishAndBack();
        } else if (infoVO.getReason().getCode().equals("102")) {
            Intent intent = new Intent();
            intent.putExtra("HaveNoTeam102FromManagement","Success");
            setResult(100,intent);
            finishAndBack();
        }
    }

    /**
     * Failure routing for changeTeamLeader. Code 101 finishes with HaveNoTeamFromManagement; 102
     * refetches; 103 shows the member-not-found hint without an icon and then refetches. Other
     * codes do nothing.
     */
    public final void handleExitResult(ChallengeCommonVO infoVO){
        if (infoVO.getReason().getCode().equals("101")) {
            Intent intent = new Intent();
            intent.putExtra("HaveNoTeamFromManagement","Success");
            setResult(100,intent);
            finishAndBack();
        }else if(infoVO.getReason().getCode().equals("102")){
            fetchTeamInfo();
        } else if (infoVO.getReason().getCode().equals("103")) {
            showHint(getString(R.string.strChallengeHintNotFindMember),false);
            fetchTeamInfo();
        }
    }

    /**
     * Failure routing for exitTeam: 101 finishes the screen, 102 refetches, and other codes are
     * ignored.
     */
    public final void handleChangeLeaderResult(ChallengeCommonVO infoVO){
        if (infoVO.getReason().getCode().equals("101")) {
            Intent intent = new Intent();
            intent.putExtra("HaveNoTeamFromManagement","Success");
            setResult(100,intent);
            finishAndBack();
        }else if(infoVO.getReason().getCode().equals("102")){
            fetchTeamInfo();
        }
    }

    /**
     * Failure routing for removeMember. Code 101 only shows the not-found hint without reloading,
     * so the row stays in memberList; 102 refetches.
     */
    public final void handleRemoveMemberResult(ChallengeCommonVO infoVO){
        if (infoVO.getReason().getCode().equals("101")) {
            showHint(getString(R.string.strChallengeHintNotFindMember),false);
        }else if(infoVO.getReason().getCode().equals("102")){
            fetchTeamInfo();
        }
    }

    /**
     * Failure routing for updateTeamName. Both handled codes end the screen with result 100: 101
     * with HaveNoTeamFromManagement and 102 with MemberRoleFromManagement. The caller has already
     * restored teamName.
     */
    public final void handleUpdateNameResult(ChallengeCommonVO infoVO){
        if (infoVO.getReason().getCode().equals("101")) {
            Intent intent = new Intent();
            intent.putExtra("HaveNoTeamFromManagement","Success");
            setResult(100,intent);
            finishAndBack();
        }else if(infoVO.getReason().getCode().equals("102")){
            Intent intent = new Intent();
            intent.putExtra("MemberRoleFromManagement","Success");
            setResult(100,intent);
            finishAndBack();
        }
    }

    /**
     * Any button value other than 2 counts as confirmation.
     */
    public final void onTeamNameEntered(BaseDialogFragment3 dialog, int which) {
        // 2 is the cancel button
        if (which == 2) {
            return;
        }
        EditText editText = dialog.getView().findViewById(R.id.createTeamNameId);
        // teamName is overwritten before the server answers. If the update fails, the field is
        // reset to the shown name. No empty or length check happens here.
        teamName = editText.getText().toString();
        updateTeamName();
    }

    /**
     * Opens the rename dialog prefilled with the current teamName. The listener is attached after
     * show and forwards the pressed button to onTeamNameEntered.
     */
    public final void onEditNameClick(View view) {
        TeamNameDialog dialog = TeamNameDialog.newInstance();
        dialog.setTeamName(teamName);
        dialog.setTexts(
                getString(R.string.strChallengeDialogChangeTeamTitle),
                getString(R.string.strChallengeDialogChangeTeamLimitDes),
                getString(R.string.strChallengeDialogChangeTeamButtonTitle)
        );
        dialog.show(getFragmentManager(), "VmChallengeTeamNameDialogFragment");
        dialog.setResultListener((fragment, which) -> {
            onTeamNameEntered(fragment, which);
        });
    }

    /**
     * The dialog is created with the current role. Only members get the member-specific title and
     * content set here; for other roles no title or content is set in this method.
     */
    public final void onExitClick(View view) {
        TitleContentDialog dialog = TitleContentDialog.newInstance(userRole);
        if(userRole == 2){
            dialog.setTitleContent(getString(R.string.strChallengeDialogMemberExitTeamTitle), getString(R.string.strChallengeDialogMemberExitTeamContent));
        }
        dialog.show(getFragmentManager(), "VmChallengeTitleContentDialogFragment");

        dialog.setResultListener((fragment, which) -> {
            onExitConfirmed(fragment, which);
        });
    }

    /**
     * Any value other than 2 goes on to exitTeam, after the dialog view is made unfocusable.
     */
    public final void onExitConfirmed(BaseDialogFragment3 fragment, int which) {
        if (which == 2) {
            return;
        }
        (fragment.getView()).setFocusable(false);
        exitTeam();
    }

    /**
     * position and itemIndex are both memberList indexes, and the dialog shows the member at
     * itemIndex. itemIndex is passed first, so it arrives as changeTeamLeader's position argument,
     * which is the entry that gets role 1 on success; the caller's position gets role 2. Example:
     * with position 0 and itemIndex 3, member 3 becomes leader and member 0 becomes a member.
     */
    public void showChangeLeaderDialog(int position, int itemIndex) {
        ChangeTeamLeaderDialog dialog = ChangeTeamLeaderDialog.newInstance();
        dialog.setAvatarMarkResId(getMemberColorRes(itemIndex));
        dialog.setMemberName(memberList.get(itemIndex).getNickName());
        dialog.setAvatarUrl(memberList.get(itemIndex).getIconImageUrl());
        dialog.show(getFragmentManager(), "VmChallengeChangeTeamLeaderDialogFragment");

        dialog.setResultListener((fragment, which) -> {
            onChangeLeaderConfirmed(itemIndex, position, fragment, which);
        });
    }

    /**
     * Both values are list indexes and are passed on in the same order.
     */
    public final void onChangeLeaderConfirmed(int position, int memberId, BaseDialogFragment3 fragment, int which) {
        if (which == 2) {
            return;
        }
        changeTeamLeader(position, memberId);
    }

    /**
     * Shows the delete confirmation for the member at list index itemIndex and passes that index
     * on.
     */
    public void showDeleteMemberDialog(int itemIndex) {
        DeleteMemberDialog dialog = DeleteMemberDialog.newInstance();
        dialog.setIconRes(getMemberColorRes(itemIndex));
        dialog.setNickName(memberList.get(itemIndex).getNickName());
        dialog.setIconUrl(memberList.get(itemIndex).getIconImageUrl());
        dialog.show(getFragmentManager(), "VmChallengeDeleteTeamMemberDialogFragment");

        dialog.setResultListener((fragment, which) -> {
            onDeleteMemberConfirmed(itemIndex, fragment, which);
        });
    }

    /**
     * memberId here is a list index; removeMember looks up the encrypted server id from it.
     */
    public final void onDeleteMemberConfirmed(int memberId, BaseDialogFragment3 fragment, int which) {
        if (which == 2) {
            return;
        }
        removeMember(memberId);
    }

    /**
     * Sends the encrypted id of the entry at position. On result 0 it swaps roles locally without
     * refetching: position gets 1, memberId gets 2, and the current user becomes a member. Other
     * results go to handleExitResult.
     */
    public final void changeTeamLeader(int position/* leader */, int memberId /* member */) {
        showProgress();
        String encryptedId = memberList.get(position).getEncryptedMemberId();
        new TeamApiClient().addMemberByEncryptedId(encryptedId, new ApiCallback(
                this, this
        ) {
            @Override
            public void onResponse(int statusCode, ApiResponse body) {
                finishProgress();
                try {
                    ChallengeCommonVO infoVO = new Gson().fromJson(body.getBody(), ChallengeCommonVO.class);
                    if (infoVO.getResult() == 0) {
                        memberList.get(position).setRole(1);
                        memberList.get(memberId).setRole(2);
                        // Every row is redrawn because two rows change. The selection is then
                        // reset to -1, and the adapter is switched to mode 2 to match the new
                        // role.
                        recyclerView.getAdapter().notifyDataSetChanged();
                        ((TeamManageAdapter) recyclerView.getAdapter()).setSelectedPosition(-1);
                        ((TeamManageAdapter) recyclerView.getAdapter()).setMode(2);
                        showHint(getString(R.string.strChallengeHintChangeLeader), true);
                        // The current user is now a member
                        userRole = 2;
                        TextView exitDescription = findViewById(R.id.teamManagerExitDescription);
                        exitDescription.setText(getString(R.string.strChallengeTeamManageExitButtonMemberDescription));
                        // This call must follow the userRole assignment, because it reads the role
                        // to choose the member button text.
                        updateExitButton();
                        ((ImageView) findViewById(R.id.teamManageNameEditId)).setVisibility(View.INVISIBLE);
                        // The role changed while the screen is resumed, so the member label is
                        // attached here; onResume would not do it until the next resume.
                        VmApp.getInstance().attachDataStore(TeamChallengeTeamManageActivity.this, "チームチャレンジ - チーム管理(メンバー)");
                    } else {
                        handleExitResult(infoVO);
                    }
                } catch (Exception exception) {
                    Logger3.log("requestChangeTeamLeader json parse Exception");
                }
            }

            @Override
            public void onError(int statusCode, HttpAsyncTask error) {
                // Only a timeout (408) or a server error (500) dismisses the progress indicator
                // here; every status is then passed to the base handler.
                if((statusCode == 408) || (statusCode == 500)){
                    finishProgress();
                }
                super.onError(statusCode, error);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                // The base handler runs before the progress indicator is dismissed.
                super.onMaintenance(maintenanceType);
                finishProgress();
            }
        });

    }

    /**
     * Sends the current userRole. On result 0 the screen finishes with result 100, ExitTeamSuccess
     * and the role read at that moment. Otherwise handleChangeLeaderResult decides what happens.
     */
    public final void exitTeam() {
        showProgress();
        new TeamApiClient().setMemberRole(userRole, new ApiCallback(
                this, this
        ) {
            @Override
            public void onResponse(int statusCode, ApiResponse body) {
                finishProgress();
                try {
                    ChallengeCommonVO infoVO = new Gson().fromJson(body.getBody(), ChallengeCommonVO.class);
                    if (infoVO.getResult() == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("ExitTeamSuccess", "Success");
                        intent.putExtra("role", getUserRole(TeamChallengeTeamManageActivity.this));
                        setResult(100, intent);
                        finishAndBack();
                    } else {
                        handleChangeLeaderResult(infoVO);
                    }
                } catch (Exception exception) {
                    Logger3.log("requestExitTeam json parse Exception");
                }
            }

            @Override
            public void onError(int statusCode, HttpAsyncTask error) {
                if((statusCode == 408) || (statusCode == 500)){
                    finishProgress();
                }
                super.onError(statusCode, error);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                super.onMaintenance(maintenanceType);
                finishProgress();
            }
        });
    }

    /**
     * memberId is the list index captured when the request starts and used again when the response
     * arrives. If the list is rebuilt or reordered in between, a different row is removed.
     */
    public final void removeMember(int memberId) {
        showProgress();
        new TeamApiClient().removeMember(memberList.get(memberId).getEncryptedMemberId(), new ApiCallback(
                this, this
        ) {
            @Override
            public void onResponse(int statusCode, ApiResponse body) {
                finishProgress();
                try {
                    ChallengeCommonVO infoVO = new Gson().fromJson(body.getBody(), ChallengeCommonVO.class);
                    if (infoVO.getResult() == 0) {
                        // Removing by index shifts later members down by one, and
                        // notifyItemRemoved uses the same index. Example: removing index 2 from
                        // five members leaves indexes 0 to 3.
                        memberList.remove(memberId);
                        recyclerView.getAdapter().notifyItemRemoved(memberId);
                        showHint(getString(R.string.strChallengeHintDeleteMember), true);
                    } else {
                        handleRemoveMemberResult(infoVO);
                    }
                } catch (Exception exception) {
                    Logger3.log("requestRemoveTeamMember json parse Exception");
                }
            }

            @Override
            public void onError(int statusCode, HttpAsyncTask error) {
                if((statusCode == 408) || (statusCode == 500)){
                    finishProgress();
                }
                super.onError(statusCode, error);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                super.onMaintenance(maintenanceType);
                finishProgress();
            }
        });

    }

    /**
     * Sends teamName, which onTeamNameEntered has already set to the entered text. The team name
     * TextView is rewritten only on result 0, so until then it holds the last confirmed name. The
     * failure and error paths copy that name back into teamName.
     */
    public final void updateTeamName() {
        showProgress();
        new TeamApiClient().updateTeamName(teamName, new ApiCallback(
                this, this
        ) {
            @Override
            public void onResponse(int statusCode, ApiResponse body) {
                finishProgress();
                try {
                    ChallengeCommonVO infoVO = new Gson().fromJson(body.getBody(), ChallengeCommonVO.class);
                    if (infoVO.getResult() == 0) {
                        TextView teamNameText = findViewById(R.id.teamManagerTeamName);
                        teamNameText.setText(getTeamName(TeamChallengeTeamManageActivity.this));
                        showHint(getString(R.string.strChallengeHintChangeTeamName), true);
                    } else {
                        teamName = ((TextView) findViewById(R.id.teamManagerTeamName)).getText().toString();
                        handleUpdateNameResult(infoVO);
                    }
                } catch (Exception exception) {
                    Logger3.log("requestUpdateChallengeTeam json parse Exception");
                }
            }

            @Override
            public void onError(int statusCode, HttpAsyncTask error) {
                // The name is restored for every error status, before the progress handling.
                teamName = ((TextView) findViewById(R.id.teamManagerTeamName)).getText().toString();
                if((statusCode == 408) || (statusCode == 500)){
                    finishProgress();
                }
                super.onError(statusCode, error);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                super.onMaintenance(maintenanceType);
                finishProgress();
            }
        });

    }

    /**
     * Picks the member text for role 2 and the leader text for any other role, then underlines the
     * full text with a click span.
     */
    public final void updateExitButton() {
        String text = getString(R.string.strChallengeManageExitTeamButtonTitle);
        if (userRole == 2) {
            text = getString(R.string.strChallengeManageExitTeamMemberButtonTitle);
        }
        TextView exitButton = findViewById(R.id.teamManagerExitId);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        AppUtils.setUnderlinedClickSpan(builder, view -> onSpanClick(view), 0, text.length());
        exitButton.setText(builder);
    }

    // The span itself does nothing; clicks are handled by the view's listener
    public static void onSpanClick(View view) {
    }

    /**
     * Static accessors give code outside the instance, such as the response callbacks in this
     * class, read and write access to the role and name fields.
     */
    public static int getUserRole(TeamChallengeTeamManageActivity activity) {
        return activity.userRole;
    }

    public static String getTeamName(TeamChallengeTeamManageActivity activity) {
        return activity.teamName;
    }

    public static void setUserRole(TeamChallengeTeamManageActivity activity, int role) {
        activity.userRole = role;
    }

    public static void setTeamName(TeamChallengeTeamManageActivity activity, String name) {
        activity.teamName = name;
    }

    /**
     * Static wrappers that forward to the matching instance handlers unchanged.
     */
    public static void handleTeamInfoFailure(TeamChallengeTeamManageActivity activity, TeamChallengeInfoVO vo) {
        activity.handleNoTeamInfo(vo);
    }

    public static void handleExitFailure(TeamChallengeTeamManageActivity activity, ChallengeCommonVO vo) {
        activity.handleExitResult(vo);
    }

    public static void handleChangeLeaderFailure(TeamChallengeTeamManageActivity activity, ChallengeCommonVO vo) {
        activity.handleChangeLeaderResult(vo);
    }

    public static void handleRemoveMemberFailure(TeamChallengeTeamManageActivity activity, ChallengeCommonVO vo) {
        activity.handleRemoveMemberResult(vo);
    }

    public static void handleUpdateNameFailure(TeamChallengeTeamManageActivity activity, ChallengeCommonVO vo) {
        activity.handleUpdateNameResult(vo);
    }

    /**
     * Redraws the whole screen from outside the instance.
     */
    public static void refreshTeamViews(TeamChallengeTeamManageActivity activity) {
        activity.setupViews();
    }

    /**
     * Redraws only the exit button, using the current userRole.
     */
    public static void refreshExitButton(TeamChallengeTeamManageActivity activity) {
        activity.updateExitButton();
    }
}
