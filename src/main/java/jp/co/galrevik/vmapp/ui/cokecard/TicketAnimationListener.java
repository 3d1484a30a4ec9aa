/*
 * First step of the chain that CokeCardActivity.startTicketAnimation starts. When the ticket's
 * translate animation ends, it plays the ripple and title animations, shows the animation_alpha
 * overlay and fades it from transparent to 0.8 over 500 ms. It then passes itself to
 * AlphaFadeListener. HideThread later reads its three fields to hide layout and open the pager at
 * position.
 */
package jp.co.galrevik.vmapp.ui.cokecard;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.zaltador.cokeon.R;

public class TicketAnimationListener implements Animation.AnimationListener {

    public final CokeCardActivity activity;
    public final RelativeLayout layout;
    public final int position;

    public TicketAnimationListener(final CokeCardActivity activity, final RelativeLayout layout,
                            final int position) {
        this.activity = activity;
        this.layout = layout;
        this.position = position;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.playRipplesAnimation();
        activity.playTitleAnimation();
        final View alphaBg = activity.findViewById(R.id.animation_alpha);
        alphaBg.setVisibility(View.VISIBLE);
        final Animation a = new AlphaAnimation(0.0f, 0.8f);
        a.setDuration(500);
        a.setFillAfter(true);
        alphaBg.startAnimation(a);
        a.setAnimationListener(new AlphaFadeListener(this, alphaBg));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
