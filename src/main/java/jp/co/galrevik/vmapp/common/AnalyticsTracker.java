/*
 * Sends analytics to Firebase Analytics through static methods that share one remembered
 * application context. Every entry point first stores the application context of the context it is
 * given, so later calls may pass null. A call made before any context has been seen is dropped,
 * some of them with a warning log. Most named wrappers forward unchanged to logEvent, which builds
 * the event name with nameOf and the parameters with toBundle. Article impressions, screen views
 * and user properties build their own bundles or call setUserProperty.
 */
package jp.co.galrevik.vmapp.common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.news.V3ArticleListInfo;

import unnamed.Logger2;

/*
Firebase Analytics へのイベント・画面表示・ユーザープロパティの送信を扱う。

イベント、画面、パラメータキー、ユーザープロパティキーは enum の定数で渡し、送信名は定数名の小文字
（例: AnalyticsEvent.HOME_TAP_BANNER → "home_tap_banner"）。パラメータの値は数値なら数値、
それ以外は文字列で送り、null の値は送らない。
 */
public final class AnalyticsTracker {

    /** Context を渡さない呼び出しで使う、最後に受け取ったアプリケーションコンテキスト。 */
    private static Context appContext;

    /** チュートリアルの種類（secure data の "tutorial-complete" と同じ値）。 */
    public enum TutorialType {
        GET_STAMP("get_stamp"),
        USE_TICKET("use_ticket");

        private final String value;

        TutorialType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** ログイン状態 1:ログイン済み 0:未ログイン */
    public enum LoginStatus {
        LOGGED_IN(1),
        NOT_LOGGED_IN(0);

        private final int value;

        LoginStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the same number as getValue.
         */
        public int getCode() {
            return value;
        }
    }

    /** 省電力設定アプリ利用状態 1:ON 0:OFF */
    public enum FastModeStatus {
        ON(1),
        OFF(0);

        private final int value;

        FastModeStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** 端末認証の設定 "1":ON "0":OFF */
    public enum DeviceAuthStatus {
        ON("1"),
        OFF("0");

        private final String value;

        DeviceAuthStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * No instances are made; every member is static.
     */
    private AnalyticsTracker() {
    }

    /** Context を渡さない送信で使うコンテキストを設定する。 */
    public static void initialize(Context context) {
        // Only stores the context; nothing is sent.
        remember(context);
    }

    // ---- イベント ----

    public static void logEvent(Context context, Enum<?> event, Map<?, ?> params) {
        // The context is remembered before the check, so a non-null context here is enough even
        // without initialize.
        remember(context);
        if (appContext == null) {
            Logger2.warn("Analytics is not initialized. event=" + event);
            return;
        }
        // A null event is sent under the name "null", because nameOf falls back to String.valueOf.
        String name = nameOf(event);
        Logger2.debug("Analytics event: " + name + " params=" + params);
        // A null map gives a null Bundle, which sends the event with no parameters.
        FirebaseAnalytics.getInstance(appContext).logEvent(name, toBundle(params));
    }

    public static void logEvent(Context context, Enum<?> event) {
        logEvent(context, event, null);
    }

    /** JavaScript 側などから名前で渡されるイベント。 */
    public static void logCustomEvent(Context context, String eventName, Map<String, String> params) {
        remember(context);
        // The name is sent as given, without lower-casing. A null or empty name is dropped with a
        // warning.
        if (appContext == null || eventName == null || eventName.isEmpty()) {
            Logger2.warn("Analytics custom event is not sent. event=" + eventName);
            return;
        }
        // The String values go into the bundle as strings through toBundle.
        FirebaseAnalytics.getInstance(appContext).logEvent(eventName, toBundle(params));
    }

    public static void trackEvent(Context context, Enum<?> event, Map<?, ?> params) {
        logEvent(context, event, params);
    }

    public static void trackEvent(Context context, Enum<?> event) {
        logEvent(context, event, null);
    }

    /**
     * Without a context, this works only after an earlier call has remembered one.
     */
    public static void trackEvent(Enum<?> event, Map<?, ?> params) {
        logEvent(null, event, params);
    }

    /** キーと値の組はユーザープロパティとして送る。 */
    public static void trackEvent(Context context, Enum<?> key, String value) {
        // This overload sets a user property rather than logging an event. A literal null as the
        // third argument does not compile, because it matches both this overload and the Map one.
        setUserProperty(context, key, value);
    }

    public static void sendEvent(Context context, Enum<?> event, Map<?, ?> params) {
        logEvent(context, event, params);
    }

    public static void sendEvent(Context context, Enum<?> event) {
        logEvent(context, event, null);
    }

    public static void sendEvent(Enum<?> event, Map<?, ?> params) {
        logEvent(null, event, params);
    }

    public static void sendEvent(Enum<?> event) {
        logEvent(null, event, null);
    }

    public static void track(Context context, Enum<?> event, Map<?, ?> params) {
        logEvent(context, event, params);
    }

    public static void track(Context context, Enum<?> event) {
        logEvent(context, event, null);
    }

    public static void trackTapEvent(Context context, Enum<?> event, Map<?, ?> params) {
        logEvent(context, event, params);
    }

    public static void trackError(Context context, Enum<?> event, Map<?, ?> params) {
        logEvent(context, event, params);
    }

    public static void logErrorEvent(Context context, Enum<?> event, Map<?, ?> params) {
        logEvent(context, event, params);
    }

    public static void logAction(Context context, Enum<?> event, Map<?, ?> params) {
        logEvent(context, event, params);
    }

    public static void sendActionEvent(Context context, Enum<?> event, Map<?, ?> params) {
        logEvent(context, event, params);
    }

    public static void sendPushEvent(Context context, Enum<?> event, Map<?, ?> params) {
        logEvent(context, event, params);
    }

    public static void logCampaignEvent(Context context, Enum<?> event, Map<?, ?> params) {
        logEvent(context, event, params);
    }

    public static void logPayEvent(Context context, Enum<?> event, Map<?, ?> params) {
        logEvent(context, event, params);
    }

    public static void logPassEvent(Context context, Enum<?> event) {
        logEvent(context, event, null);
    }

    public static void logHomeBannerEvent(Context context, Enum<?> event, Map<?, ?> params) {
        logEvent(context, event, params);
    }

    public static void logHomePopupEvent(Context context, Enum<?> event, Map<?, ?> params) {
        logEvent(context, event, params);
    }

    public static void logMustBuyEvent(Context context, Enum<?> event, Map<?, ?> params) {
        logEvent(context, event, params);
    }

    public static void logNewsPanelEvent(Context context, Enum<?> event, Map<?, ?> params) {
        logEvent(context, event, params);
    }

    /** 釣銭チャージの結果（エラー・利用不可）を理由などの項目とともに送る。 */
    public static void logChargeResult(Context context, Enum<?> result, Map<?, ?> fields) {
        logEvent(context, result, fields);
    }

    // ---- 記事の表示（インプレッション） ----

    /** 一覧で記事が表示されたことを、記事ID・タイトル・一覧の種類とともに送る。 */
    public static void logArticleImpression(Context context, V3ArticleListInfo article, String category) {
        remember(context);
        // A null article sends nothing and logs no warning.
        if (appContext == null || article == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The ID is sent as its string form, e.g. 42 becomes "42".
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(article.getId()));
        if (article.getTitle() != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, article.getTitle());
        }
        if (category != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        }
        // Uses the predefined view_item event rather than a lower-cased enum name.
        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    public static void sendImpression(Context context, V3ArticleListInfo article, String category) {
        logArticleImpression(context, article, category);
    }

    // ---- 画面表示 ----

    /** 画面表示を、呼び出し元の画面クラス名で送る。 */
    public static void trackScreen(Context context) {
        remember(context);
        // Needs the passed context itself, because its class name becomes the screen name; the
        // remembered context alone is not enough.
        if (appContext == null || context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Both parameters get the simple class name, e.g. an activity class HomeActivity gives
        // "HomeActivity".
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, context.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, context.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public static void trackScreen(Context context, Enum<?> screen, Map<?, ?> params) {
        // These overloads log the screen as an ordinary named event, not as screen_view.
        logEvent(context, screen, params);
    }

    public static void trackScreen(Context context, Enum<?> screen) {
        logEvent(context, screen, null);
    }

    public static void trackScreenWithParams(Context context, Enum<?> screen, Map<?, ?> params) {
        logEvent(context, screen, params);
    }

    public static void sendScreenView(Context context, Enum<?> screen, Map<?, ?> params) {
        logEvent(context, screen, params);
    }

    public static void sendScreenView(Context context, Enum<?> screen) {
        logEvent(context, screen, null);
    }

    /** 画面表示を、その画面での状態の値（例: ログイン状態）とともに送る。 */
    public static void sendScreenEvent(Context context, Enum<?> screen, String status) {
        remember(context);
        if (appContext == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Here the enum's lower-case name becomes the screen name of a screen_view event.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, nameOf(screen));
        if (status != null) {
            // A null status is left out of the bundle.
            bundle.putString("status", status);
        }
        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    // ---- ユーザープロパティ ----

    public static void setUserProperty(Context context, Enum<?> key, String value) {
        remember(context);
        if (appContext == null) {
            Logger2.warn("Analytics is not initialized. property=" + key);
            return;
        }
        Logger2.debug("Analytics user property: " + nameOf(key) + "=" + value);
        // A null value is passed straight to Firebase, which removes the property.
        FirebaseAnalytics.getInstance(appContext).setUserProperty(nameOf(key), value);
    }

    /** ラベルに埋め込む値。未設定（null・空）は "-"。 */
    public static String toLabel(String value) {
        // For example, null and "" both give "-", while "abc" stays "abc".
        return value == null || value.isEmpty() ? "-" : value;
    }

    // ---- 変換 ----

    private static void remember(Context context) {
        if (context != null) {
            // Storing the application context keeps no activity referenced from the static field.
            // When getApplicationContext returns null, the given context is stored as is.
            Context application = context.getApplicationContext();
            // A null context leaves the remembered one unchanged.
            appContext = application != null ? application : context;
        }
    }

    static String nameOf(Object key) {
        if (key instanceof Enum) {
            // Locale.ROOT keeps lower-casing the same in every device locale; under a Turkish
            // locale, "I" would otherwise become a dotless i.
            return ((Enum<?>) key).name().toLowerCase(Locale.ROOT);
        }
        // Non-enum keys use their string form, and null becomes "null".
        return String.valueOf(key);
    }

    static Bundle toBundle(Map<?, ?> params) {
        if (params == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            Object value = entry.getValue();
            // An entry with a null key or a null value is skipped.
            if (entry.getKey() == null || value == null) {
                continue;
            }
            String key = nameOf(entry.getKey());
            // The four integral box types are widened to long, e.g. Integer 3 is sent as long 3.
            // Other numbers, such as BigInteger, fall through and are sent as strings.
            if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Float || value instanceof Double) {
                // Float is widened to double, e.g. 1.5f is sent as 1.5.
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Enum) {
                // Enum values are lower-cased like keys, so passing LoginStatus.LOGGED_IN sends
                // "logged_in", not 1.
                bundle.putString(key, nameOf(value));
            } else {
                // Everything else, Boolean included, is sent as its toString form.
                bundle.putString(key, String.valueOf(value));
            }
        }
        // An empty map, or one whose entries were all skipped, gives an empty Bundle rather than
        // null.
        return bundle;
    }
}
