package unnamed;

import java.util.List;

/**
 * The drink tickets the user holds at the connected machine, as the controller keeps them.
 */
public final class TicketStore {

    public static final TicketStore instance = new TicketStore();

    private TicketStore() {
    }

    /**
     * Number of the user's tickets that the controller holds for this connection.
     */
    public int countValidTickets() {
        List<TicketInfo> tickets = VendingMachineController.getInstance().getUserTicketList();
        return tickets.size();
    }
}
