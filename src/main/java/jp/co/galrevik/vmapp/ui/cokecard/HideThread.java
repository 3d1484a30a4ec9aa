/*
 * Final step of the intro chain, on a background thread so the wait does not block the UI. It
 * sleeps one second, reads the activity, the animated layout and the ticket position through the
 * listener chain, and posts finishAnimation to the UI thread. finishAnimation hides the layout and
 * builds the ticket pager at that position.
 */
package jp.co.galrevik.vmapp.ui.cokecard;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

public class HideThread extends Thread {
    public final DelayedHideListener delayedListener;

    public HideThread(final DelayedHideListener listener) {
        super();
        this.delayedListener = listener;
    }

    @Override
    public void run() {
        super.run();
        try {
            Thread.sleep(1000);
            final Activity activity = delayedListener.alphaListener.ticketListener.activity;
            final RelativeLayout layout = delayedListener.alphaListener.ticketListener.layout;
            final int position = delayedListener.alphaListener.ticketListener.position;
            activity.runOnUiThread(() -> {
                finishAnimation(layout, position);
            });
        } catch (InterruptedException e) {
            // If interrupted during the sleep, nothing is posted, so the layout stays shown and
            // the pager is not built by this chain.
            e.printStackTrace();
        }
    }

    public final void finishAnimation(final RelativeLayout layout, final int position) {
        layout.setVisibility(View.GONE);
        delayedListener.alphaListener.ticketListener.activity.setupTicketPager(position);
    }
}
