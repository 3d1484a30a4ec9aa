/*
 * Runs a background job that fetches step counts, uploads any unsent ones and shows walk
 * notifications from the reply. onStartJob starts the fetch with an UploadCompleteListener, which
 * hands off to UploadResponseListener. That listener calls postNotificationsFor, which builds each
 * notification with buildNotification and createContentIntent. Tapping a notification opens
 * ChallengeActivity with the push_walk extra.
 */
package jp.co.galrevik.vmapp.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zaltador.cokeon.R;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.util.List;

import jp.co.galrevik.vmapp.api.model.walk.NotificationInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.walk.ChallengeActivity;

import unnamed.HealthConnectManager;
import unnamed.Logger;

public class WalkPushTaskService extends JobService {
    // Lets the upload listener post notifications for this service
    public static void postNotificationsFor(WalkPushTaskService service, List<NotificationInfo> list) {
        service.postNotifications(list);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger.info("Start:Upload Step count by Silent Push");
        // This client goes into UploadCompleteListener. UploadResponseListener reads it back from
        // that listener, so the whole chain uses one instance.
        final HealthConnectManager stepSyncClient = VmApp.getInstance().getApiClient();

        if (!stepSyncClient.isAvailable()) {
            // Returning false tells the dispatcher the job is already done, so this path needs no
            // jobFinished call.
            return false;
        }
        stepSyncClient.fetchSteps(VmApp.getAppContext(), new UploadCompleteListener(this, stepSyncClient, jobParameters));

        // Returning true leaves the work pending. The listener chain calls jobFinished with these
        // jobParameters on every outcome.
        return true;
    }

    public final Notification buildNotification(NotificationInfo info) {
        PendingIntent contentIntent = createContentIntent(info.id);
        // Notifications go to the channel id notificationChannelId. On API 26 and later a channel
        // with that id must exist, or the notification is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder (VmApp.getAppContext(), "notificationChannelId");
        // Auto-cancel removes the notification when it is tapped. BigTextStyle lets long text
        // expand.
        builder.setContentTitle(info.title)
                .setContentText(info.text)
                .setSmallIcon(R.mipmap.info_icon_small)
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(info.title).bigText(info.text));
        return builder.build();
    }

    public final PendingIntent createContentIntent(long notificationId) {
        Intent contentIntent = new Intent (VmApp.getAppContext(), ChallengeActivity.class);
        // The intent is built on the application context rather than an activity, so it must start
        // in a new task.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentIntent.putExtra ("push_walk", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // The request code is the notification id, so each id gets its own PendingIntent
            // instead of sharing one whose extras would be replaced. For example, ids 3 and 4 give
            // request codes 3 and 4.
            return PendingIntent.getActivity (VmApp.getAppContext(), (int)notificationId, contentIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity (VmApp.getAppContext(), (int)notificationId, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    public final void postNotifications(List<NotificationInfo> list) {
        NotificationManager manager = (NotificationManager) VmApp.getAppContext().getSystemService (Context.NOTIFICATION_SERVICE);
        // Without a manager nothing is posted and no receive-message entry is written.
        if (manager == null) {
            Logger.error("Error: unable to get notification manager");
            return;
        }
        for (NotificationInfo info : list) {
            Notification notification = buildNotification(info);
            // Posting again with an id already shown replaces that notification rather than adding
            // another.
            manager.notify((int)info.id, notification);

            // Runs once for each posted notification, so an empty list posts nothing and writes no
            // entry.
            VmApp.getInstance().updateSecureData("receive-message", "local", "walk_message");
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False means a job stopped by the system before it finishes is not rescheduled.
        return false;
    }
}
