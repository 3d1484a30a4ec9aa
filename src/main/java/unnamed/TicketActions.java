package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import jp.co.galrevik.vmapp.ui.BaseActivity;

/**
 * What the ticket detail screen does with its ticket: use it at the connected machine, present it
 * to a friend, and keep its buttons usable only when that is possible (use while connected,
 * present while not).
 */
public class TicketActions {

    private final TicketNavigator navigator = new TicketNavigator();

    public void useTicket(BaseActivity activity, TicketInfo ticket) {
        navigator.openTicketProductList(activity, ticket, false);
    }

    public void presentTicket(BaseActivity activity, TicketInfo ticket) {
        navigator.presentTicket(activity, ticket);
    }

    public void refreshButtons(TicketInfo ticket, ImageButton useButton, ImageButton presentButton, ImageView buttonLine) {
        boolean connected = VendingMachineController.getInstance().isConnected();
        useButton.setEnabled(connected && useButton.getVisibility() == View.VISIBLE);
        presentButton.setEnabled(!connected && presentButton.getVisibility() == View.VISIBLE);
    }
}
