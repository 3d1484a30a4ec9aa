package unnamed;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.purchase.TracingPurchaseLogInfo;
import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 購入までの処理の追跡ログ（TracingPurchaseLogInfo）を Puree に渡す。
 *
 * 1 件ごとにイベント名（identifier）、種別、取引ID（othwid）、アプリID、記録時刻、付加情報（notes）を持つ。
 * Puree はためたログを設定に従って送信し、{@link #flush()} でためたログをすぐに送る。
 */
public class AnalyticsLogger {

    /**
     * @param eventName     イベント名（例: "app_api-pay-authorize"）
     * @param logType       ログ種別（"2", "4" など）
     * @param transactionId 取引ID。取引外のログは null
     * @param notes         付加情報。なければ null
     */
    public void log(String eventName, String logType, @Nullable String transactionId, @Nullable Map<String, ?> notes) {
        String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
        TracingPurchaseLogInfo info = new TracingPurchaseLogInfo(
                logType,
                eventName,
                timestamp,
                transactionId,
                VmApp.getInstance().getAppId(),
                timestamp,
                notes == null ? null : new HashMap<String, Object>(notes));
        Logger2.debug("tracing log: " + info);
        Puree.log(info);
    }

    public void logEvent(String eventName, String logType, @Nullable String transactionId, @Nullable Map<String, ?> notes) {
        log(eventName, logType, transactionId, notes);
    }

    public void sendEvent(String eventName, String logType, @Nullable String transactionId, @Nullable Map<String, ?> notes) {
        log(eventName, logType, transactionId, notes);
    }

    public void logApiEvent(String eventName, String logType, @Nullable String transactionId, @Nullable Map<String, ?> notes) {
        log(eventName, logType, transactionId, notes);
    }

    /** ためているログをすぐに送る。 */
    public void flush() {
        Puree.flush();
    }
}
