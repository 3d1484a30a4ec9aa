/*
 * Nickname variant of AutoFitTextView with its own paint, base size and width budget. The
 * inherited setFitText posts to the inherited RefitHandler, and that handler's calls to fitWidth
 * and fitTextSize dispatch to the overrides here. fitWidth measures the real view width only while
 * the app's wallet-linked flag is set. It stores that width in the app object and clears the flag;
 * later calls reuse the stored width. fitTextSize then shrinks the font against the budget that
 * fitWidth produced.
 */
package jp.co.galrevik.vmapp.ui.home.common;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import jp.co.galrevik.vmapp.common.VmApp;

public class AutoFitNickNameTextView extends AutoFitTextView {
    private Paint measurePaint2; // テキスト表示に使用する Paint
    private float baseTextSize2; // フォントサイズの初期値
    /**
     * Text width budget in px. It is written by fitWidth and read by fitTextSize, so fitWidth must
     * run first.
     */
    private int maxWidth2;
    private Context context2;
    NickNameRefitHandler handler2;

    public AutoFitNickNameTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        context2 = context;
        handler2=new NickNameRefitHandler();
    }
    public AutoFitNickNameTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        context2 = context;
        handler2=new NickNameRefitHandler();
        initPaint();
    }
    /**
     * Runs after the super constructor, so the copied paint and base size reflect the view's
     * attributes.
     */
    private void initPaint(){
        measurePaint2 = new Paint();															// 新しい Paint オブジェクトを作成
        measurePaint2.set(this.getPaint());														// この TextView の Paint オブジェクトのプロパティを新しく作成したオブジェクトに設定
        baseTextSize2 = this.getTextSize(); 													// この TextView に設定されているフォントサイズの初期値を取得
    }

    @Override
    public void fitTextSize(String text, int textViewWidth){
        if(textViewWidth > 0){															// テキストを表示する領域の幅が正である（＝テキストを表示すべき）ときのみ処理を行う
            float fontSize = baseTextSize2;														// 仮のフォントサイズを決定（設定されているフォントサイズの初期値を仮のサイズとする）
            measurePaint2.setTextSize(fontSize);												// Paint オブジェクトに対し、仮のフォントサイズを設定
            float measureWidth = measurePaint2.measureText(text);			// 仮のフォントサイズを設定された Paint オブジェクトで表示する文字列を描画した場合の幅を取得
            while(measureWidth > maxWidth2){ 													// 取得した文字列の幅が、テキストを表示する領域の幅を超えている間は処理を繰り返す
                fontSize--;																			// 仮のフォントサイズを 1 減らす
                measurePaint2.setTextSize(fontSize);											// Paint オブジェクトに対し、仮のフォントサイズを設定
                measureWidth = measurePaint2.measureText(text);						// 仮のフォントサイズを設定された Paint オブジェクトで表示する文字列を描画した場合の幅を取得
            }
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);								// この TextView に対し、仮のフォントサイズを設定
        }

    }
    @Override
    public void fitWidth(){
        ViewGroup parentView = (ViewGroup)this.getParent();										// 中身を表示する領域を取得

        int width;
        // The width is captured once while the flag is set, then cleared. Later calls start from
        // that stored width rather than the view's current width, which setWidth below may already
        // have narrowed.
        if(VmApp.getInstance().isWalletLinked()){
            width = this.getWidth();
            VmApp.getInstance().setPendingCount(width);
            VmApp.getInstance().setWalletLinked(false);
        } else {
            width = VmApp.getInstance().getPendingCount();
        }
        maxWidth2 = width - this.getPaddingLeft() - this.getPaddingRight();

        if(parentView != null){																	// 取得した親要素が null でないかぎり処理を実行
            int parentViewWidth = parentView.getWidth();											// 親要素の幅を取得
            int clockViewWidth=dpToPx(60);
            // Example at density 2: 60 dp is 120 px and 12 dp is 24 px. With a 360 px parent, the
            // threshold is 216 px, so a 250 px budget becomes 226 and the view width is set to
            // 226.
            if(maxWidth2 >= (parentViewWidth-clockViewWidth-dpToPx(12))){		// もし テキストを表示する領域の幅が 親要素の幅から 60dp と 12dp を引いた値以上なら
                maxWidth2 = (maxWidth2-dpToPx(12));									// テキストを表示する領域の幅から 12dp を引く
                this.setWidth(maxWidth2);																// 該当する TextView の幅も同じものにする
            }
        }
    }

    @Override
    public void setFitText(String text) {
        super.setFitText(text);
    }

    /**
     * Runs its messages on the thread that created it. Like the inherited handler, it refits and
     * then makes the grandparent visible.
     */
    public class NickNameRefitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            fitWidth();																			// 文字列表示を行う領域の幅を決定
            fitTextSize((String)msg.obj, AutoFitNickNameTextView.this.getWidth());				// 元文字列・表示領域の幅を渡し、自動でフォントサイズを探る処理を呼び出し
            ViewGroup parent = (ViewGroup) AutoFitNickNameTextView.this.getParent().getParent();
            if(parent!= null){
                parent.setVisibility(View.VISIBLE);
            }
        }
    }
}
