package unnamed;

import androidx.annotation.Nullable;

import java.util.List;

import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.vmapp.ui.BaseActivity;

/**
 * ドリンクチケット（回数券を含む）での交換。
 * A ticket of type 16 among the user's tickets (the backend's list) is a pack ticket (回数券); every
 * other ticket is a drink ticket.
 */
public final class TicketHelper {
    public static final TicketHelper INSTANCE = new TicketHelper();

    /** 回数券のチケット種別。 */
    private static final int TYPE_PACK = 16;

    private TicketHelper() {
    }

    /** PACK_TICKET for the pack ticket of this serial, TICKET for any other. */
    public VendingMachineController.PaymentType getPaymentType(@Nullable List<TicketInfo> tickets, @Nullable Long ticketSerial) {
        if (tickets != null && ticketSerial != null) {
            for (TicketInfo ticket : tickets) {
                if (String.valueOf(ticketSerial).equals(ticket.serial) && ticket.type != null && ticket.type == TYPE_PACK) {
                    return VendingMachineController.PaymentType.PACK_TICKET;
                }
            }
        }
        return VendingMachineController.PaymentType.TICKET;
    }

    /** Exchanges the ticket for the product at the connected machine. */
    public void exchangeTicket(BaseActivity activity, Product product, CCDTicket ticket, Long ticketSerial) {
        VendingMachineController controller = VendingMachineController.getInstance();
        Logger2.info("exchangeTicket. activity=" + activity.getLocalClassName() + ", serial=" + ticketSerial);
        controller.onTicketReceived(product, ticket, getPaymentType(controller.getCokeCardProducts(), ticketSerial));
    }
}
