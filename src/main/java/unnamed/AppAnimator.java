/*
 * Keeps one process-wide list of animators reached through Companion.getInstance; add and release
 * synchronize on that instance, and release cancels each animator before emptying the list.
 */
package unnamed;

import android.animation.Animator;

import java.util.ArrayList;
import java.util.List;

/**
 * アプリ全体で動かしているアニメーションを持ち、起動し直すときにまとめて止める。
 */
public final class AppAnimator {

    public static final Companion Companion = new Companion();

    private static final AppAnimator INSTANCE = new AppAnimator();

    private final List<Animator> running = new ArrayList<>();

    public static final class Companion {
        private Companion() {
        }

        public AppAnimator getInstance() {
            return INSTANCE;
        }
    }

    /** 止めるまで持っておくアニメーションを加える。 */
    public synchronized void add(Animator animator) {
        // Animators stay referenced here until release, even after they end on their own.
        running.add(animator);
    }

    /** 持っているアニメーションをすべて止めて手放す。 */
    public synchronized void release() {
        for (Animator animator : running) {
            animator.cancel();
        }
        running.clear();
    }
}
