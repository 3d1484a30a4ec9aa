/*
 * Each test drives one of the app's push services by calling its callbacks directly and then
 * checks what they left behind: a posted notification, a dialog fragment on the shown activity, an
 * analytics log line, a scheduled job, or the device token the stub backend holds. Push tests
 * build a RemoteMessage whose data carries "pushType" and look the result up under that same
 * number as the notification id. Token tests start the stub backend in try-with-resources, create
 * a user, put its access token on the VmApp singleton, then poll with await because the upload
 * finishes asynchronously.
 */
package jp.co.galrevik.vmapp.notification;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.MaintenanceInformationActivity;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;
import jp.co.galrevik.vmapp.ui.support.LicenseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.backend.Backend;
import stubs.backend.BackendServer;
import stubs.backend.StubSetting;
import unnamed.PushUtils;

/**
 * A push received while the app is in the background becomes a notification that opens the splash screen with
 * the push's action; one received while a screen is shown becomes a dialog on that screen; a silent push shows
 * nothing and starts the step count upload job. A new device token is sent to the backend once; the same token,
 * once accepted, is not sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class VmGcmListenerServiceTest {

    /**
     * The application context, so the notification manager and job scheduler fetched from it are
     * the ones the services post to.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void backgroundPushPostsNotificationThatOpensSplash() {
        PushUtils.init();
        VmGcmListenerService service = Robolectric.setupService(VmGcmListenerService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("pushType", "1002")
                .addData("title", "チケット").addData("message", "有効期限が近づいています").build());

        // The pushType "1002" above is also the id the notification is found under.
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(1002);
        // The channel is checked to exist in the manager, not only named on the notification.
        assertNotNull("its channel exists", manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("チケット", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("有効期限が近づいています", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        // The intent wrapped inside the notification's PendingIntent, which is what a tap would
        // start.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("jp.co.galrevik.vmapp.notification.VmGcmListenerService.TICKET", opened.getAction());
    }

    @Test
    public void foregroundPushShowsDialogOnTheScreenInsteadOfNotification() {
        // Marked before the activity and the service are created, so the service sees setup as
        // finished.
        VmApp.getInstance().markSetupFinished();
        LicenseActivity screen = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        VmGcmListenerService service = Robolectric.setupService(VmGcmListenerService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("pushType", "1002").build());
        // Runs anything the service posted to the main thread before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // The framework fragment manager is searched, not a support one, under the dialog's tag.
        assertNotNull(screen.getFragmentManager().findFragmentByTag("VmTicketExpirationReminderDialogFragment"));
        // Shown as a dialog, so nothing is posted under id 1002.
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1002));
    }

    @Test
    public void foregroundPushOnTheMaintenanceScreenIsRecordedWithoutDialog() {
        // Setup is not marked finished here, and only the analytics log is checked.
        Robolectric.buildActivity(MaintenanceInformationActivity.class).setup();
        VmGcmListenerService service = Robolectric.setupService(VmGcmListenerService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("pushType", "1002").build());

        // The trailing space in the event name keeps a longer event name that starts with
        // "push_receive_ticket" from matching.
        assertTrue(ShadowLog.getLogsForTag("VmApp").stream()
                .anyMatch(log -> log.msg.contains("Analytics event: push_receive_ticket ")));
    }

    @Test
    public void foregroundWalletPayPushIsLoggedOnceAndPostsItsNotification() {
        VmApp.getInstance().markSetupFinished();
        Robolectric.buildActivity(LicenseActivity.class).setup();
        VmGcmListenerService service = Robolectric.setupService(VmGcmListenerService.class);
        // Unlike "1002", this foreground type still gets a notification.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("pushType", "1008").build());

        assertNotNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1008));
        // Counted rather than matched with anyMatch, so a second log of the same event fails the
        // test.
        long logged = ShadowLog.getLogsForTag("VmApp").stream()
                .filter(log -> log.msg.contains("Analytics event: push_receive_wallet_pay ")).count();
        assertEquals(1, logged);
    }

    @Test
    public void silentPushStartsStepUploadInsteadOfNotification() {
        VmGcmListenerService service = Robolectric.setupService(VmGcmListenerService.class);
        // "silentPush" set to "1" selects the silent path for this type.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("pushType", "1005")
                .addData("silentPush", "1").build());

        // A silent push posts no notification under its id.
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1005));
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // getPendingJob returns null when no job has this id, so a missing job fails here with an
        // exception.
        assertEquals(WalkPushTaskService.class.getName(),
                scheduler.getPendingJob(VmGcmListenerService.WALK_JOB_ID).getService().getClassName());
    }

    @Test
    public void refreshedTokenReachesTheBackend() throws Exception {
        try (BackendServer server = StubSetting.start(context)) {
            // A fresh user whose deviceToken field records what the backend last accepted.
            Backend.User user = server.backend.newUser(null);
            // The requests below use the access token of the user just created.
            VmApp.getInstance().setAccessToken(user.accessToken);

            Robolectric.setupService(VmGcmListenerService.class).onNewToken("fresh-token");

            // The backend holds the token as Base64 of its UTF-8 bytes with no line breaks, so
            // "fresh-token" is compared in that encoded form.
            String sent = Base64.encodeToString("fresh-token".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            // Polls until the asynchronous upload reaches the stub backend.
            await("token kept", () -> sent.equals(user.deviceToken));

            // the instance id service's refresh too
            Robolectric.setupService(VmInstanceIDListenerService.class).onNewToken("newer-token");
            // The second service's refresh must replace the earlier token for the same user.
            String newer = Base64.encodeToString("newer-token".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            await("newer token kept", () -> newer.equals(user.deviceToken));
        }
    }

    @Test
    public void newDeviceTokenIsSentOnce() throws Exception {
        try (BackendServer server = StubSetting.start(context)) {
            Backend.User user = server.backend.newUser(null);
            VmApp.getInstance().setAccessToken(user.accessToken);
            RegistrationIntentService service = Robolectric.setupService(RegistrationIntentService.class);

            // Sent through updateDeviceToken, the token reaches the backend as it is: the check
            // below compares "token-1" without Base64.
            service.updateDeviceToken("token-1");
            await("token sent", () -> VmApp.getInstance().isRegistrationIdUpdated());
            assertEquals("token-1", user.deviceToken);

            // the accepted token again: nothing is sent (a send first clears the flag)
            service.updateDeviceToken("token-1");
            // Checked at once, without await, because no send starts to clear the flag.
            assertTrue(VmApp.getInstance().isRegistrationIdUpdated());

            service.updateDeviceToken("token-2");
            // A different token is sent again.
            await("new token sent", () -> "token-2".equals(user.deviceToken));
        }
    }
}
