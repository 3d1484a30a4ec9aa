/*
 * The same footer-button pattern as the other round footer layouts, inflating the 60dp
 * close-button layout with a left icon, a title and a close child. Its views are bound only in the
 * (Context, AttributeSet) constructor, so the setters depend on an instance created that way, such
 * as from XML.
 */
package jp.co.galrevik.vmapp.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

public class RoundFooterCloseButton60dpLayout extends TouchScaleLayout {
  public RoundFooterCloseButton60dpLayout(@NonNull Context context) {
    super(context);
  }

  public ImageView leftIcon;
  public TextView title;
  public TouchScaleLayout closeButton;

  public RoundFooterCloseButton60dpLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.layout_round_footer_60dp_closebtn, this);
    leftIcon = findViewById(R.id.iv_left_icon);
    title = findViewById(R.id.tv_title);
    closeButton = findViewById(R.id.close);
  }

  public RoundFooterCloseButton60dpLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setLeftIcon(int resource){
    leftIcon.setImageResource(resource);
    // Showing the icon is tied to setting it.
    leftIcon.setVisibility(VISIBLE);
  }
  public void setTitle(String text){
    title.setText(text);
  }

  public void setOnclick(OnClickListener onClickListener){
    // The listener is attached to the close child rather than to this layout.
    closeButton.setOnClickListener(onClickListener);
  }

  public void setSrc(Drawable buttonScr){
    // Changes the background of the whole layout.
    this.setBackground(buttonScr);
  }
}
