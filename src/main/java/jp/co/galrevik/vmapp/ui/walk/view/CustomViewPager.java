/*
 * Blocks or allows page swiping through slidingEnabled, which setSlidingEnable sets. While it is
 * false, both touch hooks return false without reaching ViewPager, so drags neither move pages nor
 * get intercepted.
 */
package jp.co.galrevik.vmapp.ui.walk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * スクロールの有効/無効を切り替えられるViewPager
 */

public class CustomViewPager extends ViewPager {
    public boolean slidingEnabled = true;

    public CustomViewPager(@NonNull Context context) {
        super(context);
    }

    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: when sliding is off, super is never called, so ViewPager's drag tracking
        // sees none of the gesture.
        return slidingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return slidingEnabled && super.onTouchEvent(event);
    }

    public void setSlidingEnable(boolean enable) {
        slidingEnabled = enable;
    }
}
