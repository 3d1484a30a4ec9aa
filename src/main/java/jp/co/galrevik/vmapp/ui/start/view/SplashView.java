/*
 * Animates a splash screen: two scrolling wave bitmaps ride a rising fill in the primary color,
 * and a logo stays fixed at the center. surfaceCreated loads the bitmaps, derives per-frame speeds
 * from the view size and starts a drawing thread. That thread runs run(), which advances progress
 * once per frame and calls drawFrame() to place each layer from progress. The thread field is
 * shared between the UI and drawing threads, and replacing or clearing it ends the loop.
 */
package jp.co.galrevik.vmapp.ui.start.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zaltador.cokeon.R;

import java.util.EventListener;

import unnamed.Logger2;

/**
 * ロゴを中央に表示し、波を動かしながら描くビュー
 */
public class SplashView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    // スプラッシュ終了時のリスナ
    public SplashListener splashListener;
    /**
     * Called on the drawing thread once progress passes 100.
     */
    public interface SplashListener extends EventListener {
        void onSplashFinished();
    }

    // 描画スレッド
    public volatile Thread thread;
    public SurfaceHolder holder;

    // 水面描画用
    public Bitmap wave1Bitmap;
    public Bitmap wave2Bitmap;
    public final int primaryColor = getContext().getColor(R.color.colorPrimary);
    public final Paint paint = new Paint(); // アプリの主色を適用

    // ロゴ描画用
    public Bitmap logoBitmap;
    public int progress = 0; // 実質的にフレームカウンタ (0 ~ 101)
    public float density = 1.0F;

    public int logoX = 0;
    public int logoY = 0;

    // ビットマップの幅とスプラッシュの時間的長さから
    // 一定時間内に移動すべきピクセル数を求めるが、スクリーンの幅を考慮する
    public float wave1Speed = 0.0F; // 1フレームに変化すべき移動量
    public float wave2Speed = 0.0F; // 1フレームに変化すべき wave2 の移動量
    public float waterLv = 0.0F;    // 1フレームで変化すべき水面 y 座標

    /**
     * コンストラクタ
     * @param context
     */
    public SplashView(Context context) {
        super(context);
        init();
    }

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // フィールド初期化
    public final void init() {
        holder = this.getHolder();
        holder.addCallback(this);
        holder.setFixedSize(this.getWidth(), this.getHeight());
        // Density converts the 120 dp water start offset used in drawFrame into pixels.
        SplashView.this.density = this.getResources().getDisplayMetrics().density;
        this.paint.setColor(this.primaryColor);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void run() {

        // Runs only while this thread is the one stored in the field, so surfaceDestroyed ends the
        // loop after the current frame without notifying the listener.
        while (thread == Thread.currentThread()) {
            if (this.progress <= 100) {
                long start = System.currentTimeMillis();

                ++this.progress;

                drawFrame();

                long end = System.currentTimeMillis();
                long worktime = end - start;

                // Sleeps only the remainder of an 18 ms budget, so with fast drawing the 101
                // animated frames take about 1.8 seconds; slow frames are not made up.
                if (worktime < 18) {
                    try {
                        // 一定値に満たない場合はフレーム周期が 18ms になるまで待機する
                        Thread.sleep(18 - worktime);
                    } catch (InterruptedException e) {
                        Logger2.error("\u30b9\u30d7\u30e9\u30c3\u30b7\u30e5\u63cf\u753b\u4e2d\u306e\u30b9\u30ea\u30fc\u30d7\u306b\u5272\u308a\u8fbc\u307f\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002", e);
                    }
                }
            } else {
                // 100 を超えた -> スプラッシュの終了
                drawFrame();
                if (this.splashListener != null) { this.splashListener.onSplashFinished(); }
                // The final frame is drawn at progress 101, then the thread clears itself.
                thread = null;
                break;
            }
        }
    }

    public void setSplashListener(SplashListener splashListener) {
        this.splashListener = splashListener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        // 画像の読み込み
        this.wave1Bitmap = BitmapFactory.decodeResource(SplashView.this.getResources(), R.mipmap.splash_wave1);
        this.wave2Bitmap = BitmapFactory.decodeResource(SplashView.this.getResources(), R.mipmap.splash_wave2);
        this.logoBitmap = BitmapFactory.decodeResource(SplashView.this.getResources(), R.mipmap.icon_logo);

        // 各種パラメータの初期化
        this.wave1Speed = (this.wave1Bitmap.getWidth() - this.getWidth()) / 100.0f;
        // For example, a 1500 px bitmap in a 1080 px view gives wave1Speed 4.2, so at progress 100
        // wave1 has shifted 420 px and its right edge meets the view's right edge; wave2 moves 1.5
        // times as far.
        this.wave2Speed = (this.wave2Bitmap.getWidth() - this.getWidth()) * 1.5f / 100;

        // The water rises the view height plus two wave heights over 100 frames; height 1920 and
        // wave height 100 give 21.2 px per frame.
        float step = (this.getHeight() + this.wave1Bitmap.getHeight() * 2) / 100.0f;
        this.waterLv = step;

        this.logoX = this.getWidth() / 2 - this.logoBitmap.getWidth() / 2;
        this.logoY = this.getHeight() / 2 - this.logoBitmap.getHeight() / 2;

        // Progress is not reset here, so a surface recreated mid-animation resumes where it
        // stopped.
        SplashView.this.thread = new Thread(SplashView.this);
        SplashView.this.thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // 処理なし
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Stops the loop after the current frame.
        this.thread = null;
    }

    /**
     * 個々のフレームを描画する
     */
    public final void drawFrame() {
        // lockCanvas can return null when the surface is unavailable; that frame is skipped but
        // progress still advances.
        Canvas canvas = this.holder.lockCanvas();
        if (canvas != null) {
            // The water starts 120 dp above the bottom and moves up waterLv pixels per progress
            // step.
            int waterPos = SplashView.this.getHeight() - (int) (this.density * 120.0f) - (int) (this.waterLv * this.progress);
            canvas.drawColor(this.getContext().getColor(R.color.white));
            // The fill begins where the wave1 bitmap ends, so the solid water sits directly under
            // the wave.
            canvas.drawRect(0, waterPos + this.wave1Bitmap.getHeight(), SplashView.this.getWidth(), SplashView.this.getHeight(), this.paint);
            // wave2 is shifted 400 px right so its crests do not line up with wave1.
            canvas.drawBitmap(this.wave2Bitmap, -this.wave2Speed * this.progress + 400.0f, waterPos, null);
            canvas.drawBitmap(this.wave1Bitmap, -this.wave1Speed * this.progress, waterPos, null);
            // The logo is drawn last, so the rising water passes behind it.
            canvas.drawBitmap(this.logoBitmap, this.logoX, this.logoY, null);
            try {
                // ロックしたキャンバスは常に解放する
                this.holder.unlockCanvasAndPost(canvas);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
