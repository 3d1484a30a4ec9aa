/*
 * A pressable footer button on TouchScaleLayout whose layout holds a left icon, a right icon, a
 * title and a close child. The views are inflated and bound only by the (Context, AttributeSet)
 * constructor, the one XML inflation uses. The setters rely on those bindings, so instances built
 * through the other constructors leave them unset.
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

public class RoundFooterButtonLayout extends TouchScaleLayout{
  public RoundFooterButtonLayout(@NonNull Context context) {
    super(context);
  }

  public ImageView leftIcon;
  public ImageView rightIcon;
  public TextView title;
  public TouchScaleLayout closeButton;

  public RoundFooterButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.layout_round_footer_button, this);
    leftIcon = findViewById(R.id.iv_left_icon);
    rightIcon = findViewById(R.id.iv_right_icon);
    title = findViewById(R.id.tv_title);
    closeButton = findViewById(R.id.close);
  }

  public RoundFooterButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setLeftIcon(int resource){
    leftIcon.setImageResource(resource);
    // The icon becomes visible whenever a resource is set.
    leftIcon.setVisibility(VISIBLE);
  }
  public void setIvRightIcon(int resource){
    rightIcon.setImageResource(resource);
    // As with the left icon, setting a resource also makes the right icon visible.
    rightIcon.setVisibility(VISIBLE);
  }
  public void setTitle(String text){
    title.setText(text);
  }

  public void setOnclick(OnClickListener onClickListener){
    // Clicks are handled on the close child only, not on the whole layout.
    closeButton.setOnClickListener(onClickListener);
  }

  public void setSrc(Drawable buttonScr){
    // Sets the background of this layout itself.
    this.setBackground(buttonScr);
  }
}
