/*
 * Receives push messages and turns each into a PushData. It then posts a system notification,
 * shows an in-app dialog, or, for a silent push, schedules a step-count upload job. When no
 * activity is visible, the message goes through downloadImages, which starts the optional icon and
 * big-picture downloads. The callback that finishes last calls dispatchPushNotification, which
 * records and logs the push by type, picks the tap intent and posts it. When an activity is
 * visible, handleForegroundPush runs instead, and only types 1004, 1008 and 1009 continue to
 * downloadImages and a high-importance notification. The pushData, bitmap and task fields are
 * per-message instance state read by these later callbacks.
 */
package jp.co.galrevik.vmapp.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zaltador.cokeon.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.UrlRouter;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;
import jp.co.galrevik.vmapp.ui.pay.PayWebViewActivity;

import unnamed.AnalyticsKey2;
import unnamed.ApiEndpoints;
import unnamed.ImageDownloadTask;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoadTask2;
import unnamed.Logger2;
import unnamed.PendingIntentFactory;
import unnamed.PushData;
import unnamed.PushType;

public class VmGcmListenerService extends FirebaseMessagingService {

    /** Job id of the step count upload that a silent push starts. */
    public static final int WALK_JOB_ID = 1005;

    /**
     * Download tasks of the current message. Each callback reads the other task's isLoading to
     * decide whether it finished last; a task that is null or no longer loading counts as done.
     */
    public ImageLoadTask2 iconTask;
    public ImageLoadTask2 bigPictureTask;

    /**
     * Downloaded bitmaps, reset to null at the start of downloadImages. Null makes the builders
     * fall back to the bundled icon, or to a big-text style instead of a picture.
     */
    public Bitmap largeIcon;
    public Bitmap bigPicture;

    public final ImageLoadCallback largeIconCallback = new ImageLoadCallback() {

        @Override
        public void onImageReady(Bitmap bitmap) {
            largeIcon = bitmap;

            // iconTaskの完了後にbigPictureTaskの完了を確認し、両方の完了を待つ。
            if (bigPictureTask == null || !bigPictureTask.isLoading()) {
                // The notification is posted here only if no picture download is still running.
                // For example, if both downloads run and the picture ends first, its callback
                // waits and this one posts.
                showNotification(VmGcmListenerService.this);
            }
        }

        @Override
        public void onCancel() {
            // キャンセル時は何もしない
        }
    };

    public final ImageLoadCallback bigPictureCallback = new ImageLoadCallback() {
        @Override
        public void onImageReady(Bitmap bitmap) {
            bigPicture = bitmap;
            // bigPictureTaskの完了後にiconTaskの完了を確認し、両方の完了を待つ。
            if (iconTask == null || !iconTask.isLoading()) {
                showNotification(VmGcmListenerService.this);
            }
        }

        @Override
        public void onCancel() {
            // キャンセル時は処理は何もしない
        }
    };

    /**
     * Bridge the anonymous callbacks use to reach dispatchPushNotification on the enclosing
     * service.
     */
    public static void showNotification(VmGcmListenerService service) {
        service.dispatchPushNotification();
    }

    /**
     * Parsed data of the message being handled. It is set in onMessageReceived before any other
     * method here reads it.
     */
    public PushData pushData;

    /**
     * An empty title falls back to a fixed app title. With a big picture, the expanded view shows
     * the picture with the message as summary; otherwise it shows the full message as big text.
     */
    public final Notification buildNotification(PendingIntent pendingIntent) {
        final Context context = VmApp.getAppContext();
        String contentTitle;
        if (TextUtils.isEmpty(pushData.title)) {
            contentTitle = "Coke ON";
        } else {
            contentTitle = pushData.title;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notificationChannelId")
                                                 .setContentTitle(contentTitle)
                                                 .setContentText(pushData.message)
                                                 .setSmallIcon(R.mipmap.info_icon_small)
                                                 .setAutoCancel(true)
                                                 .setOngoing(false)
                                                 .setContentIntent(pendingIntent);

        final NotificationCompat.Style style = bigPicture != null
                                                        ? new NotificationCompat.BigPictureStyle().bigPicture(bigPicture).setBigContentTitle(contentTitle).setSummaryText(pushData.message)
                                                        : new NotificationCompat.BigTextStyle().setBigContentTitle(contentTitle).bigText(pushData.message);

        builder.setStyle(style);

        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        } else {
            // Without a downloaded icon, the bundled info icon is decoded and used as the large
            // icon.
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.info_icon));
        }

        return builder.build();
    }

    /**
     * If neither URL is set, the notification is dispatched at once. Otherwise each started
     * download's callback decides when to dispatch.
     */
    public final void downloadImages() {
        largeIcon = null;
        bigPicture = null;

        if (TextUtils.isEmpty(pushData.iconUrl) && TextUtils.isEmpty(pushData.imageUrl)) {
            Logger2.debug("No need to download. Show notification immediately.");
            dispatchPushNotification();
            return;
        }

        // With only one URL set, only that task is created and started; the other field keeps
        // whatever it held before.
        if (!TextUtils.isEmpty(pushData.iconUrl)) {
            iconTask = new ImageDownloadTask();
            iconTask.setListener(largeIconCallback);
            iconTask.execute(pushData.iconUrl);
        }
        if (!TextUtils.isEmpty(pushData.imageUrl)) {
            bigPictureTask = new ImageDownloadTask();
            bigPictureTask.setListener(bigPictureCallback);
            bigPictureTask.execute(pushData.imageUrl);
        }
    }

    /**
     * A message counts as Pinpoint-originated when any intent extra key contains "pinpoint". The
     * loop logs each key it checks and stops at the first match.
     */
    public final boolean isPinpointPush(RemoteMessage remoteMessage) {
        boolean isPinpointPush = false;
        final Bundle bundle = remoteMessage.toIntent().getExtras();

        for (String key : bundle.keySet()) {
            Logger2.debug("RemoteMessage bundle key: " + key + " value: " + bundle.get(key).toString());
            if (key.contains("pinpoint")) {
                isPinpointPush = true;
                break;
            }
        }

        return isPinpointPush;
    }

    /**
     * The default lights are added on top of what the builder set. pushTypeId is the notification
     * id, so a newer push of the same type replaces the older notification.
     */
    public final void postNotification(PendingIntent pendingIntent) {
        NotificationManager nm = (NotificationManager) VmApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification noti = buildNotification(pendingIntent);
        noti.defaults |= Notification.DEFAULT_LIGHTS;
        nm.notify(pushData.pushTypeId, noti);
    }

    /**
     * Copies the data map into string extras. A null or empty map yields an empty bundle.
     */
    public final Bundle toBundle(final Map<String, String> map) {
        Bundle bundle = new Bundle();
        if (map != null && !map.isEmpty()) {
            for (String key: map.keySet()) {
                bundle.putString(key, map.get(key));
            }
        }
        return bundle;
    }

    /**
     * Records the receipt in secure data and logs an analytics event according to the type, then
     * picks the PendingIntent the posted notification opens. While an activity is visible, types
     * 1004, 1008 and 1009 show the important notification and return, so nothing is posted here.
     * Type 1003 logs no event, 1005 records nothing, and unknown types only get the default
     * intent.
     */
    public final void dispatchPushNotification() {
        PendingIntent contentIntent;
        Map<AnalyticsKey2, String> events = new HashMap<>();
        switch (pushData.pushTypeId) {
            case 1001:
                // The recorded value for news carries the message text; for example, the message
                // "Sale" is stored as "news_Sale".
                VmApp.getInstance().updateSecureData("receive-message", "push", "news_" + pushData.message);
                events.put(AnalyticsKey2.NEWS_ID, pushData.newsId);
                AnalyticsTracker.logEvent(VmApp.getAppContext(), PushType.PUSH_RECEIVE_NEWS, events);
                contentIntent = PendingIntentFactory.createNewsIntent(pushData.message, pushData.newsId);
                break;
            case 1002:
                VmApp.getInstance().updateSecureData("receive-message", "push", "ticket_expiration_date_message");
                AnalyticsTracker.logEvent(VmApp.getAppContext(), PushType.PUSH_RECEIVE_TICKET, null);
                contentIntent = PendingIntentFactory.createTicketIntent();
                break;
            case 1003:
                VmApp.getInstance().updateSecureData("receive-message", "push", "dormant_message");
                contentIntent = PendingIntentFactory.createDormantUserIntent();
                break;
            case 1004:
                // For a URL push, the recorded value is the URL itself, which is also the
                // analytics parameter.
                VmApp.getInstance().updateSecureData("receive-message", "push", pushData.url);
                events.put(AnalyticsKey2.URL, pushData.url);
                AnalyticsTracker.logEvent(VmApp.getAppContext(), PushType.PUSH_RECEIVE_URL, events);
                if (VmApp.isActivityVisible()) {
                    showImportantNotification(false, null, 0);

                    return;
                } else {
                    contentIntent = PendingIntentFactory.createUrlIntent(pushData.url);
                }

                break;
            case 1005:
                AnalyticsTracker.logEvent(VmApp.getAppContext(), PushType.PUSH_RECEIVE_WALK, null);
                contentIntent = PendingIntentFactory.createWalkIntent();
                break;
            case 1006:
                VmApp.getInstance().updateSecureData("receive-message", "push", "teamchallenge_message");
                AnalyticsTracker.logEvent(VmApp.getAppContext(), PushType.PUSH_RECEIVE_TEAM_CHALLENGE, null);
                contentIntent = PendingIntentFactory.createTeamChallengeIntent();
                break;
            case 1007:
                VmApp.getInstance().updateSecureData("receive-message", "push", "2wkchallenge_message");
                AnalyticsTracker.logEvent(VmApp.getAppContext(), PushType.PUSH_RECEIVE_TWO_WEEKS_CHALLENGE, null);
                contentIntent = PendingIntentFactory.createTwoWeeksChallengeIntent();
                break;
            case 1008:
                VmApp.getInstance().updateSecureData("receive-message", "push", "wallet_pay_message");
                AnalyticsTracker.logEvent(VmApp.getAppContext(), PushType.PUSH_RECEIVE_WALLET_PAY, null);
                if (VmApp.isActivityVisible()) {
                    // While visible, a wallet payment push opens the usage history page in the pay
                    // web view, under the wallet history title.
                    showImportantNotification(true, ApiEndpoints.getUsageHistoryUrl(), R.string.walletHistoryTitle);
                    return;
                } else {
                    contentIntent = PendingIntentFactory.createWalletPayIntent();
                }
                break;
            case 1009:
                VmApp.getInstance().updateSecureData("receive-message", "push", "wallet_expiration_date_message");
                AnalyticsTracker.logEvent(VmApp.getAppContext(), PushType.PUSH_RECEIVE_WALLET_EXPIRATION_DATE, null);
                if (VmApp.isActivityVisible()) {
                    // While visible, a wallet expiration push opens the wallet index page in the
                    // pay web view, under the wallet top title.
                    showImportantNotification(true, ApiEndpoints.getWalletIndexUrl(null), R.string.walletTopTitle);
                    return;
                } else {
                    contentIntent = PendingIntentFactory.createWalletExpirationIntent();
                }
                break;
            default:
                contentIntent = PendingIntentFactory.createDefaultIntent();
                break;
        }
        postNotification(contentIntent);
    }

    /**
     * Types 1001 to 1003 record the receipt and show a dialog if a BaseActivity is current. Types
     * 1005 to 1007 only record or log, and no notification is posted for them.
     */
    public final void handleForegroundPush() {
        Map<AnalyticsKey2, String> events;
        switch (pushData.pushTypeId) {
            case 1001:
                VmApp.getInstance().updateSecureData("receive-message", "push", "news_" + pushData.message);
                events = new HashMap<>();
                events.put(AnalyticsKey2.NEWS_ID, pushData.newsId);
                AnalyticsTracker.logEvent(VmApp.getAppContext(), PushType.PUSH_RECEIVE_NEWS, events);

                // A shown screen that is not a BaseActivity (the maintenance screen, the video)
                // gets no dialog.
                if (VmApp.isActivityVisible() && VmApp.getCurrentBaseActivity() != null) {
                    final BaseActivity activity = VmApp.getCurrentBaseActivity();
                    activity.showVmNewsDialogFragment(pushData.newsId);
                }
                break;
            case 1002:
                VmApp.getInstance().updateSecureData("receive-message", "push", "ticket_expiration_date_message");
                AnalyticsTracker.logEvent(VmApp.getAppContext(), PushType.PUSH_RECEIVE_TICKET, null);

                if (VmApp.isActivityVisible() && VmApp.getCurrentBaseActivity() != null) {
                    final BaseActivity activity = VmApp.getCurrentBaseActivity();
                    activity.showVmTicketExpirationReminderDialogFragment(activity.getString(R.string.ticketExpirationReminder));
                }
                break;
            case 1003:
                VmApp.getInstance().updateSecureData("receive-message", "push", "dormant_message");
                if (VmApp.isActivityVisible() && VmApp.getCurrentBaseActivity() != null) {
                    final BaseActivity activity = VmApp.getCurrentBaseActivity();
                    activity.showVmDormantUserDialogFragment(activity.getString(R.string.dormantUserDialogMessage));
                }
                break;
            // Types 1004, 1008 and 1009 record and log their events later, in
            // dispatchPushNotification, because downloadImages ends there.
            case 1004:
                // The visibility check runs again here. If no activity is visible by now,
                // downloadImages is not called and nothing is posted for this push.
                if (VmApp.isActivityVisible()) {
                    downloadImages();
                }
                break;
            case 1005:
                AnalyticsTracker.logEvent(VmApp.getAppContext(), PushType.PUSH_RECEIVE_WALK, null);
                break;
            case 1006:
                VmApp.getInstance().updateSecureData("receive-message", "push", "teamchallenge_message");
                AnalyticsTracker.logEvent(VmApp.getAppContext(), PushType.PUSH_RECEIVE_TEAM_CHALLENGE, null);
                break;
            case 1007:
                VmApp.getInstance().updateSecureData("receive-message", "push", "2wkchallenge_message");
                AnalyticsTracker.logEvent(VmApp.getAppContext(), PushType.PUSH_RECEIVE_TWO_WEEKS_CHALLENGE, null);
                break;
            case 1008:
                if (VmApp.isActivityVisible()) {
                    downloadImages();
                }
                break;
            case 1009:
                if (VmApp.isActivityVisible()) {
                    downloadImages();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts a heads-up notification whose tap opens HomeActivity with the target screen on top.
     * The channel is created on every call; Android allows re-creating a channel with the same id.
     */
    public final void showImportantNotification(boolean usePayWebView, String url, int title) {

        NotificationManager nm = (NotificationManager) VmApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        final String notificationChannelName = VmApp.getAppContext().getString(R.string.important_notification_channel);
        final NotificationChannel notificationChannel = new NotificationChannel("importantNotificationChannelId", notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
        nm.createNotificationChannel(notificationChannel);

        Intent homeIntent = new Intent(VmApp.getAppContext(), HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent targetIntent;

        // With usePayWebView, the URL and title resource go to PayWebViewActivity. Otherwise the
        // pushed URL is routed by UrlRouter and given the news detail title.
        if (usePayWebView) {
            targetIntent = new Intent(getApplicationContext(), PayWebViewActivity.class);
            targetIntent.putExtra("url", url);
            targetIntent.putExtra("title", title);
        } else {
            String pushedUrl = pushData.url;
            targetIntent = UrlRouter.buildIntent(this, pushedUrl, UrlRouter.UrlType.NORMAL_MUST_CAMPAIGN_KEY);
            targetIntent.putExtra("title", R.string.titleNewsDetail);
        }
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // getActivities builds a back stack, so the last intent is shown and Back returns to
        // HomeActivity.
        Intent[] intents = { homeIntent, targetIntent };

        // The truncated current time is the request code, so this PendingIntent differs from
        // earlier ones instead of sharing them. FLAG_IMMUTABLE keeps its intents from being
        // changed by the sender.
        PendingIntent pIntent = PendingIntent.getActivities(
            VmApp.getAppContext(),
            (int) System.currentTimeMillis(),
            intents,
            PendingIntent.FLAG_IMMUTABLE);

        // The bundled icon is decoded first and replaced by the downloaded one if present.
        Bitmap iconBitmap = BitmapFactory.decodeResource(VmApp.getAppContext().getResources(), R.mipmap.info_icon);

        if (largeIcon != null) {
            iconBitmap = largeIcon;
        }
        String contentTitle;
        if (TextUtils.isEmpty(pushData.title)) {
            contentTitle = "Coke ON";
        } else {
            contentTitle = pushData.title;
        }
        final NotificationCompat.Style style;

        if (bigPicture != null) {
            style = new NotificationCompat.BigPictureStyle().bigPicture(bigPicture).setBigContentTitle(contentTitle).setSummaryText(pushData.message);
        } else {
            style = new NotificationCompat.BigTextStyle().setBigContentTitle(contentTitle).bigText(pushData.message);
        }
        final Notification noti = new NotificationCompat.Builder(VmApp.getAppContext(), "importantNotificationChannelId")
                                          .setContentTitle(contentTitle)
                                          .setContentText(pushData.message)
                                          .setWhen(System.currentTimeMillis())
                                          .setSmallIcon(R.mipmap.info_icon_small)
                                          .setLargeIcon(iconBitmap)
                                          .setAutoCancel(true)
                                          .setStyle(style)
                                          .setPriority(NotificationCompat.PRIORITY_MAX)
                                          .setContentIntent(pIntent).build();
        // This uses the same id as postNotification, so it also replaces a regular notification of
        // the same type.
        nm.notify(pushData.pushTypeId, noti);
    }

    /**
     * A refreshed token (this service holds the manifest's MESSAGING_EVENT filter) is sent to the
     * backend through RegistrationIntentService's handling, here on this service's worker thread:
     * Android 8.0 and later refuse to start a background service while the app is in the background.
     */
    @Override
    public void onNewToken(String token) {
        // The service object is created with new rather than started, so handleToken runs
        // synchronously on this thread and reads its state through VmApp.
        new RegistrationIntentService().handleToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Pinpoint detection comes first because it decides which PushData constructor reads the
        // bundle.
        boolean isPinpointPush = isPinpointPush(remoteMessage);
        Logger2.debug("#MESSAGE: isPinpointPush:" + Boolean.toString(isPinpointPush));
        Bundle data = toBundle(remoteMessage.getData());
        Logger2.debug("#MESSAGE: on message received: " + data);

        if (isPinpointPush) {
            Logger2.debug("on Pinpoint push received");
            pushData = new PushData(data);
        } else {
            Logger2.debug("on FirebaseCloudMessaging push received");
          pushData = new PushData(remoteMessage, data);
        }
        String pushType = pushData.pushType;
        // An unknown type is only logged and handling continues; the later switches go by
        // pushTypeId, not this string.
        if (pushType == null) {
            Logger2.error("Unknown push type");
        }

        Logger2.debug("pushType : " + pushType + "  message : " + pushData.message);

        Logger2.info("data=" + data);
        Logger2.info("converted data = " + pushData);

        // Silent Push
        if (pushData.isSilent) {
            Logger2.debug("isSilentPush: SilentPushの場合、Push通知を生成しない");
            // A silent push asks for the step count upload, run as a job once a network is up.
            JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling with the fixed WALK_JOB_ID replaces any pending job with that id, so
            // repeated silent pushes lead to one upload.
            scheduler.schedule(new JobInfo.Builder(WALK_JOB_ID, new ComponentName(this, WalkPushTaskService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
            return;
        }

        // Visibility is read once here to choose the route; the foreground path may check it again
        // per type.
        if (VmApp.isActivityVisible()) {
            handleForegroundPush();
        } else {
            downloadImages();
        }
    }
}
