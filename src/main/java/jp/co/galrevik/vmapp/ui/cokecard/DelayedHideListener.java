/*
 * Third step of the intro chain. As soon as the fade-out reports its start, it launches a
 * HideThread. The end and repeat callbacks do nothing.
 */
package jp.co.galrevik.vmapp.ui.cokecard;

import android.view.animation.Animation;

public class DelayedHideListener implements Animation.AnimationListener {
    public final AlphaFadeListener alphaListener;

    public DelayedHideListener(final AlphaFadeListener alphaListener) {
        this.alphaListener = alphaListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        HideThread thread = new HideThread(this);
        thread.start();
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
