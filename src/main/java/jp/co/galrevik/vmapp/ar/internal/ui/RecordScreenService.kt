/*
 * Runs as a foreground service that passes a screen-capture permission result on to the record
 * controller. Each start command reads the shared record view and controller from the VmApp
 * singleton, posts the foreground notification, unpacks resultCode, requestCode and the data
 * Intent from the start Intent, and forwards them with the view to controller.onActivityResult.
 * The forwarding happens only when both the view and the controller exist. onDestroy removes the
 * notification.
 */
package jp.co.galrevik.vmapp.ar.internal.ui

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import com.zaltador.cokeon.R

import jp.co.galrevik.vmapp.common.VmApp

class RecordScreenService: Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * The same id is passed to startForeground on every start, so repeated starts reuse one
     * notification.
     */
    private val notificationId = 1011

    // Service がバックグランド化防ぐために必要
    private fun showForegroundNotification() {
        val builder = Notification.Builder(applicationContext)
        builder.setContentTitle(getString(R.string.record_title))
            .setSmallIcon(R.mipmap.record_icon)
            .setContentIntent(PendingIntent.getActivity(this, 0, Intent(), 0))
        val notification: Notification
        // Notification channels exist only from Android O. On those versions the low-importance
        // channel is created and attached to the builder, and creating it again with the same id
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "cokeon_notification_id"

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(channelId,
                " ",
                NotificationManager.IMPORTANCE_LOW)

            notificationManager.createNotificationChannel(notificationChannel)

            builder.setChannelId(channelId)
        }
        notification = builder.build()
        notification.defaults = Notification.DEFAULT_SOUND
        startForeground(notificationId, notification)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Passing true also removes the notification posted by startForeground.
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val view = VmApp.getInstance().getRecordView()

        val controller = VmApp.getInstance().getRecordController()

        showForegroundNotification()

        // 結果を受け取る
        val resultCode = intent?.getIntExtra("resultCode", -1) ?: -1
        // A null Intent or a missing extra gives -1 for both codes and null for data, and those
        // values are still forwarded.
        val requestCode = intent?.getIntExtra("requestCode", -1) ?: -1
        val data = intent?.getParcelableExtra<Intent>("data")

        if (controller != null && view != null) {
            // 画面キャプチャのリクエストの結果処理し、渡す
            controller.onActivityResult(requestCode, resultCode, data, view)
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
