/*
 * A LinearLayout whose measured height comes from the device's full display size rather than from
 * the size the parent offers. Every constructor keeps its context, which onMeasure needs to look
 * up the window service.
 */
package jp.co.galrevik.vmapp.endpoint;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class InternalEnvironmentLinearLayout extends LinearLayout {
    public Context context;

    public InternalEnvironmentLinearLayout(Context context) {
        super(context);
        this.context = context;
    }

    public InternalEnvironmentLinearLayout(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public InternalEnvironmentLinearLayout(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
    }

    /**
     * getRealSize counts the whole display, system bars included. The width spec passes through
     * unchanged, and a real height of 1920 px gives a 2120 px height spec under the parent's mode.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the real screen height plus 200px, keeping the parent's measure mode
        Display defaultDisplay = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(point.y + 200, View.MeasureSpec.getMode(heightMeasureSpec)));
    }
}
