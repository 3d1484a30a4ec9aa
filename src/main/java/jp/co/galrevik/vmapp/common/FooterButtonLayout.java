/*
 * A footer button that scales on touch and inflates a layout holding a title, left and right icons
 * and a separate close control. Only the constructor taking an AttributeSet, which is the one used
 * when the view comes from XML, inflates the layout and binds the four public fields. The setters
 * depend on that binding. Each icon setter both loads the image and makes that icon visible.
 * setOnclick attaches its listener to the close control, not to the whole button.
 */
package jp.co.galrevik.vmapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

public class FooterButtonLayout extends TouchScaleLayout {

    public ImageView leftIcon;
    public ImageView rightIcon;
    public TextView title;
    public TouchScaleLayout closeButton;

    public FooterButtonLayout(@NonNull Context context) {
        super(context);
    }

    public FooterButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as the root puts the layout's children directly inside the button.
        // That must happen before the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_footer_button, this);

        this.leftIcon = findViewById(R.id.iv_left_icon);
        this.rightIcon = findViewById(R.id.iv_right_icon);
        this.title = findViewById(R.id.tv_title);
        this.closeButton = findViewById(R.id.close);
    }

    public FooterButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIvRightIcon( int resId ){
        this.rightIcon.setImageResource( resId );
        this.rightIcon.setVisibility( VISIBLE );
    }

    public void setLeftIcon( int resId ){
        this.leftIcon.setImageResource( resId );
        this.leftIcon.setVisibility( VISIBLE );
    }

    public void setOnclick( View.OnClickListener onClickListener ){
        this.closeButton.setOnClickListener( onClickListener );
    }

    public void setTitle( String title ){
        this.title.setText( title );
    }

}
