package unnamed;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 画面表示・イベント・ユーザー属性の計測（Firebase Analytics）。
 * VmApp holds one instance and forwards its attach/update/store calls here: screens report their
 * name when shown, events carry category, action and label, and the user's app id, birthday and
 * gender go out as user properties.
 */
public class GenderMapper {

    /**
     * 表示中の画面名。画面を離れると null。
     */
    @Nullable
    public String currentScreen;

    /**
     * 画面表示を記録する。
     */
    public void attachDataStore(@Nullable Activity activity, @NonNull String screenName) {
        currentScreen = screenName;
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        if (activity != null) {
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getSimpleName());
        }
        analytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    public void detachDataStore(Activity activity) {
        currentScreen = null;
    }

    /**
     * イベントを記録する。category がイベント名、action と label がパラメータ。
     */
    public void updateSecureData(@NonNull String category, @Nullable String action, @Nullable String label) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, currentScreen);
        analytics().logEvent(toEventName(category), params);
    }

    /**
     * エラー画面からの問い合わせを記録する。
     */
    public void loadSecureData(@NonNull Activity activity, @NonNull String category, @Nullable String errorCode, @Nullable String errorDetailCode) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("error_code", errorCode);
        params.putString("error_detail_code", errorDetailCode);
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getSimpleName());
        analytics().logEvent("support_request", params);
    }

    /**
     * ユーザー属性（アプリID・生年月日・性別）を設定する。
     */
    public void storeSecureData(@NonNull String appId, @Nullable String birthday, @Nullable String gender) {
        putSecureValue(appId);
        analytics().setUserProperty("birthday", birthday);
        deleteSecureData(gender);
    }

    public void deleteSecureData(String gender) {
        analytics().setUserProperty("gender", gender);
    }

    public void putSecureValue(String appId) {
        analytics().setUserProperty("app_id", appId);
    }

    public void addSecureValue(String userId) {
        analytics().setUserId(userId);
    }

    public void clearSecureValue(String key) {
        analytics().setUserProperty(toEventName(key), null);
    }

    /**
     * The gender code the server stores ("1" male, "2" female, "3" other) as the value analytics
     * events carry; any other code, "0" (not chosen) included, is "unselected".
     */
    public static String toAnalyticsValue(String genderCode) {
        if ("1".equals(genderCode)) {
            return "male";
        }
        if ("2".equals(genderCode)) {
            return "female";
        }
        if ("3".equals(genderCode)) {
            return "other";
        }
        return "unselected";
    }

    /**
     * Analytics names allow letters, digits and underscores only, so "open-message" becomes
     * "open_message".
     */
    public static String toEventName(String name) {
        String eventName = name.replaceAll("[^A-Za-z0-9_]", "_");
        return eventName.length() > 40 ? eventName.substring(0, 40) : eventName;
    }

    private static FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(VmApp.getAppContext());
    }
}
