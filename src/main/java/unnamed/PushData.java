/*
 * Collects a received push message into public fields from one of two sources, picked by the
 * constructor: a bundle of Pinpoint keys, or an FCM RemoteMessage together with its data bundle.
 * Both paths end in readAppKeys, which reads the push type, its number and the news id from the
 * same data keys. A field whose key is absent stays null, and pushTypeId then becomes -1.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;

/**
 * 受信したプッシュ通知の内容。Pinpoint からの通知は data のキー（pinpoint.*）だけから、
 * FCM からの通知は notification 部と data から読み取る。
 * pushType は 1001〜1009 の通知種別（数値でなければ pushTypeId は -1）。
 */
public class PushData {

    public String title;
    public String message;
    public String iconUrl;
    public String imageUrl;
    public String url;
    public String newsId;
    public String pushType;
    public int pushTypeId;
    /** 表示しない通知（サイレントプッシュ）か。 */
    public boolean isSilent;

    /**
     * Pinpoint の通知。
     */
    public PushData(@NonNull Bundle data) {
        title = data.getString("pinpoint.notification.title");
        message = data.getString("pinpoint.notification.body");
        iconUrl = data.getString("pinpoint.notification.imageIconUrl");
        imageUrl = data.getString("pinpoint.notification.imageUrl");
        // The plain "url" key wins over "pinpoint.url"; an empty string counts as absent, so ""
        // falls through to the second key.
        url = firstNonEmpty(data.getString("url"), data.getString("pinpoint.url"));
        // Only the exact string "1" marks silence; "true", "01" or a missing key leave isSilent
        // false.
        isSilent = "1".equals(data.getString("pinpoint.notification.silentPush"));
        readAppKeys(data);
    }

    /**
     * FCM の通知。notification 部があればその題名・本文・画像を優先する。
     */
    public PushData(@NonNull RemoteMessage remoteMessage, @NonNull Bundle data) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        title = data.getString("title");
        message = data.getString("message");
        iconUrl = data.getString("iconUrl");
        imageUrl = data.getString("imageUrl");
        if (notification != null) {
            // A notification-part value replaces the data value only when non-empty: a
            // notification title of "" keeps the title read from data.
            title = firstNonEmpty(notification.getTitle(), title);
            message = firstNonEmpty(notification.getBody(), message);
            // The notification image replaces the data imageUrl whenever it is present, even if
            // the data already had one.
            if (notification.getImageUrl() != null) {
                imageUrl = notification.getImageUrl().toString();
            }
        }
        url = data.getString("url");
        // A data-only message that asks for no display.
        isSilent = notification == null && "1".equals(data.getString("silentPush"));
        readAppKeys(data);
    }

    private void readAppKeys(Bundle data) {
        pushType = data.getString("pushType");
        // A missing or non-numeric pushType gives -1; surrounding spaces are trimmed, so " 1003 "
        // gives 1003.
        pushTypeId = PushUtils.parsePushType(pushType);
        newsId = data.getString("newsId");
    }

    private static String firstNonEmpty(String first, String second) {
        // TextUtils.isEmpty treats null and "" alike, so with both empty the second value is
        // returned, which may be null.
        return TextUtils.isEmpty(first) ? second : first;
    }

    @NonNull
    @Override
    public String toString() {
        return "PushData{pushType=" + pushType + ", title=" + title + ", message=" + message + ", newsId=" + newsId
                + ", url=" + url + ", iconUrl=" + iconUrl + ", imageUrl=" + imageUrl + ", isSilent=" + isSilent + "}";
    }
}
