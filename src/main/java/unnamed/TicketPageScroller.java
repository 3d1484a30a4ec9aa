package unnamed;

/**
 * Page changes of the ticket list: a page is the index of the lowest card that is shown.
 */
public final class TicketPageScroller {

    private TicketPageScroller() {
    }

    public interface OnPageScrollListener {
        void onPageScrolled(int pageNum);
    }
}
