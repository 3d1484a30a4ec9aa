package unnamed;

import android.view.animation.Interpolator;

/**
 * One card of the ticket list, placed by the list through its Y position.
 */
public interface TicketItem {
    Ticket getTicket();

    int getIndex();

    void setItemX(float x);

    void setItemY(float y);

    float getItemY();

    float getPositionY();

    int getItemWidth();

    int getFrameHeight();

    void animateItemY(float y, long duration, Interpolator interpolator);

    void setFocusMode(boolean focusMode);

    void setVisibility(int visibility);
}
