/*
 * Inflates the thank-you header layout into this RelativeLayout, sets the header to a fixed
 * congratulation text in the regular font, and wires the arrow image to onArrowClick.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import unnamed.FontUtil;

public class CongratulationsHeaderView extends RelativeLayout {
    public CongratulationsHeaderView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated views directly to this layout, so the
        // returned view is this header itself.
        View view = inflater.inflate(R.layout.layout_thank_you_header, this);

        ImageView imageArrow = (ImageView) view.findViewById(R.id.image_arrow);
        imageArrow.setOnClickListener(this::onArrowClick);
        TextView textView = view.findViewById(R.id.text_header);
        textView.setText("CONGRATULATIONS!");
        FontUtil.setFont(textView, FontUtil.FontStyle.REGULAR);
    }

    public final void onArrowClick(final View v) {
    }
}
