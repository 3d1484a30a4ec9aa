/*
 * Handles the broadcast sent when a charge notification is tapped. On success it opens a screen
 * and logs an open event; on failure it only logs an event.
 */
package jp.co.galrevik.vmapp.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;
import jp.co.galrevik.vmapp.ui.support.history.UsageHistoryActivity;

import unnamed.PushType;

public final class ChargeNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (intent != null) {
            // A missing extra counts as failure, so such an intent only logs the error event.
            boolean isSuccess = intent.getBooleanExtra("isChargeSuccess", false);
            if (isSuccess) {
                Intent launchIntent;
                // With no current activity, the splash screen is launched with an action marking a
                // successful charge; otherwise the usage history opens directly.
                if (VmApp.activityTracker.getCurrentActivity() == null) {
                    launchIntent = new Intent(context, SplashActivity.class);
                    launchIntent.setAction("LocalNotificationSender.SUCCESS_CHARGE");
                } else {
                    launchIntent = new Intent(context, UsageHistoryActivity.class);
                }
                // NEW_TASK is required because a receiver's context is not an activity.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
                AnalyticsTracker.logEvent(context, PushType.PUSH_OPEN_CHANGECHARGESUCCESS, null);
            } else {
                AnalyticsTracker.logEvent(context, PushType.PUSH_OPEN_CHANGECHARGEERROR, null);
            }
        }
    }
}
