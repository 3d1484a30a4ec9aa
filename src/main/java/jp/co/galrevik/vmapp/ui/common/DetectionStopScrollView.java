/*
 * Reports when scrolling has settled. Every scroll change records the position and moves a single
 * pending check to 100ms later. The check compares the current position with the recorded one: if
 * they are equal, the listener fires; otherwise it records the new position and checks again after
 * another 100ms.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DetectionStopScrollView extends NestedScrollView {

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }

    /**
     * Assigned only after super(...) returns, so any onScrollChanged call that arrives earlier
     * sees null, which the guard in onScrollChanged skips.
     */
    public Runnable scrollStopRunnable;
    public int lastScrollY;
    public OnScrollStoppedListener scrollStoppedListener;
    public static final Companion Companion = new Companion(null);
    public DetectionStopScrollView(Context context) {
        super(context);
        scrollStopRunnable = () -> checkScrollStopped(DetectionStopScrollView.this);
    }

    public DetectionStopScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
            scrollStopRunnable = () -> checkScrollStopped(DetectionStopScrollView.this);
    }

    /**
     * Example: a scroll stops at y=500 and a check is posted. 100ms later a fling is at 520, which
     * differs, so 520 is recorded and the check is reposted. After another 100ms it is still 520,
     * so the listener fires once.
     */
    public static final void checkScrollStopped(DetectionStopScrollView scrollView) {
        int currentScrollY = scrollView.getScrollY();
        if (scrollView.lastScrollY == currentScrollY) {
            OnScrollStoppedListener listener = scrollView.scrollStoppedListener;
            if(!(listener == null)) listener.onScrollStopped(); // スクロールが止まった
        } else {
            scrollView.lastScrollY = scrollView.getScrollY();
            scrollView.postDelayed(scrollView.scrollStopRunnable, 100L);
        }
    }

    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
            super.onScrollChanged(x, y, oldX, oldY);
            if(this.scrollStopRunnable == null) return; // Runnableが未設定の場合
            this.lastScrollY = this.getScrollY();
            // Removing the pending check first keeps at most one check queued, however many scroll
            // events arrive.
            this.removeCallbacks(this.scrollStopRunnable);
            this.postDelayed(this.scrollStopRunnable, 100L);
    }

    public final void setOnScrollStoppedListener(OnScrollStoppedListener listener) {

            this.scrollStoppedListener = listener;
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public Companion() {
        }
    }
}
