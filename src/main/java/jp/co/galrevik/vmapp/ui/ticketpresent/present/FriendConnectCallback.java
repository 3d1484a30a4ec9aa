/*
 * Handles the reply to the request that connects the sender with the chosen friend for a ticket
 * present. On success it records analytics and requests the present messages, handing the reply to
 * a TicketListCallback tied to the same ticket activity. On failure it stops the progress display
 * and then either closes the activity with result code 1, shows a sender-cancel error dialog that
 * finishes the activity when dismissed, or defers to the inherited error handling.
 */
package jp.co.galrevik.vmapp.ui.ticketpresent.present;

import android.app.Activity;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;

import unnamed.AnalyticsEvent;
import unnamed.ApiResponse;
import unnamed.AsyncRequestTask;
import unnamed.BaseDialogFragment3;
import unnamed.FriendSearchCallback;
import unnamed.FriendSearchRequest;
import unnamed.Logger;
import unnamed.PresentErrorDialog;

public class FriendConnectCallback extends FriendSearchCallback {

    public final PresentTicketBaseActivity ticketActivity;

    public FriendConnectCallback(PresentTicketBaseActivity ticketActivity, Activity activity) {
        super(activity);
        this.ticketActivity = ticketActivity;
    }

    @Override
    public void onResponse(int requestCode, ApiResponse response) {
        Logger.info("友だちとの接続が完了しました。");
        //アナリティクス（友だち紐づけ）
        VmApp.getInstance().updateSecureData("present-ticket-connect-friend", "send_user", null);
        AnalyticsTracker.sendEvent(ticketActivity, AnalyticsEvent.TICKET_PRESENT_CONNECT_TO_SEND);

        //友だち接続が完了した後にメッセージ取得処理を行う。
        FriendSearchRequest request = new FriendSearchRequest();
        request.fetchMessages(new TicketListCallback(this, ticketActivity));
    }

    @Override
    public void onError(int statusCode, int result, AsyncRequestTask task) {
        Logger.warn("エラーが発生しました。 statusCode=" + statusCode + ", result=" + result + ", asyncRequestTask=" + task);
        ticketActivity.finishProgress();

        // Status 0 and result 999 both close the screen through finishWithResult, which sets
        // result code 1; result 2 is handled as a cancellation on the sending side.
        if (statusCode == 0) {
            ticketActivity.finishWithResult();
        } else if (result == 2) {
            //send側がキャンセルした時
            PresentErrorDialog dialog = PresentErrorDialog.newInstance(PresentErrorDialog.PresentErrorType.SenderCancel);
            dialog.setResultListener((fragment, resultCode) -> onDialogDismissed(fragment, resultCode));
            dialog.show(ticketActivity.getFragmentManager(), "VmPresentErrorFragment");
        } else if (result == 999) {
            ticketActivity.finishWithResult();
        } else {
            super.onError(statusCode, result, task);
        }
    }

    /**
     * The dialog's result code is not used; any dismissal finishes the ticket activity.
     */
    public final void onDialogDismissed(BaseDialogFragment3 fragment, int resultCode) {
        ticketActivity.finish();
    }
}
