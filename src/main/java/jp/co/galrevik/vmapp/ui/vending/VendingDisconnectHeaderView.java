/*
 * Header view that inflates the welcome header layout into itself and exposes only its title text,
 * which is set in the regular font at construction; setTitle and setTitleSize change that text and
 * its size.
 */
package jp.co.galrevik.vmapp.ui.vending;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;

import com.zaltador.cokeon.R;

import unnamed.FontUtil;

public class VendingDisconnectHeaderView extends RelativeLayout {

    public interface DisconnectHeaderListener {

    }

    public TextView titleView;

    public VendingDisconnectHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout mainLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_welcome_header, this);
        titleView= mainLayout.findViewById(R.id.text_title);
        FontUtil.setFont(titleView, FontUtil.FontStyle.REGULAR);
    }

    public void setDisconnectHeaderListener(DisconnectHeaderListener listener) {

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleSize(@DimenRes int titleSizeResId) {
        // getDimension already returns pixels for the current density, so the size is applied in
        // PX units to avoid scaling it a second time.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(titleSizeResId));
    }
}
