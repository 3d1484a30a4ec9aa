/*
 * Slides a bottom navigation view down out of sight and back with 200 ms translationY animations.
 * open flips as soon as an animation starts, so repeated calls toward the same state are ignored.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

/**
 * 画面下のグローバルナビゲーションを、下へ隠す・元の位置へ戻すアニメーション。
 */
public class GlobalNavigationAnimationManager {
    private static final long DURATION = 200L;

    public final Context context;
    public final View navigationView;
    /** 表示位置にある（または表示へ向かっている）か。 */
    private boolean open = true;
    /** 表示へ向かうアニメーション中か。 */
    private boolean opening = false;

    public GlobalNavigationAnimationManager(Context context, View navigationView) {
        this.context = context;
        this.navigationView = navigationView;
    }

    public boolean isOpen() {
        // During a show animation open is already true, so this stays false until onAnimationEnd
        // clears opening.
        return open && !opening;
    }

    public boolean isOpening() {
        return opening;
    }

    /** 元の位置へ戻す。 */
    public void show() {
        if (open) {
            return;
        }
        open = true;
        opening = true;
        // Cancelling stops a hide that is still running, so the view moves back from where it is
        // now.
        navigationView.animate().cancel();
        navigationView.animate().translationY(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                opening = false;
            }
        }).start();
    }

    /** 自分の高さだけ下へ動かして隠す。 */
    public void hide() {
        if (!open) {
            return;
        }
        open = false;
        opening = false;
        navigationView.animate().cancel();
        // The height is read at call time, so a view not yet laid out has height 0 and stays put.
        navigationView.animate().translationY(navigationView.getHeight()).setDuration(DURATION).setListener(null).start();
    }
}
