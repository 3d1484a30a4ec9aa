/*
 * Static helpers for push notifications: init registers the app's two notification channels, and
 * the others check or parse strings that arrive with a push. No helper keeps state, and each parse
 * helper turns bad or missing input into a fixed result (false, -1 or null) instead of throwing.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.zaltador.cokeon.R;

import java.net.URI;
import java.net.URISyntaxException;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * プッシュ通知の準備と、通知に付いたディープリンクの読み取り。
 */
public final class PushUtils {

    /** 重要なお知らせの通知チャンネル（VmGcmListenerService と同じ ID） */
    public static final String CHANNEL_ID = "importantNotificationChannelId";

    /** ディープリンクのスキーム */
    public static final String DEEPLINK_SCHEME = "com.zaltador.cokeon";

    /**
     * No instances; every member is static.
     */
    private PushUtils() {
    }

    /** 通常の通知チャンネル（VmGcmListenerService、WalkPushTaskService、LocalNotificationSender が使う ID） */
    public static final String DEFAULT_CHANNEL_ID = "notificationChannelId";

    /** 通知チャンネルを作る（作成済みなら変わらない）。 */
    public static void init() {
        Context context = VmApp.getAppContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service no channel is created and the method just returns.
        if (nm == null) {
            return;
        }
        // Creating a channel whose id already exists does not reset the importance or settings the
        // user chose for it. The important channel uses high importance, the default one default
        // importance.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.important_notification_channel), NotificationManager.IMPORTANCE_HIGH));
        nm.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID,
                context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
    }

    /** アプリのスキームでクエリを持つリンクか。 */
    public static boolean isValidDeeplink(URI uri) {
        // The scheme must equal DEEPLINK_SCHEME exactly, in the same case, and a query must be
        // present; a link with only a path fails, while a bare "?" gives an empty, non-null query
        // and passes.
        return uri != null && DEEPLINK_SCHEME.equals(uri.getScheme()) && uri.getQuery() != null;
    }

    /** pushType の数値。数値でなければ -1。 */
    public static int parsePushType(String value) {
        if (value == null) {
            return -1;
        }
        try {
            // A value such as "10a", or one too large for an int, throws NumberFormatException and
            // gives -1.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** http(s) の絶対 URL ならそのまま返し、それ以外は null。 */
    public static String extractUrl(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            URI uri = new URI(value);
            String scheme = uri.getScheme();
            // Needs both a host and an http or https scheme in any letter case, so relative paths,
            // values of other schemes and a URL without a host give null. A passing value is
            // returned exactly as given, not in the URI's normalized form.
            if (uri.getHost() == null || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
                return null;
            }
            return value;
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
