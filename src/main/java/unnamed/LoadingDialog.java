/*
 * Full-screen loading dialog with no title that neither the back key nor an outside touch can
 * cancel. The mode set through setMode, or its alias setType, is read in onCreate and decides
 * which view is shown: the purchase animation image or the plain progress view. In purchase mode
 * the image's drawable is started when it is an AnimationDrawable and otherwise shown still.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zaltador.cokeon.R;

/**
 * 通信中に画面を覆う、閉じられない読み込み中ダイアログ。
 *
 * 既定の表示（{@link #MODE_PURCHASE}）は購入中のアニメーション、それ以外の表示モードは標準の回転インジケーター。
 */
public class LoadingDialog extends Dialog {

    /** 購入中のアニメーション。 */
    public static final int MODE_PURCHASE = 0;

    /**
     * Read only in onCreate, which runs on the first show, so a change made after that has no
     * effect.
     */
    private int mode = MODE_PURCHASE;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, which runs later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /** 表示モード。show() より前に呼ぶ。 */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setType(int type) {
        setMode(type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infra_dialog_loading);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background keeps the default dialog frame from showing around
            // the layout.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ImageView image = findViewById(R.id.loadingDialogImage);
        View progress = findViewById(R.id.loadingDialogProgress);
        // Only 0 selects the animation; any other value, for example 1, shows the progress view
        // instead.
        if (mode == MODE_PURCHASE) {
            progress.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.purchase_loading);
            Drawable drawable = image.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        } else {
            image.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }
    }
}
