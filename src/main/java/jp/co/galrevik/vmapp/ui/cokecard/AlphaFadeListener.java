/*
 * Second step of the ticket intro chain. When the dim overlay finishes fading in, this fades the
 * same view from 0.8 to transparent over 500 ms after a 1000 ms hold. It then hands off to
 * DelayedHideListener, which reaches the activity through ticketListener.
 */
package jp.co.galrevik.vmapp.ui.cokecard;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AlphaFadeListener implements Animation.AnimationListener {
    public final TicketAnimationListener ticketListener;
    public final View view;

    public AlphaFadeListener(final TicketAnimationListener ticketListener, final View view) {
        this.ticketListener = ticketListener;
        this.view = view;
    }

    @Override
    public void onAnimationStart(final Animation animation) {

    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        final Animation anim = new AlphaAnimation(0.8f, 0.0f);
        anim.setDuration(500);
        anim.setStartOffset(1000);
        // fillAfter keeps the overlay transparent once the fade ends instead of letting it return
        // to its untransformed look.
        anim.setFillAfter(true);
        view.startAnimation(anim);
        anim.setAnimationListener(new DelayedHideListener(this));
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {

    }
}
