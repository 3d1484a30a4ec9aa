/*
 * Draws a white, filled sine wave that moves sideways. A Timer ticks every 10 ms off the main
 * thread and posts through a Handler to advance wavePhase and invalidate. onDraw then rebuilds the
 * path from the current phase. The timer starts when the view is attached and is cancelled, with
 * pending posts removed, when it is detached.
 */
package jp.co.galrevik.vmapp.ui.mypage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/* 波 */
public class WaveView extends View {
    /**
     * Created on the thread that builds the view, so phase updates and invalidate() run on that
     * thread's looper.
     */
    public final Handler handler = new Handler();
    public double waveBase;
    public double waveAmplitude;
    public Paint wavePaint;
    public Path wavePath;
    public int viewWidth;
    public double waveShift;
    public double wavePhase;

    // コンストラクタ（コード）
    public WaveView(Context context) {
        super(context, null);
        initWave();
    }

    // コンストラクタ（レイアウト）
    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWave();
    }

    public final void initWave(){
        wavePaint = new Paint();
        wavePaint.setColor(Color.WHITE);
        wavePaint.setAntiAlias(true);
        wavePath = new Path();
    }

    private Timer timer;

    private void startWaveTimer() {
        Timer timer;
        // Non-daemon timer, so it must be cancelled in onDetachedFromWindow. A period of 10 ms
        // gives about 100 ticks, or 4 radians of phase, per second.
        timer = new Timer(false);
        timer.schedule(new TimerTask(){
            @Override
            public void run(){
                // postメソッドでwavePhaseをずらしてinvalidateメソッドで波を動かす
                handler.post(this::advancePhase);
            }

            private void advancePhase() {
                // Changing the phase shifts the whole sine curve, which looks like horizontal
                // motion once redrawn.
                wavePhase += 0.04;
                invalidate();
            }
        }, 0, 10);
        this.timer = timer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check stops a second attach from starting another timer.
        if (timer == null) {
            startWaveTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops ticks that were already posted, so advancePhase cannot invalidate a detached view.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        wavePath.reset();

        viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        // 余白分だけずらす
        viewHeight += 10;
        waveBase = viewHeight * 0.37f;

        // 波の高さを設定
        waveAmplitude = viewHeight * 0.0525f;
        // Starting at the bottom-left corner makes the closed path fill everything below the wave
        // line.
        wavePath.moveTo(0, viewHeight);

        // 波を描く
        buildWavePath(wavePhase);
        // Runs 10px past the width to match the loop's end, so the right edge stays filled.
        wavePath.lineTo(viewWidth + 10, viewHeight);
        wavePath.close();

        // 波の表示
        canvas.clipRect(0, 0, viewWidth, viewHeight, Region.Op.INTERSECT);
        // Example: a measured height of 190 becomes 200, which gives a base line at y=74 and an
        // amplitude of 10.5, so the crest varies between 63.5 and 84.5.
        canvas.drawPath(wavePath, wavePaint);
    }

    public final void buildWavePath(double phase) {
        // A point every 5px is joined by straight segments.
        for (int lineX = 0; lineX <= viewWidth+10; lineX += 5) {
            // Dividing by 160 makes one full wave span about 2π×160 ≈ 1005px, and waveShift moves
            // the curve sideways.
            double sinRate = ((lineX - waveShift) / 160) + phase;
            double sinValue = waveAmplitude * Math.sin(sinRate);
            double lineY = waveBase + sinValue;
            wavePath.lineTo(lineX, (float) lineY);
        }
    }
}
