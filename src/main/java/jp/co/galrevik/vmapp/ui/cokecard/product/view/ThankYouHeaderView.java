/*
 * A thank-you header bar forwards arrow taps to a HeaderClickListener and lets callers recolor its
 * background. The bar's spoken label is built once in the constructor from the header text plus a
 * headline suffix, so later text changes do not update it.
 */
package jp.co.galrevik.vmapp.ui.cokecard.product.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import unnamed.AppUtils;
import unnamed.FontUtil;

public class ThankYouHeaderView extends RelativeLayout {

    final public View headerAreaLayout;

    @Nullable
    public ThankYouHeaderView.HeaderClickListener listener;

    public ThankYouHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_thank_you_header, this);

        headerAreaLayout = findViewById(R.id.header_area_layout);

        ImageView arrowImage = view.findViewById(R.id.image_arrow);
        arrowImage.setOnClickListener(this::onArrowClick);

        TextView headerText = view.findViewById(R.id.text_header);
        headerAreaLayout.setContentDescription(headerText.getText() + getContext().getString(R.string.descriptionHeadline));
        FontUtil.applyFont(headerText, FontUtil.FontStyle.REGULAR);
    }

    public final void onArrowClick(View view) {
        // Arrow taps are ignored until setProductHeaderListener has been called.
        if (listener != null) {
            listener.onHeaderClick();
        }
    }

    public void setProductHeaderListener(@NonNull final HeaderClickListener listener) {
        this.listener = listener;
    }

    public void setHeaderColer(String headerColer) {
        // Only strings that AppUtils.isHexColor accepts reach Color.parseColor, which throws on
        // input it cannot parse. Any other string leaves the current background unchanged.
        if (AppUtils.isHexColor(headerColer)) {
            headerAreaLayout.setBackgroundColor(Color.parseColor(headerColer));
        }
    }

    public interface HeaderClickListener {
        void onHeaderClick();
    }
}
