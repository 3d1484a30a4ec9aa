/*
 * Shows a bar whose width shrinks from its full measured width to zero over 28 seconds from a
 * given start time, then notifies an optional end listener. start schedules a Timer that posts a
 * ProgressTicker to the main thread every 10 ms, and each tick recomputes the width from the
 * clock. The state moves from STANDBY to RUNNING on start and to END on stop or expiry. reset must
 * return it to STANDBY before start will run again.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zaltador.cokeon.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressTimerView extends RelativeLayout {
    public interface OnEndListener {
        void onEnd();
    }

    public enum TimerState {
        RUNNING,
        STANDBY,
        END,
    }

    public class ProgressTicker implements Runnable {
        public final Timer timer;

        public ProgressTicker(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            long current = System.currentTimeMillis();
            // The width shrinks from full to zero over 28 seconds after the start time.
            long remain = startTime + 28 * 1000 - current;
            if (remain <= 0) {
                if (timer != null) {
                    timer.cancel();
                    // The END check keeps the listener from firing when stop has already ended the
                    // run.
                    if (onEndListener != null && state != TimerState.END) {
                        onEndListener.onEnd();
                    }
                    state = TimerState.END;
                    return;
                }
            }
            ViewGroup.LayoutParams params = getLayoutParams();
            // Width is proportional to time left: with fullWidth 1000 and 7000 ms remaining, 1000
            // × 7000 / 28000 gives 250 pixels.
            params.width = (int) (fullWidth * ((double)remain / (28.0 * 1000d)));
            setLayoutParams(params);
        }
    }

    /**
     * Each tick is posted to this main-thread handler because the Timer thread must not touch
     * views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Timer timer = null;
    public long startTime;
    public OnEndListener onEndListener;
    public int fullWidth;

    public TimerState state = TimerState.STANDBY;

    public ProgressTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_progress_timer, this);
        // The full width is read once, after the first layout pass has measured the view, and then
        // the listener removes itself. Until then fullWidth is 0.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                fullWidth = getMeasuredWidth();
            }
        });
    }

    public void reset() {
        state = TimerState.STANDBY;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = fullWidth;
        setLayoutParams(params);
    }

    public void start(long time) {
        // The start time is stored even when the call is ignored, so a running ticker uses the new
        // time from its next tick.
        startTime = time;
        if (state != TimerState.STANDBY) {
            return;
        }
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        state = TimerState.RUNNING;
        timer.scheduleAtFixedRate(new TimerTask() {
            private final ProgressTicker ticker = new ProgressTicker(timer);

            @Override
            public void run() {
                handler.post(ticker);
            }
        }, 0L, 10L);
    }

    public void stop() {
        if (timer == null) {
            return;
        }
        if (state != TimerState.RUNNING) {
            return;
        }
        state = TimerState.END;
        timer.cancel();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
    }

    public void setOnEndListener(OnEndListener listener) {
        onEndListener = listener;
    }
}
