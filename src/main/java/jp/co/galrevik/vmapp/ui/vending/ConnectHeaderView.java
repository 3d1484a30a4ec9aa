/*
 * Inflates the connect header layout into this RelativeLayout and sets the regular font on its
 * title text during construction, so the font applies from the first draw.
 */
package jp.co.galrevik.vmapp.ui.vending;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import unnamed.FontUtil;

public class ConnectHeaderView extends RelativeLayout {


    public ConnectHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_connect_header, this);

        // The title view must exist in the inflated layout, because the font call receives the
        // looked-up view directly.
        TextView textView = (TextView) view.findViewById(R.id.text_title);
        FontUtil.setFont(textView, FontUtil.FontStyle.REGULAR);
    }

    public void setConnectHeaderListener(ConnectHeaderListener listener) {

    }


    public interface ConnectHeaderListener {

    }
}
