/*
 * Builds and posts one local notification whose text, launch intent and vibration are chosen by an
 * integer ID. showLocalNotification maps each handled ID to a message string and an intent action
 * that opens SplashActivity. Some cases add extras or record a label through updateSecureData on
 * the shared VmApp instance. Some IDs first check app state, such as ticket readiness or the
 * machine notice setting, and return without posting; unhandled IDs also return early. Every other
 * case reaches a common tail that wraps the intent in a PendingIntent and posts the notification
 * under the same ID, so a repeated ID replaces its earlier notification.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;

/**
 * VendingMachineの状態をもとにしたローカル通知を表示します。
 */
public class LocalNotificationSender {

    /**
     * 通知IDをもとにローカル通知を表示します。
     *
     * @param id 通知ID
     */
    public static void showLocalNotification(final int id) {

        // コンテキスト取得&各種オプジェクト生成 //
        final Context context = VmApp.getAppContext();
        // The manager is fetched before the switch, even though only the final notify call uses
        // it.
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent intent = new Intent(context, SplashActivity.class);
        String message;
        // A single zero is a wait of 0 ms with no vibration after it, so only the cases that
        // replace this pattern vibrate.
        long vibrationPattern[] = {0};

        // IDからメッセージを生成 //
        switch (id) {

            // Session state is cleared whenever no activity is visible, whether the notification
            // is skipped or posted, so a backgrounded app ends this case without that state.
            case 2005: // 購入してください

                // 通知が必要かチェック。不要の場合は送信しない
                if (!VmApp.getInstance().isTicketReady()) {

                    Logger2.debug("通知は不要のため、ここで終了");

                    // アプリがバックグランドの場合は、セッション状態をクリア
                    if (!VmApp.isActivityVisible()) {
                        VmApp.getInstance().clearSessionState();
                    }
                    return;
                }

                message = VmApp.getInstance().getCouponCode();
                if (message != null) {
                    // Removes every carriage return and line feed, for example "AB\r\nCD" becomes
                    // "ABCD". A null coupon code becomes an empty message, so the stored label is
                    // then just "mustbuy_news_".
                    message = message.replaceAll("\\r|\\n", "");
                } else {
                    message = "";
                }
                intent.setAction("LocalNotificationSender.MUST_BUY");
                intent.putExtra("NEWS_ID", VmApp.getInstance().getLoginToken());
                intent.putExtra("MESSAGE", message);
                // The label is built after newline removal, so it matches the message placed in
                // the intent.
                VmApp.getInstance().updateSecureData("receive-message", "local", "mustbuy_news_" + message);

                // アプリがバックグランドの場合は、セッション状態をクリア
                if (!VmApp.isActivityVisible()) {
                    VmApp.getInstance().clearSessionState();
                }

                break;

            case 2006:     // ティケット受信

                // The three extras are read from VmApp when the notification is built, so they
                // carry whatever values it holds at that moment.
                message = context.getString(R.string.notification_ticket_received);
                intent.setAction("LocalNotificationSender.TICKET_PRESENT");
                intent.putExtra("PRESENTED_MESSAGE_URL", VmApp.getInstance().getLastPaymentId());
                intent.putExtra("PRESENTED_TICKET_ID", VmApp.getInstance().getLastLocationTime());
                intent.putExtra("PRESENTED_TICKET_URL", VmApp.getInstance().getPurchaseCode());
                VmApp.getInstance().updateSecureData("receive-message", "local", "ticket_present");
                break;

            // The three region-entry cases (2001, 2008, 2009) share this notice-setting gate, the
            // same message and the same vibration. They differ only in intent action and stored
            // label.
            case 2001:    // 自販機通信可能エリアに入る

                // 自販機からの通知設定をチェック。OFFの場合は送信しない
                if (!VmApp.getInstance().isVmNoticeOn()) {
                    Logger2.info("自販機からの通知設定がオフのため、通知はキャンセル。");
                    return;
                }

                message = context.getString(R.string.notification_enter_vm_region);
                // Pattern {0, 500} means wait 0 ms, then vibrate for 500 ms.
                vibrationPattern = new long[]{0, 500};
                intent.setAction("LocalNotificationSender.ENTER_VM_REGION");
                VmApp.getInstance().updateSecureData("receive-message", "local", "vm_message");
                break;

            // This and the following connection cases only set text and action. They have no gate
            // and store no label, and they keep the non-vibrating default pattern.
            case 2004:     // スタンプを獲得する！

                message = context.getString(R.string.notification_getting_stamp);
                intent.setAction("LocalNotificationSender.GETTING_STAMP");
                break;

            case 2007:     // チケットを獲得する！

                message = context.getString(R.string.notification_getting_ticket);
                intent.setAction("LocalNotificationSender.GETTING_TICKET");
                break;

            case 2003:     // 接続完了

                message = context.getString(R.string.notification_vm_completion_of_connection);
                intent.setAction("LocalNotificationSender.VM_COMPLETION_OF_CONNECTION");
                break;

            case 2002:                // 接続終了
            {
                message = context.getString(R.string.notification_vm_disconnection);
                intent.setAction("LocalNotificationSender.VM_DISCONNECTION");
                break;
            }


            case 2008:    // CVM通知可能エリアに入る

                // 自販機からの通知設定をチェック。OFFの場合は送信しない
                if (!VmApp.getInstance().isVmNoticeOn()) {
                    Logger2.info("自販機からの通知設定がオフのため、通知はキャンセル。");
                    return;
                }

                message = context.getString(R.string.notification_enter_vm_region);
                vibrationPattern = new long[]{0, 500};
                intent.setAction("LocalNotificationSender.ENTER_CVM_REGION");
                VmApp.getInstance().updateSecureData("receive-message", "local", "vm_message_cvm");
                break;

            case 2010:     // CVM接続完了

                message = context.getString(R.string.notification_vm_completion_of_connection);
                intent.setAction("LocalNotificationSender.CVM_COMPLETION_OF_CONNECTION");
                break;

            case 2012:                // CVM接続終了
            {
                message = context.getString(R.string.notification_vm_disconnection);
                intent.setAction("LocalNotificationSender.CVM_DISCONNECTION");
                break;
            }

            case 2009: // 未知の自販機 通知可能エリアに入る

                // 自販機からの通知設定をチェック。OFFの場合は送信しない
                if (!VmApp.getInstance().isVmNoticeOn()) {
                    Logger2.info("自販機からの通知設定がオフのため、通知はキャンセル。");
                    return;
                }

                message = context.getString(R.string.notification_enter_vm_region);
                vibrationPattern = new long[]{0, 500};
                intent.setAction("LocalNotificationSender.ENTER_UNKNOWN_REGION");
                VmApp.getInstance().updateSecureData("receive-message", "local", "vm_message_unknown_vm");
                break;

            case 2011:     // 未知の自販機 接続完了

                message = context.getString(R.string.notification_vm_completion_of_connection);
                intent.setAction("LocalNotificationSender.UNKNOWN_COMPLETION_OF_CONNECTION");
                break;

            case 2013:                // 未知の自販機 接続終了
            {
                message = context.getString(R.string.notification_vm_disconnection);
                intent.setAction("LocalNotificationSender.UNKNOWN_DISCONNECTION");
                break;
            }

            // Any other ID posts nothing and leaves no trace except this log line.
            default:
                Logger2.info("その他の通知IDは、ローカル通知を行わない。");
                return;
        }

        // PendingIntentの生成
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // BigTextStyle を作成する
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The expanded style repeats the app name as its title and shows the full message, which
        // the collapsed content text may cut short.
        bigTextStyle.setBigContentTitle(context.getString(R.string.app_name));
        bigTextStyle.bigText(message).build();

        // Notification Channel の設定
        final String notificationChannelId = "notificationChannelId";
        // Every case passes request code 0 and targets the same activity, so the pending intents
        // differ only by action. FLAG_UPDATE_CURRENT makes a repeat of one action carry the newest
        // extras. Auto-cancel removes the notification once it is tapped. The large icon bitmap is
        // decoded from resources on each call.
        Notification notification = new NotificationCompat.Builder(context, notificationChannelId)
                .setContentIntent(pendingIntent)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.mipmap.info_icon_small)
                .setLargeIcon(BitmapFactory.decodeResource(VmApp.getAppContext().getResources(), R.mipmap.info_icon))
                .setAutoCancel(true)
                .setOngoing(false)
                .setStyle(bigTextStyle)
                .setVibrate(vibrationPattern)
                .build();

        // ライトの設定(デフォルトのライト）
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // 通知を表示
        notificationManager.notify(id, notification);
    }
}
