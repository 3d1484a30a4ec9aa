/*
 * Builds the reminder for tickets near expiry: a fixed title, the server's message as its body,
 * and two buttons, one to show the tickets and one to close.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 有効期限の近いチケットのお知らせ（メッセージはサーバーから）。1: チケットを見る、2: 閉じる。
 */
public class TicketReminderDialog extends MessageDialogFragment {

    public static TicketReminderDialog newInstance(String message) {
        TicketReminderDialog dialog = new TicketReminderDialog();
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.ticketExpirationReminder), message, 0,
                R.string.infraShowTickets, R.string.infraClose));
        return dialog;
    }
}
