/*
 * TextView that lowers its font size in 1 px steps until the text fits a width derived from the
 * view and its parent. setFitText sets the text at once and posts a message to its own handler.
 * After 500 ms the handler runs fitWidth, which computes maxWidth, then fitTextSize, which sizes
 * the font against it, then shows the grandparent view. fitWidth writes maxWidth and fitTextSize
 * reads it, so they must run in that order, as the handler does. Subclasses may override both
 * steps and keep this scheduling.
 */
package jp.co.galrevik.vmapp.ui.home.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 文字が指定領域をはみ出さないように、自動でフォントサイズを変更します。
 */
public class AutoFitTextView extends AppCompatTextView {
    /** 遅延処理を実行・処理の中軸となる Handler */
    protected RefitHandler handler;

    /** 文字列表示フレームの幅および計算した暫定幅格納用 */
    private int maxWidth;
    /** 文字列表示に使用する Paint */
    private Paint measurePaint;
    /** フォントサイズの初期値 */
    private float baseTextSize;

    /**
     * Used only by dpToPx to read display metrics.
     */
    private Context context;


    public AutoFitTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        handler=new RefitHandler();  // Handler の初期化
    }
    public AutoFitTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        handler=new RefitHandler();  // Handler の初期化
        // Called after super, so getPaint and getTextSize already reflect the attributes the view
        // was inflated with.
        initPaint(); // Paint の初期化
    }

    /**
     * Paint 初期化
     */
    private void initPaint(){
        measurePaint = new Paint();															// 新しい Paint オブジェクトを作成
        measurePaint.set(this.getPaint());														// この TextView の Paint オブジェクトのプロパティを新しく作成したオブジェクトに設定
        baseTextSize = this.getTextSize(); 													// この TextView に設定されているフォントサイズの初期値を取得
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel. For example, 12 dp at density 2.625 is 31.5, which becomes
        // 32.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,displayMetrics));
        return px;
    }

    /**
     * 指定領域をはみ出さない最大のサイズを割り出して適用
     */
    public void fitTextSize(String text, int textViewWidth){
        // The argument only decides whether to run; the loop measures against maxWidth. Example: a
        // 40 px base with text measuring 220 px against 200 tries 39, 38 and so on until the
        // measured width is at most 200.
        if(textViewWidth > 0){															// テキストを表示する領域の幅が正である（＝テキストを表示すべき）ときのみ処理を行う
            // Starting from baseTextSize on every call lets the font grow back for shorter text,
            // not only shrink.
            float fontSize = baseTextSize;														// 仮のフォントサイズを決定（設定されているフォントサイズの初期値を仮のサイズとする）
            measurePaint.setTextSize(fontSize);												// Paint オブジェクトに対し、仮のフォントサイズを設定
            float measureWidth = measurePaint.measureText(text);			// 仮のフォントサイズを設定された Paint オブジェクトで表示する文字列を描画した場合の幅を取得
            while(measureWidth > maxWidth){ 													// 取得した文字列の幅が、テキストを表示する領域の幅を超えている間は処理を繰り返す
                fontSize--;																			// 仮のフォントサイズを 1 減らす
                measurePaint.setTextSize(fontSize);											// Paint オブジェクトに対し、仮のフォントサイズを設定
                measureWidth = measurePaint.measureText(text);						// 仮のフォントサイズを設定された Paint オブジェクトで表示する文字列を描画した場合の幅を取得
            }
            // Uses pixels because baseTextSize comes from getTextSize, which returns px.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);								// この TextView に対し、仮のフォントサイズを設定
        }
    }

    /**
     * 文字列表示フレームの幅を設定
     */
    public void fitWidth(){
        ViewGroup parentView = (ViewGroup)this.getParent();										// 中身を表示する領域を取得
        // getWidth reflects the last layout, so this only gives a real budget once the view has
        // been measured.
        maxWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();				// テキストを表示する領域の幅を計算（幅の値から要素の Padding を除去（引き算））
        if(parentView != null){																	// 取得した親要素が null でないかぎり処理を実行
            int parentViewWidth = parentView.getWidth();											// 親要素の幅を取得
            int clockViewWidth=dpToPx(60);
            // Reserves 60 dp plus 12 dp of the parent. Example at density 3 with a 1080 px parent:
            // 180 + 36 = 216 px, so the threshold is 864. A 900 px budget is cut to 864.
            if(maxWidth >= (parentViewWidth-clockViewWidth-dpToPx(12))){		// もし テキストを表示する領域の幅が 親要素の幅から 60dp と 12dp を引いた値以上なら
                maxWidth = (maxWidth-dpToPx(12));									// テキストを表示する領域の幅から 12dp を引く
                // setWidth fixes the view width, so later calls read this narrowed width.
                this.setWidth(maxWidth);																// 該当する TextView の幅も同じものにする
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 文字列をセットし、自動サイズ合わせをスタート
     */
    public void setFitText(String text){
        // The text appears at once at the current size; fitting happens only when the delayed
        // message arrives.
        this.setText(text);	// この TextView に対し、元文字列を設定
        if(handler != null){
            Message msg = new Message();	// Handler を使用する準備。Message オブジェクトを作成。
            msg.obj = text;	// Message に対し、元文字列を設定
            // Earlier messages are not removed, so rapid calls each refit in turn with their own
            // text, in order.
            handler.sendMessageDelayed(msg, (int)(500f));								// Message を送信（処理待ちを0.5sに設定）
        }
    }

    /**
     * フォントサイズ再計算を遅延実行するための Handler
     */
    public class RefitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            fitWidth();																			// 文字列表示を行う領域の幅を決定
            fitTextSize((String)msg.obj, AutoFitTextView.this.getWidth());				// 元文字列・表示領域の幅を渡し、自動でフォントサイズを探る処理を呼び出し
            // Checks the parent for null before going up a second level.
            ViewGroup parent = AutoFitTextView.this.getParent() != null ? (ViewGroup) AutoFitTextView.this.getParent().getParent() : null;
            if(parent!= null){
                parent.setVisibility(View.VISIBLE);
            }

        }
    }
}
