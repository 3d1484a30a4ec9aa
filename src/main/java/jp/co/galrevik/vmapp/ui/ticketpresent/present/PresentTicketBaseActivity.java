/*
 * Base activity for choosing a present recipient that drives the send flow: setRecipient posts
 * selectReceipt, which connects the friend through FriendConnectCallback, whose follow-up
 * TicketListCallback starts downloads for uncached message images and reports their count back
 * through notifyImageCount. downloadMessageImages then waits in the background on a CountDownLatch
 * that the download callbacks count down, and afterwards opens the confirm screen with only the
 * messages whose images are cached. Ticket details travel between screens as intent extras:
 * onCreate rebuilds ticketVO from them and both start methods write them back, so each screen
 * started from here carries the same ticket.
 */
package jp.co.galrevik.vmapp.ui.ticketpresent.present;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.galrevik.vmapp.common.ImageCache;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.ticketpresent.common.TicketPresentCommonBaseActivity;

import unnamed.DownloadCallback;
import unnamed.ExecutorProvider;
import unnamed.FriendSearchRequest;
import unnamed.Logger;
import unnamed.PresentMessage;
import unnamed.PresentRecipient;
import unnamed.TicketInfo;

/**
 * プレゼント処理のベースアクティビティ
 */
public class PresentTicketBaseActivity extends TicketPresentCommonBaseActivity implements DownloadCallback {

    /**
     * Rebuilt from intent extras in onCreate; missing numeric extras become -1 and missing strings
     * null.
     */
    public TicketInfo ticketVO;

    public PresentRecipient recipient;

    /**
     * Created per batch in downloadMessageImages with one count per image to fetch;
     * onDownloadFinished and onDownloadCancelled each count it down once.
     */
    public CountDownLatch downloadLatch;

    /**
     * Created along with the activity, so it posts to the main thread's looper.
     */
    public final Handler handler = new Handler();

    public void closeScreen() {
        finish();
    }

    /**
     * メッセージ取得結果からメッセージ画像のダウンロードを行う
     *
     * @param activity 対象のアクティビティ
     * @param imageCount ダウンロード対象の画像の数
     * @param messageList メッセージリスト
     */
    public static void notifyImageCount(PresentTicketBaseActivity activity, int imageCount, List<PresentMessage> messageList) {
        activity.downloadMessageImages(imageCount, messageList);
    }

    /**
     * 受信者情報とメッセージリストを渡して確認画面に遷移する。
     * @param messageList メッセージリスト
     */
    public final void startConfirmActivity(List<PresentMessage> messageList) {
        Intent intent = new Intent(getApplicationContext(), PresentTicketConfirmActivity.class);
        // The bitmap is moved into the app-wide store under friend_profile and cleared from
        // recipient before recipient is put into the intent, keeping the image out of the extras.
        if (recipient.profileImage != null) {
            VmApp.getInstance().putBitmap(recipient.profileImage, "friend_profile");
            recipient.profileImage = null;
        }
        intent.putExtra("PresentTicketBaseActivity.recipient", recipient);
        // The list is passed as an Object array; because startActivity is overridden, the ticket
        // extras are added too and, by default, this screen finishes.
        intent.putExtra("PresentTicketBaseActivity.messageList", messageList.toArray());
        startActivity(intent);
    }

    /**
     * 画像ダウンロードの完了をバックグラウンドで待ち、完了後にキャッシュ済みのメッセージのみで確認画面に遷移する。
     * @param imageCount ダウンロード対象の画像の数
     * @param list メッセージ画像リスト
     */
    public final void downloadMessageImages(int imageCount, List<PresentMessage> list) {
        Logger.info("ダウンロードするメッセージ画像の数量：" + list.size());
        // With imageCount 0 the latch starts open, so the background wait returns at once and the
        // confirm screen opens right away; with 3 it waits for three finished or cancelled
        // callbacks.
        downloadLatch = new CountDownLatch(imageCount);

        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    Logger.trace();
                    // Blocks a pool thread rather than the UI thread; on interruption the task
                    // still ends and the confirm screen still opens.
                    downloadLatch.await();
                    Logger.trace();
                } catch (InterruptedException e) {
                    Logger.error("", e);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                Logger.debug("画像のダウンロードがすべて完了しました。");
                finishProgress();
                List<PresentMessage> validMessageList = new ArrayList<>();
                // Messages whose image is not in the cache are left out, for example 4 messages
                // with one uncached image give a list of 3; images cached before the request pass
                // as well.
                for(PresentMessage message : list) {
                    if(VmApp.getInstance().getImageCache(ImageCache.CacheCategory.TICKET_PRESENT, message.imageUrl) == null) {
                        Logger.info("ファイルダウンロードに失敗しました。ファイル名 = " + message.imageUrl);
                    } else {
                        validMessageList.add(message);
                    }
                }
                startConfirmActivity(validMessageList);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * チケットIDと受信者情報を利用して友だちとの接続を行う。
     */
    public final void selectReceipt() {
        Logger.debug("selectReceipt...");

        // Without ticket data no progress is shown and no request is sent.
        if(ticketVO == null) {
            return;
        }

        showProgress();
        FriendSearchRequest friendSearchRequest = new FriendSearchRequest();
        // The ticket ID is sent as a decimal string, for example 123L becomes "123".
        friendSearchRequest.connectFriend(String.valueOf(ticketVO.ticketsId), recipient.userId, new FriendConnectCallback(this, this));
    }

    /**
     * 受信者情報を設定し、友だちとの接続処理を開始する。
     *
     * @param recipient 受信者情報
     */
    public void setRecipient(PresentRecipient recipient) {
        this.recipient = recipient;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                selectReceipt();
            }
        };
        // selectReceipt runs on a later pass of the handler's looper rather than inside this call.
        handler.post(runnable);
    }

    /**
     * intentからチケット関連の情報を抜き取るメソッド(getIntent()で取得したもの)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Long ticketsId = intent.getLongExtra("PresentTicketBaseActivity.ticketsId", -1L);
        Integer type = intent.getIntExtra("PresentTicketBaseActivity.type", -1);
        Integer category = intent.getIntExtra("PresentTicketBaseActivity.category", -1);
        Integer presentFlg = intent.getIntExtra("PresentTicketBaseActivity.presentFlg", -1);
        String expirationDatetime = intent.getStringExtra("PresentTicketBaseActivity.expirationDatetime");
        String ticketImage = intent.getStringExtra("PresentTicketBaseActivity.ticketImage");
        Long trialTicketId = intent.getLongExtra("PresentTicketBaseActivity.trialTicketId", -1L);

        ticketVO = new TicketInfo(ticketImage, expirationDatetime, type, category, presentFlg, ticketsId, trialTicketId, null, null);
        Logger.info("ticketVO=" + ticketVO);
    }

    /**
     * intentにチケット関連の情報を中に入れるメソッド(startActivity()で使用)
     */
    @Override
    public void startActivity(Intent intent) {
        putTicketExtras(intent);
        super.startActivity(intent);
    }

    /**
     * intentにチケット関連の情報を中に入れるメソッド(startActivityForResult()で使用)
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        putTicketExtras(intent);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * intentにチケット情報を加えるメソッド
     */
    public final void putTicketExtras(Intent intent) {
        // Keys match the ones read in onCreate, so the started screen can rebuild the same
        // TicketInfo.
        intent.putExtra("PresentTicketBaseActivity.ticketsId", ticketVO.ticketsId);
        intent.putExtra("PresentTicketBaseActivity.type", ticketVO.type);
        intent.putExtra("PresentTicketBaseActivity.category", ticketVO.category);
        intent.putExtra("PresentTicketBaseActivity.presentFlg", ticketVO.presentFlg);
        intent.putExtra("PresentTicketBaseActivity.expirationDatetime", ticketVO.expirationDatetime);
        intent.putExtra("PresentTicketBaseActivity.ticketImage", ticketVO.ticketImage);
        intent.putExtra("PresentTicketBaseActivity.trialTicketId", ticketVO.trialTicketId);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        FriendSearchRequest request = new FriendSearchRequest();
        // Runs when cleanupPending is set at finish or destroy time; it reads recipient.userId, so
        // recipient must already be set.
        request.cancelConnection(this.recipient.userId);
    }

    /**
     * 画像ダウンロードがキャンセルされた場合にカウントダウンする。
     */
    @Override
    public void onDownloadCancelled() {
        Logger.warn("ダウンロードでエラーが発生しました。画像をダウンロードするためのAsyncTaskがキャンセルされました。");
        // A cancelled download counts down like a finished one, so the wait does not hang on a
        // cancelled task; the missing image is filtered out afterwards.
        downloadLatch.countDown();
    }

    /**
     * 画像ダウンロードが終了した場合にカウントダウンする。
     */
    @Override
    public void onDownloadFinished() {
        Logger.debug("画像をダウンロードするためのAsyncTaskが終了しました。");
        downloadLatch.countDown();
    }
}
