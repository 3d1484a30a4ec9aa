/*
 * A header bar for the thank-you screen: it inflates layout_thank_you_header into itself, wires
 * the arrow image to onArrowClick, and applies the regular font from FontUtil to the header text.
 */
package jp.co.galrevik.vmapp.ui.cokecard.stamp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import unnamed.FontUtil;

public class ThankYouHeaderView extends RelativeLayout {

    // 矢印タップ時の処理はなし
    public final void onArrowClick(View view) {
    }

    /**
     * The two-argument constructor is the form used for XML inflation; the views are found once
     * here and are not kept in fields.
     */
    public ThankYouHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final View rootView = LayoutInflater.from(context).inflate(R.layout.layout_thank_you_header, this);
        ImageView arrowImageView = rootView.findViewById(R.id.image_arrow);
        arrowImageView.setOnClickListener(this::onArrowClick);
        TextView textView = rootView.findViewById(R.id.text_header);
        FontUtil.applyFont(textView, FontUtil.FontStyle.REGULAR);
    }
}
