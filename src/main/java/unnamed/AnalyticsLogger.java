/*
 * Builds one tracing record per call and queues it with Puree; every instance method funnels into
 * log, which stamps the current time and the app id from VmApp, writes the record to the debug
 * log, then hands it to Puree.log. flush sends what Puree is holding without waiting. The static
 * logEvent is a separate path that goes to Firebase Analytics through AnalyticsTracker instead of
 * Puree.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.purchase.TracingPurchaseLogInfo;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 購入までの処理の追跡ログ（TracingPurchaseLogInfo）を Puree に渡す。
 *
 * 1 件ごとにイベント名（identifier）、処理の段階（timing）、取引ID（othwid）、アプリID、記録時刻、付加情報（notes）を持つ。
 * ログの種類（log_type）は出力する側が決めるため、ここでは持たせない。
 * Puree はためたログを設定に従って送信し、{@link #flush()} でためたログをすぐに送る。
 * Firebase Analytics へのイベント送信（{@link #logEvent(Context, Enum, Map)}）も受け付ける。
 */
public class AnalyticsLogger {

    /**
     * @param eventName     イベント名（例: "app_api-pay-authorize"）
     * @param step          処理の段階（呼び出し前 "2"、結果の受信後 "4" など）
     * @param transactionId 取引ID。取引外のログは null
     * @param notes         付加情報。なければ null
     */
    public void log(String eventName, String step, @Nullable String transactionId, @Nullable Map<String, ?> notes) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe,
        // between threads; the result carries milliseconds and a numeric zone offset such as
        // +0900.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
        // notes is copied into a new HashMap, so later changes to the caller's map do not alter
        // the queued record; a null notes stays null.
        TracingPurchaseLogInfo info = new TracingPurchaseLogInfo(
                null,
                eventName,
                timestamp,
                transactionId,
                VmApp.getInstance().getAppId(),
                step,
                notes == null ? null : new HashMap<String, Object>(notes));
        Logger2.debug("tracing log: " + info);
        Puree.log(info);
    }

    /**
     * logEvent, sendEvent, addEvent and logApiEvent all forward unchanged to log, so each produces
     * the same record for the same arguments.
     */
    public void logEvent(String eventName, String step, @Nullable String transactionId, @Nullable Map<String, ?> notes) {
        log(eventName, step, transactionId, notes);
    }

    public void sendEvent(String eventName, String step, @Nullable String transactionId, @Nullable Map<String, ?> notes) {
        log(eventName, step, transactionId, notes);
    }

    /** 追跡ログを 1 件ためる。送信は Puree の設定に従うか、{@link #flush()} の呼び出しで行う。 */
    public void addEvent(String eventName, String step, @Nullable String transactionId, @Nullable Map<String, ?> notes) {
        log(eventName, step, transactionId, notes);
    }

    public void logApiEvent(String eventName, String step, @Nullable String transactionId, @Nullable Map<String, ?> notes) {
        log(eventName, step, transactionId, notes);
    }

    /** Firebase Analytics へイベントを送る（{@link AnalyticsTracker#logEvent(Context, Enum, Map)}）。 */
    public static void logEvent(Context context, Enum<?> event, @Nullable Map<?, ?> params) {
        // This overload is chosen by its Context first argument and bypasses Puree entirely.
        AnalyticsTracker.logEvent(context, event, params);
    }

    /** ためているログをすぐに送る。 */
    public void flush() {
        Puree.flush();
    }
}
