/*
 * A header bar that inflates its layout into itself, applies the regular font to the title once at
 * construction, and lets callers replace the title text.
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

public class WelcomeHeaderView extends RelativeLayout {

  public interface WelcomeHeaderListener {
  }

  public TextView titleView;

  public WelcomeHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater inflater = LayoutInflater.from(context);
    View content = inflater.inflate(R.layout.layout_welcome_header, this);
    titleView = (TextView) content.findViewById(R.id.text_title);
    FontUtil.apply(titleView, FontUtil.FontStyle.REGULAR);

  }

  public void setWelcomeHeaderListener(WelcomeHeaderListener listener) {

  }

  /**
   * The font applied in the constructor stays in place, so only the text changes here. titleView
   * comes from the inflated layout's text_title.
   */
  public void setTitle(String title) {
    titleView.setText(title);
  }
}
