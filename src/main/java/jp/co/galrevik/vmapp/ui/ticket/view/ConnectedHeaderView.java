/*
 * Inflates the connected header layout into this RelativeLayout, keeps its arrow image and title
 * text, and forwards arrow taps to a ConnectedHeaderListener that is set later through the setter
 * or the public field.
 */
package jp.co.galrevik.vmapp.ui.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltador.cokeon.R;

public class ConnectedHeaderView extends RelativeLayout {

    public final ImageView arrowImage;
    public ConnectedHeaderListener listener;
    public TextView headerText;

    public ConnectedHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_connected_header, this);

        arrowImage = (ImageView) view.findViewById(R.id.image_arrow);
        arrowImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive before a listener is attached are ignored rather than failing.
                if (listener != null) {
                    listener.onArrowClicked();
                }
            }
        });

        headerText = (TextView) view.findViewById(R.id.text_header);
    }

    public void setArrowVisibility(int visibility) {
        arrowImage.setVisibility(visibility);
    }

    public void setConnectedHeaderListener(ConnectedHeaderListener listener) {
        this.listener = listener;
    }

    /**
     * The title is skipped silently when the inflated layout has no text_header view.
     */
    public void setHeaderTitle(String title) {
        if (headerText == null) {
            return;
        }
        headerText.setText(title);
    }

    /**
     * The int goes to TextView.setText as a string resource id, so it is shown as that resource's
     * text and not as a number.
     */
    public void setHeaderTitle(int id) {
        if (headerText == null) {
            return;
        }
        headerText.setText(id);
    }


    public interface ConnectedHeaderListener {
        void onArrowClicked();
    }
}
