/*
 * Lends a fixed pool of TicketViews to the entries of the ticket list. setup stores the listeners
 * and the connection state for later bindings and frees every view. updateViews then checks each
 * entry's visibility and bounds against whether it holds a view, reclaiming and lending views to
 * match. A view's index is the only record of ownership, and -1 means free.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.TicketView;

/**
 * The pool of TicketViews of the ticket list: each shown ticket entry borrows one, and a view that
 * no entry needs is hidden until an entry takes it.
 */
public final class TicketViewManager {

    private final ArrayList<TicketView> views = new ArrayList<>();
    private TicketItemList itemList;
    private TicketView.TicketTouchListener touchListener;
    private OnTicketClickListener clickListener;
    private TouchBoundsChecker boundsChecker;
    private boolean connected;
    private int ticketWidth;
    private int ticketHeight;

    void setItemList(TicketItemList itemList) {
        this.itemList = itemList;
    }

    void setup(TicketView.TicketTouchListener touchListener, OnTicketClickListener clickListener,
            TouchBoundsChecker boundsChecker, boolean connected) {
        this.touchListener = touchListener;
        this.clickListener = clickListener;
        this.boundsChecker = boundsChecker;
        this.connected = connected;
        // Frees the views still holding an index from the previous ticket set.
        for (TicketView view : views) {
            release(view);
        }
    }

    public void addTicketViews(ArrayList<TicketView> ticketViews) {
        views.addAll(ticketViews);
    }

    public int getTicketWidth() {
        return ticketWidth;
    }

    public int getTicketHeight() {
        return ticketHeight;
    }

    /**
     * Takes the card size from a pooled view once it has been measured.
     */
    public void updateSize() {
        for (TicketView view : views) {
            // The first view with a nonzero height gives the size; until one has been measured,
            // both values stay 0.
            if (view.getFrameHeight() > 0) {
                ticketWidth = view.getItemWidth();
                ticketHeight = view.getFrameHeight();
                return;
            }
        }
    }

    /**
     * Gives each shown entry within the list's bounds a view and takes the views of the others
     * back.
     */
    public void updateViews() {
        if (itemList == null) {
            return;
        }
        // Views are reclaimed in the first pass and lent in the second, so a view freed by an
        // entry leaving the bounds can go straight to one entering them.
        ArrayList<TicketItemList.Entry> waiting = new ArrayList<>();
        for (TicketItem item : itemList.getItems()) {
            if (!(item instanceof TicketItemList.Entry)) {
                continue;
            }
            TicketItemList.Entry entry = (TicketItemList.Entry) item;
            // Without a bounds checker, every visible entry counts as shown.
            boolean shown = entry.visibility == View.VISIBLE
                    && (boundsChecker == null || boundsChecker.isInBounds(entry.y, entry.getFrameHeight()));
            if (!shown && entry.view != null) {
                release(entry.view);
                entry.view = null;
            } else if (shown && entry.view == null) {
                waiting.add(entry);
            }
        }
        for (TicketItemList.Entry entry : waiting) {
            TicketView view = freeView();
            if (view == null) {
                // When the pool is empty, the remaining waiting entries stay without a view until
                // a later call frees one.
                return;
            }
            bind(view, entry);
        }
    }

    private TicketView freeView() {
        for (TicketView view : views) {
            if (view.getIndex() == -1) {
                return view;
            }
        }
        return null;
    }

    /**
     * Copies the entry's stored state onto the view, so a view recycled from another ticket shows
     * this ticket's focus and position.
     */
    private void bind(TicketView view, TicketItemList.Entry entry) {
        entry.view = view;
        view.setIndex(entry.index);
        view.setTicket(entry.ticket, connected);
        view.setOnTouchListener(touchListener);
        view.setOnTicketClickListener(clickListener);
        view.setFocusMode(entry.focusMode);
        view.setY(0);
        view.setItemX(entry.x);
        view.setItemY(entry.y);
        view.setVisibility(View.VISIBLE);
    }

    private void release(TicketView view) {
        view.setIndex(-1);
        view.setVisibility(View.INVISIBLE);
    }
}
