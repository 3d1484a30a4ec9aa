package unnamed;

/**
 * Clicks on a card of the ticket list: the card itself or its present button, its use button, the
 * connect button, and the numbered buttons of the how-to-use card.
 */
public interface OnTicketClickListener {
    void onTicketClick(Ticket ticket);

    void onTicketAction(Ticket ticket);

    void onClick();

    void onButtonClick(int type);
}
