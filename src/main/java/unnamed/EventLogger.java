package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;

/**
 * 追跡ログ（{@link AnalyticsLogger}）と、Firebase Analytics へのイベント送信（{@link AnalyticsTracker}）の入口。
 */
public class EventLogger extends AnalyticsLogger {

    /** 追跡ログを 1 件ためる。送信は Puree の設定に従うか、{@link #flush()} の呼び出しで行う。 */
    public void addEvent(String eventName, String logType, @Nullable String transactionId, @Nullable Map<String, ?> notes) {
        log(eventName, logType, transactionId, notes);
    }

    public static void logEvent(Context context, Enum<?> event, @Nullable Map<?, ?> params) {
        AnalyticsTracker.logEvent(context, event, params);
    }

    public static void logEvent(Context context, Enum<?> event) {
        AnalyticsTracker.logEvent(context, event, null);
    }
}
