/*
 * Custom RelativeLayout header that inflates its layout into itself, sets the fixed header label
 * text and font in the constructor, and binds the arrow image to a click handler. The title
 * setters check for a missing title view and return without effect in that case.
 */
package jp.co.galrevik.vmapp.ui.news.SamplingDrinkTicket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import unnamed.FontUtil;

public class SamplingCongratulationsHeaderView extends RelativeLayout {

    private TextView titleText;

    public void setHeaderListener(HeaderListener listener) {
    }

    /**
     * タイトルテキスト設定
     *
     * @param title タイトル
     */
    public void setHeaderTitle(String title) {
        if (titleText == null) {
            return;
        }
        titleText.setText(title);
    }

    /**
     * タイトルテキスト設定
     *
     * @param res タイトル
     */
    public void setHeaderTitle(int res) {
        if (titleText == null) {
            return;
        }
        titleText.setText(res);
    }

    /**
     * The layout is inflated with this view as parent and attached to it, so the arrow and header
     * text are looked up inside it. Both lookups assume those ids exist in the layout.
     */
    public SamplingCongratulationsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_sampling_thank_you_header, this);

        ImageView arrow = (ImageView) view.findViewById(R.id.image_arrow);
        arrow.setOnClickListener(v -> onArrowClick(v));

        // ヘッダーのテキストはローカルでのみ設定し、titleText には保持しない
        TextView headerText = (TextView) view.findViewById(R.id.text_header);
        headerText.setText("CONGRATULATIONS!");
        FontUtil.setFont(headerText, FontUtil.FontStyle.REGULAR);
    }

    public final void onArrowClick(View v) {

    }

    public interface HeaderListener {
    }
}
