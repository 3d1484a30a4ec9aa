/*
 * Shows the confirmation step for sending a ticket as a present. onCreate reads the recipient and
 * the message list from the intent, binds them into PresentTicketConfirmView and registers this
 * activity as that view's listener. The view calls back when the ticket is swiped away to send,
 * when the message is changed and when cancel is tapped. A 60-second timeout started in onCreate
 * ends the screen with an error dialog unless sending starts, the user cancels or the activity
 * finishes first. sendTicket issues the present request, then opens the finish screen or shows a
 * dialog chosen by the result code.
 */
package jp.co.galrevik.vmapp.ui.ticketpresent.present;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zaltador.cokeon.R;

import java.util.Arrays;
import java.util.List;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.ui.common.OswaldTextView;

import unnamed.PresentMessage;
import unnamed.PresentRecipient;
import unnamed.AsyncRequestTask;
import unnamed.Logger2;
import unnamed.FriendSearchRequest;
import unnamed.FriendSearchCallback;
import unnamed.ActionCode;
import unnamed.ActivityTracker;
import unnamed.PresentErrorDialog;
import unnamed.ApiResponse;
import unnamed.BaseDialogFragment3;
import unnamed.PresentMessageDialogFragment;

public class PresentTicketConfirmActivity extends PresentTicketBaseActivity implements PresentTicketConfirmView.TicketPresentListener{
    /**
     * A fixed-size list built in onCreate from the intent extra; it is passed whole to the message
     * picker together with the current selection.
     */
    public List<PresentMessage> messages;
    /**
     * Starts as PresentMessage.createDefault() and is replaced by picker choices; its id is what
     * sendTicket sends and what onResponse records.
     */
    public PresentMessage selectedMessage;
    public PresentTicketConfirmView confirmView;

    /**
     * Runs timeoutRunnable on the thread that created the activity; the callback is removed in
     * onSendConfirmed, onCancelClick, finish and onDestroy so it does not fire after the screen
     * has moved on.
     */
    public final Handler timeoutHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_ticket_confirm);
        //この画面の処理中はcleanupPending = true
        cleanupPending = true;
        ActivityTracker.track(this);

        // 60000 ms gives the user 60 s to confirm; if none of the removals happens first,
        // onSendTimeout runs.
        timeoutHandler.postDelayed(timeoutRunnable, 60000);

        final Intent intent = getIntent();
        recipient = (PresentRecipient)intent.getSerializableExtra("PresentTicketBaseActivity.recipient");
        Object[] messageList = (Object[])intent.getSerializableExtra("PresentTicketBaseActivity.messageList");
        // The extra arrives as an Object[], so its elements are copied into a PresentMessage[]
        // before wrapping; an element of another type throws ArrayStoreException here, and a
        // missing extra throws NullPointerException.
        messages = Arrays.asList(Arrays.asList(messageList).toArray(new PresentMessage[messageList.length]));
        selectedMessage = PresentMessage.createDefault();

        // A bitmap stored under "friend_profile" replaces the recipient's image; this has to
        // happen before bindTicketData, which reads recipient.getProfileImage() for the
        // connected-user picture.
        final Bitmap image = VmApp.getInstance().getBitmap("friend_profile");
        if (image != null) {
            recipient.profileImage = image;
        }

        confirmView = (PresentTicketConfirmView)findViewById(R.id.presentTicketConfirmView);
        final ImageView profileImage = (ImageView)confirmView.findViewById(R.id.profileImage);
        final OswaldTextView nicknameText = (OswaldTextView)confirmView.findViewById(R.id.nicknameText);
        this.bindProfile(profileImage, nicknameText);
        confirmView.bindTicketData(ticketVO, recipient);
        confirmView.setTicketPresentListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timeoutHandler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        VmApp.getInstance().attachDataStore(this, "チケットプレゼント(おくる) - 送信確認");
    }

    /**
     * Releases resources as soon as the timeout fires, before the dialog appears; the activity
     * finishes when the dialog reports a result, not when it is shown.
     */
    public final void onSendTimeout() {
        Logger2.debug("Send Timeout...");
        PresentErrorDialog errorDialog = PresentErrorDialog.newInstance(PresentErrorDialog.PresentErrorType.SenderCancel);
        errorDialog.setResultListener((dialog,which) ->{
            finish();
        });
        releaseResources();
        errorDialog.show(this.getFragmentManager(), "VmPresentErrorFragment");
    }

    public final Runnable timeoutRunnable = ()->{
        onSendTimeout();
    };

    /**
     * Called from the picker dialog: stores the choice for the next sendTicket, updates the
     * message image in the view and records the chosen id under "present-ticket-message-select".
     */
    public final void onMessageSelected(BaseDialogFragment3 dialogFragment3, PresentMessage message) {
        this.selectedMessage = message;
        confirmView.setMessage(message);
        VmApp.getInstance().updateSecureData("present-ticket-message-select", String.valueOf(message.id), null);
    }

    public final void sendTicket() {
        Logger2.debug("チケットをおくります。");
        showProgress();
        FriendSearchRequest searchRequest = new FriendSearchRequest();
        // The request carries the selected message id as a string and the recipient's userId; the
        // anonymous callback below handles both the success and the error outcome.
        searchRequest.sendPresent(String.valueOf(selectedMessage.id), recipient.userId, new FriendSearchCallback(this) {

            private void onSenderCancelClose(BaseDialogFragment3 dialog, int which) {
                PresentTicketConfirmActivity.this.finish();
            }

            @Override
            public void onError(int statusCode, int result, AsyncRequestTask asyncRequestTask) {
                Logger2.error("エラーが発生しました。 statusCode=" + statusCode
                        + ", result=" + result + ", asyncRequestTask=" + asyncRequestTask);
                PresentTicketConfirmActivity.this.finishProgress();
                // Result 2 shows the sender-cancel dialog and finishes when it closes; results 3
                // and 4 release resources and return to the ticket page when their dialog closes;
                // any other result releases resources and falls back to FriendSearchCallback's own
                // error handling.
                switch (result) {
                    // 対応するエラーはここに追加する
                    case 2:
                        PresentErrorDialog errSenderCancel = PresentErrorDialog.newInstance(PresentErrorDialog.PresentErrorType.SenderCancel);
                        errSenderCancel.setResultListener((dialog,which) -> onSenderCancelClose(dialog,which));
                        errSenderCancel.show(PresentTicketConfirmActivity.this.getFragmentManager(), "VmPresentErrorFragment");
                        break;
                    case 3:
                        releaseResources();
                        PresentErrorDialog errNotExistTicket = PresentErrorDialog.newInstance(PresentErrorDialog.PresentErrorType.NotExistTicket);
                        errNotExistTicket.setResultListener((dialog, which) -> onNotExistTicketClose(dialog, which));
                        errNotExistTicket.show(PresentTicketConfirmActivity.this.getFragmentManager(), "VmPresentErrorFragment");
                        break;
                    case 4:
                        releaseResources();
                        PresentErrorDialog errExpiredTicket = PresentErrorDialog.newInstance(PresentErrorDialog.PresentErrorType.ExpiredTicket);
                        errExpiredTicket.setResultListener((dialog, which) -> onExpiredTicketClose(dialog, which));
                        errExpiredTicket.show(PresentTicketConfirmActivity.this.getFragmentManager(), "VmPresentErrorFragment");
                        break;
                    default:
                        releaseResources();
                        super.onError(statusCode, result, asyncRequestTask);
                }
            }

            public final void onNotExistTicketClose(BaseDialogFragment3 dialog, int which) {
                PresentTicketConfirmActivity.this.showTicketPage();
            }

            public final void onExpiredTicketClose(BaseDialogFragment3 dialog, int which) {
                PresentTicketConfirmActivity.this.showTicketPage();
            }

            @Override
            public void onResponse(int statusCode, ApiResponse apiResponse) {
                PresentTicketConfirmActivity.this.finishProgress();
                // Records the sent ticket id together with the chosen message id under
                // "present-ticket-comp".
                VmApp.getInstance().updateSecureData("present-ticket-comp", String.valueOf(ticketVO.ticketsId), String.valueOf(PresentTicketConfirmActivity.this.selectedMessage.id));
                AnalyticsTracker.logAction(PresentTicketConfirmActivity.this, ActionCode.TICKETPRESENT_SEND_TICKET, null);
                // In this class the flag is cleared only here, on a successful send, just before
                // the finish screen starts; every other path keeps the value set in onCreate.
                PresentTicketConfirmActivity.this.cleanupPending = false;

                // プレゼント完了画面
                Intent intent = new Intent(getApplicationContext(), PresentTicketFinishActivity.class);
                PresentTicketConfirmActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onSendConfirmed() {
        // The timeout is stopped first so its error dialog cannot appear while the request is in
        // flight.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        sendTicket();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is consumed, so back does not leave this screen; its up
        // event and all other keys go through the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onChangeMessage() {
        // When tryPostDelayedAction returns false the tap is ignored; onCancelClick uses the same
        // guard.
        if (!tryPostDelayedAction()) {
            return;
        }
        VmApp.getInstance().updateSecureData("present-ticket-message-tap", "attachment", null);
        PresentMessageDialogFragment messageDialog = PresentMessageDialogFragment.newInstance(messages, selectedMessage);
        messageDialog.setOnMessageSelectedListener((dialog,message) -> {
            onMessageSelected(dialog, message);
        });
        messageDialog.show(this.getFragmentManager(), "VmPresentMessageDialogFragment");
    }

    @Override
    public void finish() {
        super.finish();

        // 画面終了時あとの為に不可視にしておく
        confirmView.setVisibility(View.GONE);

        // finish can be reached from dialog results, so the timeout is removed here as well as in
        // onDestroy.
        timeoutHandler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onCancelClick() {
        if (!tryPostDelayedAction()) {
            return;
        }
        // Cancel releases resources and stops the timeout before closeScreen leaves the screen.
        releaseResources();
        timeoutHandler.removeCallbacks(timeoutRunnable);
        closeScreen();
    }
}
