/*
 * A ViewPager whose page-change scroll animation runs for a fixed, settable time instead of a time
 * worked out from each scroll. On construction, reflection swaps the pager's private scroller for
 * a DurationScroller built with the pager's own static interpolator. After that, setScrollDuration
 * changes the time every later scroll uses. If the reflection throws, the exception is swallowed,
 * scroller stays null and setScrollDuration does nothing.
 */
package jp.co.galrevik.vmapp.ui.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ConfigurableScrollDurationViewPager extends ViewPager {

    /**
     * Null until initScroller succeeds, so callers must tolerate a null value here.
     */
    public DurationScroller scroller;

    public ConfigurableScrollDurationViewPager(@NonNull Context context) {
        this(context, null);
    }

    public ConfigurableScrollDurationViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    /**
     * Override the Scroller instance with our own class so we can change the
     * duration
     */
    public void initScroller(Context context) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            // The interpolator field is static, which is why it is read with a null instance.
            scroller = new DurationScroller(context, (Interpolator)interpolatorField.get(null));
            // Replaces the pager's own scroller, so page scrolls from then on go through
            // DurationScroller.startScroll.
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setScrollDuration(int durationMillis) {
        // Custom duration
        if (scroller != null) {
            scroller.setDuration(durationMillis);
        }
    }

    public static class DurationScroller extends Scroller {

        public int duration = 500;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int durationMillis) {
            this.duration = durationMillis;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Drops the duration the caller passed and uses the stored one (500 ms unless
            // changed), so a one-page and a three-page scroll take the same time.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

    }
}
