/*
 * Holds the ticket list's cards and reports which page is shown. setTickets replaces every card
 * with one Entry per ticket, indexed by its place in the list, and resets the view manager, which
 * later reads the entries to lend and reclaim views. An entry keeps x, y, focus and visibility
 * itself and forwards each change to its view when it has one. Visibility changes flow back
 * through onVisibilityChanged to the page listener.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.TicketView;

/**
 * The cards of the ticket list in index order. Each ticket is an entry that keeps its own position
 * and visibility; the view manager lends a pooled TicketView to each visible entry. A card added
 * with addItem (the how-to-use card) is its own view.
 */
public final class TicketItemList {

    private final TicketViewManager viewManager;
    private final ArrayList<TicketItem> items = new ArrayList<>();
    private TicketPageScroller.OnPageScrollListener pageScrollListener;
    /**
     * Last page reported; -1 before any report and while no entry is shown.
     */
    private int page = -1;

    public TicketItemList(TicketViewManager viewManager) {
        this.viewManager = viewManager;
        // The manager needs this list to find the entries in updateViews, so the list registers
        // itself at construction.
        viewManager.setItemList(this);
    }

    public int getCount() {
        return items.size();
    }

    public TicketItem get(int index) {
        return items.get(index);
    }

    public ArrayList<TicketItem> getItems() {
        return items;
    }

    public void addItem(TicketItem item) {
        items.add(item);
    }

    /**
     * Null when no card holds a ticket with this serial code.
     */
    public TicketItem findBySerialCode(String serialCode) {
        for (TicketItem item : items) {
            Ticket ticket = item.getTicket();
            if (ticket != null && serialCode.equals(ticket.serialCode)) {
                return item;
            }
        }
        return null;
    }

    public void setTickets(ArrayList<Ticket> tickets, TicketView.TicketTouchListener touchListener,
            OnTicketClickListener clickListener, TouchBoundsChecker boundsChecker,
            TicketPageScroller.OnPageScrollListener pageScrollListener, boolean connected) {
        this.pageScrollListener = pageScrollListener;
        viewManager.setup(touchListener, clickListener, boundsChecker, connected);
        // Clearing also drops the cards added with addItem.
        items.clear();
        // Resetting the page makes the first shown entry of the new set be reported, even if its
        // index matches the old page.
        page = -1;
        for (int i = 0; i < tickets.size(); i++) {
            items.add(new Entry(tickets.get(i), i));
        }
    }

    /**
     * Tells the page listener when the lowest shown card changes.
     */
    void onVisibilityChanged() {
        int lowest = -1;
        for (TicketItem item : items) {
            // Items are in index order, so the first shown entry is the lowest; for example, with
            // entries 0 and 1 hidden and 2 shown, the page becomes 2. Cards added with addItem are
            // not entries and never count.
            if (item instanceof Entry && ((Entry) item).visibility == View.VISIBLE) {
                lowest = item.getIndex();
                break;
            }
        }
        if (lowest != page) {
            page = lowest;
            // When nothing is shown the page drops to -1 without a call, so the next shown entry
            // is reported again.
            if (pageScrollListener != null && lowest != -1) {
                pageScrollListener.onPageScrolled(lowest);
            }
        }
    }

    /**
     * A ticket's place in the list; view is the pooled card showing it, or null while it has none.
     */
    public final class Entry implements TicketItem {
        public final Ticket ticket;
        public final int index;
        public float x;
        public float y;
        public boolean focusMode;
        /**
         * Starts hidden, so a new entry gets no view until something makes it visible.
         */
        public int visibility = View.INVISIBLE;
        public TicketView view;
        private ValueAnimator animator;

        Entry(Ticket ticket, int index) {
            this.ticket = ticket;
            this.index = index;
        }

        @Override
        public Ticket getTicket() {
            return ticket;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public void setItemX(float x) {
            this.x = x;
            if (view != null) {
                view.setItemX(x);
            }
        }

        @Override
        public void setItemY(float y) {
            this.y = y;
            if (view != null) {
                view.setItemY(y);
            }
        }

        @Override
        public float getItemY() {
            return y;
        }

        @Override
        public float getPositionY() {
            return y;
        }

        @Override
        public int getItemWidth() {
            // Without a view this falls back to the manager's measured size, which is 0 until
            // updateSize has found a measured view.
            return view != null ? view.getItemWidth() : viewManager.getTicketWidth();
        }

        @Override
        public int getFrameHeight() {
            return view != null ? view.getFrameHeight() : viewManager.getTicketHeight();
        }

        @Override
        public void animateItemY(float targetY, long duration, Interpolator interpolator) {
            // A running animation is cancelled first, and the new one starts from the current y,
            // so repeated calls move on smoothly instead of two animators writing y.
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(y, targetY);
            animator.setDuration(duration);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(animation -> setItemY((float) animation.getAnimatedValue()));
            animator.start();
        }

        @Override
        public void setFocusMode(boolean focusMode) {
            this.focusMode = focusMode;
            if (view != null) {
                view.setFocusMode(focusMode);
            }
        }

        @Override
        public void setVisibility(int visibility) {
            if (this.visibility != visibility) {
                this.visibility = visibility;
                onVisibilityChanged();
            }
        }
    }
}
