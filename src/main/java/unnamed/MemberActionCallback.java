/*
 * Handles the outcome of a member row's invite dialog: result 1 passes the dialog's content to the
 * activity's share method through the holder's adapter, while other results and any received
 * invite code are ignored.
 */
package unnamed;

import jp.co.galrevik.vmapp.api.model.challenge.TeamChallengeInviteCodeVO;
import jp.co.galrevik.vmapp.ui.walk.TeamChallengeActivityBase;

public class MemberActionCallback implements TeamChallengeActivityBase.InviteCodeCallback {

	public final TeamManageAdapter.MemberViewHolder holder;

	public MemberActionCallback(TeamManageAdapter.MemberViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onInviteCodeReceived(TeamChallengeInviteCodeVO inviteCode) {
		// NO OP - this callback is not using the invite code
	}

	@Override
	public void onResult(BaseDialogFragment3 dialog, int result) {
		// ignore other actions
		if (result == 1) {
			// The cast requires the dialog to be a ChallengeQrDialog.
			holder.getAdapter().activity.shareInviteCodeToLine(((ChallengeQrDialog) dialog).getContent());
		}
	}

}
