package unnamed;

/**
 * What the ticket list reports to its screen: clicks forwarded from its cards, and its own touch,
 * scroll and focus changes.
 */
public interface TicketEventListener {
    void onTicketClick(Ticket ticket);

    void onTicketAction(Ticket ticket);

    void onClick();

    void onButtonClick(int type);

    void onTouchStart();

    void onScroll();

    void onScrollEnd();

    void onFocus(Ticket ticket);

    void onUnfocus();

    void onSingleTicketTouch();
}
