/*
 * A LinearLayout that, when built from XML attributes, inflates the image_textview layout and
 * attaches it as its own children, so those views sit inside this container.
 */
package jp.co.galrevik.vmapp.ui.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.zaltador.cokeon.R;

/**
 * 画像付きテキストViewクラスです。
 *
 */
public final class ImageTextView extends LinearLayout {
    
    /**
     * コンストラクタ。
     */
    public ImageTextView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.image_textview, this, true);
    }
    
}
