/*
 * Keeps a started service resident by arming an exact alarm that restarts it through a
 * PendingIntent carrying the restart extra. Each start does one of two things: it re-arms the
 * alarm getIntervalMS ahead and returns START_STICKY, or it cancels the alarm and stops. It stops
 * when the start came from the alarm or from a system re-creation and the subclass's enable flag
 * is off. Removing the app's task arms a restart 1.5 seconds out. The intent, PendingIntent and
 * AlarmManager are built lazily and shared by stopResident and createRecoveryTimer, so a cancel
 * matches the alarm that was set.
 */
package jp.co.galrevik.cocacolasdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class CCAutoRecoveryService extends Service {
    private static final String EXTRA_RESTART = "restart";

    /**
     * Explicit intent to the concrete subclass with the restart extra set; it is what the alarm
     * delivers back to onStartCommand.
     */
    private Intent mRecoveryIntent;
    private PendingIntent mRecoverIntent;
    private AlarmManager mAm;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        onInit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // a null intent means the system restarted the service
        boolean restartFlag = intent == null || intent.getBooleanExtra(EXTRA_RESTART, false);

        // Only restarts can stop here; an ordinary start takes the else branch even when the flag
        // is off, and createRecoveryTimer then skips arming.
        if (restartFlag && !getServiceEnableFlag()) {
            stopResident(getApplicationContext());
            return Service.START_NOT_STICKY;
        } else {
            createRecoveryTimer();
            return Service.START_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (getServiceEnableFlag()) {
            // Short fixed delay so the service comes back soon after its task is swiped away.
            createRecoveryTimer(System.currentTimeMillis() + 1500);
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Delay between restart alarms in milliseconds (30 s); subclasses may override it.
     */
    public long getIntervalMS() {
        return 30000;
    }

    /**
     * Starts without the restart extra, so onStartCommand takes the arming branch.
     */
    public CCAutoRecoveryService startResident(Context context) {
        Intent intent = new Intent(context, this.getClass());
        context.startService(intent);
        return this;
    }

    public void stopResident(Context context) {
        if (mRecoveryIntent == null) {
            mRecoveryIntent = new Intent(this, getClass());
            mRecoveryIntent.putExtra(EXTRA_RESTART, true);
        }
        if (mRecoverIntent == null) {
            // Request code 0 with the same intent yields a PendingIntent matching the one
            // createRecoveryTimer armed, so the cancel below removes that alarm.
            mRecoverIntent = PendingIntent.getService(this, 0, mRecoveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (mAm == null) {
            mAm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }

        mAm.cancel(mRecoverIntent);

        stopSelf();
    }

    public void createRecoveryTimer() {
        if (getServiceEnableFlag()) {
            createRecoveryTimer(System.currentTimeMillis() + getIntervalMS());
        }
    }

    public void createRecoveryTimer(long runAt) {
        if (mRecoveryIntent == null) {
            mRecoveryIntent = new Intent(this, getClass());
            mRecoveryIntent.putExtra(EXTRA_RESTART, true);
        }
        if (mRecoverIntent == null) {
            mRecoverIntent = PendingIntent.getService(this, 0, mRecoveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (mAm == null) {
            mAm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }

        // RTC uses wall-clock time without waking the device; a later call replaces the earlier
        // alarm because the PendingIntent matches.
        mAm.setExactAndAllowWhileIdle(AlarmManager.RTC, runAt, mRecoverIntent);
    }

    public abstract void onInit();
    public abstract boolean getServiceEnableFlag();
}
