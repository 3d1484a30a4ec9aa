/*
 * Divider whose line drawable and height come from Divider4PtStyle, which BaseDivider applies only
 * when the divider is inflated with attributes.
 */
package jp.co.galrevik.vmapp.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltador.cokeon.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Divider4Pt extends BaseDivider {
    public Divider4Pt(Context context) {
        this(context, null, 0, 6, null);
    }

    public Divider4Pt(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    /**
     * Mask bit 2 nulls attrs and bit 4 zeroes defStyleAttr; mask 6, from the one-argument
     * constructor, leaves the divider unstyled.
     */
    public Divider4Pt(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public Divider4Pt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.style.Divider4PtStyle);
    }
}
