/*
 * Adds a two-argument logEvent that forwards to AnalyticsLogger.logEvent with null as the third
 * argument.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * 追跡ログとイベント送信の入口（{@link AnalyticsLogger} と同じもの）。
 */
public class EventLogger extends AnalyticsLogger {

    public static void logEvent(Context context, Enum<?> event) {
        AnalyticsLogger.logEvent(context, event, null);
    }
}
