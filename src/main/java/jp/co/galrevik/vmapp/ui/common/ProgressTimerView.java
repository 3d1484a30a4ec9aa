/*
 * Shows a bar whose width shrinks from its measured full width to zero over 28 seconds, counted
 * from a start time the caller passes in, then notifies an EndListener. startTimer schedules a
 * java.util.Timer every 10 ms whose task posts a LayoutUpdater to a main-looper Handler, so
 * setTimerLayoutParams resizes the view on the main thread. state moves STANDBY to RUNNING to END
 * and nothing in this class moves it back, so one view runs one countdown. stopTimer and
 * onDetachedFromWindow cancel the timer.
 */
package jp.co.galrevik.vmapp.ui.common;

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

/**
 * タイマーを表示するView
 */
public class ProgressTimerView extends RelativeLayout {

    public enum PlayState {
        RUNNING /*再生中*/,
        STANDBY /*停止中*/,
        END /*再生終了*/,
    }

    /**
     * fullWidth: タイマーの最大幅
     * 画面生成時に最大幅を保存する
     */
    public int fullWidth;
    /**
     * タイマーの開始時間
     */
    public long startTime;
    /**
     * タイマー本体
     */
    public Timer timer;
    /**
     * タイマーの状態
     */
    public PlayState state = PlayState.STANDBY;
    /**
     * タイマー終了通知リスナー
     */
    public EndListener onEndListener;
    /**
     * Layoutの更新をメインスレッドで行う
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ProgressTimerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_progress_timer, this);

        // Viewの大きさを取得
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 一度だけ取得するためリスナーを削除し、Viewの大きさからsizeを取得する
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Stays 0 until the first layout pass, so widths computed before then come out as
                // 0.
                fullWidth = getMeasuredWidth();
            }
        });
    }

    public void startTimer(final long startTime) {
        // Stored before the state check, so a call while RUNNING moves the deadline of the
        // countdown already in progress without starting a new timer.
        this.startTime = startTime;
        if (state != PlayState.STANDBY) {
            return;
        }

        if (timer != null) {
            timer.cancel();
        }
        state = PlayState.RUNNING;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            // Initialised when the task is constructed, after timer already holds the new Timer,
            // so each updater cancels the timer that drives it.
            public LayoutUpdater layoutUpdater = new LayoutUpdater(timer);

            @Override
            public void run() {
                handler.post(layoutUpdater);
            }
        }, 0L, 10L);
        // Sizes the bar at once on the calling thread instead of waiting for the first posted
        // tick.
        setTimerLayoutParams(timer);
    }

    public void stopTimer() {
        if (timer == null) {
            return;
        }

        if (state == PlayState.RUNNING) {
            // Setting END here makes the expiry branch below skip onTimerEnd, so a manual stop
            // gives no end callback.
            state = PlayState.END;
            timer.cancel();
        }
    }

    public class LayoutUpdater implements Runnable {

        public Timer timer;

        public LayoutUpdater(final Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            setTimerLayoutParams(timer);
        }
    }

    private void setTimerLayoutParams(final Timer timer) {

        long currTime = System.currentTimeMillis();
        // タイマーの全体時間は28秒
        long remainTime = (startTime + 28000L) - currTime;

        if (remainTime <= 0 && timer != null) {
            timer.cancel();
            // Checking state before it is set to END means the listener is called only on the
            // first expiry.
            if (onEndListener != null && state != PlayState.END) {
                onEndListener.onTimerEnd();
            }
            state = PlayState.END;
            return;
        }

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        //幅をセット
        layoutParams.width = (int) ((fullWidth) * (remainTime / 28000.0));
        setLayoutParams(layoutParams);
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setOnEndListener(final EndListener listener) {
        this.onEndListener = listener;
    }

    public interface EndListener {
        void onTimerEnd();
    }
}
