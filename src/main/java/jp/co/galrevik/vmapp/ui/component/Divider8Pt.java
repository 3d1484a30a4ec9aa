/*
 * Divider view whose constructors all reach one that gives the base class a fixed style resource.
 */
package jp.co.galrevik.vmapp.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltador.cokeon.R;

public final class Divider8Pt extends BaseDivider {
    public Divider8Pt(Context context) {
        this(context, null, 0);
    }

    public Divider8Pt(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public Divider8Pt(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // Divider8PtStyle goes in as the default style, applied beneath any attributes or
        // defStyleAttr supplied.
        super(context, attributeSet, defStyleAttr, R.style.Divider8PtStyle);
    }
}
