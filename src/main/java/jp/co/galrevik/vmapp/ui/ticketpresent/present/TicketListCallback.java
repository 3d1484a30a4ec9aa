/*
 * Handles the present-message list returned after the friend connection. onResponse turns each
 * entry into a PresentMessage, starts a download for each image not yet cached, and then tells the
 * ticket activity how many downloads it started, so the activity waits for that many callbacks. On
 * error it stops the progress display and either uses the inherited handling for status 950 or
 * opens the confirm screen with no messages.
 */
package jp.co.galrevik.vmapp.ui.ticketpresent.present;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.common.ImageCache;
import jp.co.galrevik.vmapp.common.VmApp;

import unnamed.ApiResponse;
import unnamed.AsyncRequestTask;
import unnamed.ExecutorProvider;
import unnamed.FriendSearchCallback;
import unnamed.TicketImageDownloadTask;
import unnamed.Logger;
import unnamed.PresentMessage;

/**
 * メッセージ取得レスポンス時のコールバック
 */
public class TicketListCallback extends FriendSearchCallback {

    public final FriendConnectCallback parent;

    public TicketListCallback(FriendConnectCallback connectCallback, Activity activity) {
        super(activity);
        parent = connectCallback;
    }

    @Override
    public void onResponse(int requestCode, ApiResponse response) {
        Logger.info("メッセージが取得できました。");
        List<Map<String, String>> responseBody = response.getList();
        List<PresentMessage> messageList = new ArrayList<>();
        int count = 0;
        for (Map<String, String> bodyMap : responseBody) {
            // A missing id becomes 0; an id that is present but not numeric throws
            // NumberFormatException.
            int id = bodyMap.get("id") == null ? 0 : Integer.parseInt(bodyMap.get("id"));
            String fileName = bodyMap.get("imageUrl");
            messageList.add(new PresentMessage(id, fileName));
            // キャッシュがあるか判定し、キャッシュがなければメッセージ画像ダウンロードを実行。
            if(VmApp.getInstance().getImageCache(ImageCache.CacheCategory.TICKET_PRESENT, fileName) == null) {
                // count includes only started downloads, for example 5 messages with 2 cached give
                // count 3, which becomes the latch size.
                count++;
                new TicketImageDownloadTask(TicketImageDownloadTask.ImageType.MESSAGE, ImageCache.CacheCategory.TICKET_PRESENT, null, parent.ticketActivity).executeOnExecutor(ExecutorProvider.getExecutor(), fileName);
            } else {
                Logger.debug("キャッシュあり：" + fileName);
            }
        }

        PresentTicketBaseActivity.notifyImageCount(parent.ticketActivity, count, messageList);
    }

    @Override
    public void onError(int statusCode, int result, AsyncRequestTask task) {
        Logger.warn("エラーが発生しました。 statusCode=" + statusCode + ", result=" + result + ", asyncRequestTask=" + task);
        parent.ticketActivity.finishProgress();

        // Any status other than 950 still moves forward to the confirm screen, just without
        // message images.
        if (statusCode == 950) {
            super.onError(statusCode, result, task);
        } else {
            // メッセージ取得がエラーの場合は、メッセージ画像なしで送信画面に遷移させる。
            parent.ticketActivity.startConfirmActivity(new ArrayList<PresentMessage>());
        }
    }
}
