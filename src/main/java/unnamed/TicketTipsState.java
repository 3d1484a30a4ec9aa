package unnamed;

import android.content.Context;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * Whether the ticket tab's tips bubble has been dismissed (kept in the app's private_config
 * preferences).
 */
public final class TicketTipsState {

    public static final TicketTipsState instance = new TicketTipsState();

    private static final String KEY_DISMISSED = "ticketTipsDismissed";

    private TicketTipsState() {
    }

    public boolean isDismissed() {
        return VmApp.getAppContext().getSharedPreferences("private_config", Context.MODE_PRIVATE)
                .getBoolean(KEY_DISMISSED, false);
    }
}
