/*
 * Each public method builds an Intent for SplashActivity whose action is the shared prefix plus a
 * type word, adds any extras, and wraps it through create with a request code fixed for that type
 * (1001 to 1009, or 0 for the default). Every intent carries NEW_TASK and CLEAR_TOP, so a tap
 * starts the splash screen in a new task, or brings an existing one forward and clears the
 * activities above it. The context always comes from VmApp, so callers pass none.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;

/**
 * プッシュ通知をタップしたときに起動するスプラッシュ画面の PendingIntent。
 * 通知の種類はアクション（VmGcmListenerService.*）で渡し、SplashActivity.handlePushAction が遷移先を決める。
 */
public final class PendingIntentFactory {

    /**
     * The type word is appended to this prefix: "NEWS" gives the action ending in
     * VmGcmListenerService.NEWS.
     */
    private static final String ACTION_PREFIX = "jp.co.galrevik.vmapp.notification.VmGcmListenerService.";

    private PendingIntentFactory() {
    }

    /**
     * A null message or newsId is put as a null extra, not left out.
     */
    public static PendingIntent createNewsIntent(@Nullable String message, @Nullable String newsId) {
        Intent intent = splashIntent("NEWS");
        intent.putExtra("MESSAGE", message);
        intent.putExtra("NEWS_ID", newsId);
        return create(1001, intent);
    }

    public static PendingIntent createTicketIntent() {
        return create(1002, splashIntent("TICKET"));
    }

    public static PendingIntent createDormantUserIntent() {
        return create(1003, splashIntent("USER"));
    }

    public static PendingIntent createUrlIntent(@Nullable String url) {
        Intent intent = splashIntent("TRANSITION");
        intent.putExtra("url", url);
        return create(1004, intent);
    }

    public static PendingIntent createWalkIntent() {
        return create(1005, splashIntent("WALK"));
    }

    public static PendingIntent createTeamChallengeIntent() {
        return create(1006, splashIntent("CHALLENGE"));
    }

    public static PendingIntent createTwoWeeksChallengeIntent() {
        return create(1007, splashIntent("2WEEK"));
    }

    public static PendingIntent createWalletPayIntent() {
        return create(1008, splashIntent("WALLET_PAY"));
    }

    public static PendingIntent createWalletExpirationIntent() {
        return create(1009, splashIntent("WALLET_EXPIRATION_DATE"));
    }

    /** 種類の分からない通知はアクションなしでスプラッシュ画面（ホームへ）を開く。 */
    public static PendingIntent createDefaultIntent() {
        // No action is set here, and request code 0 keeps this PendingIntent apart from the typed
        // ones.
        Intent intent = new Intent(VmApp.getAppContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return create(0, intent);
    }

    private static Intent splashIntent(String type) {
        Intent intent = new Intent(VmApp.getAppContext(), SplashActivity.class);
        intent.setAction(ACTION_PREFIX + type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    // One request code per type, so a later push of the same type updates the extras.
    private static PendingIntent create(int requestCode, Intent intent) {
        // FLAG_IMMUTABLE stops the receiving side from filling in fields of the intent. From
        // Android 12, one mutability flag must be given.
        Context context = VmApp.getAppContext();
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
