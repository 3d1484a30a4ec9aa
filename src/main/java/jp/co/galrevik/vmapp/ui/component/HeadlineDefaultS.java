/*
 * Headline view whose constructors all reach one that gives the base class a fixed pair of style
 * resources.
 */
package jp.co.galrevik.vmapp.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltador.cokeon.R;

import unnamed.BaseHeadline;

public final class HeadlineDefaultS extends BaseHeadline {
    public HeadlineDefaultS(Context context) {
        this(context, null, 0);
    }

    public HeadlineDefaultS(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HeadlineDefaultS(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // Passes the icon style first, then the underline style; the one- and two-argument
        // constructors pass null attributes and zero defStyleAttr.
        super(context, attributeSet, defStyleAttr, R.style.HeadlineDefaultSIconStyle, R.style.HeadlineDefaultSUnderLineStyle);
    }
}
