/*
 * Medium tertiary button that forwards its medium-tertiary style, icon and text resources to
 * AppButton and adds no behaviour, so enabled and icon handling come from the base class.
 */
package jp.co.galrevik.vmapp.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltador.cokeon.R;

import unnamed.AppButton;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AppButtonTertiaryMedium extends AppButton {
    public AppButtonTertiaryMedium(Context context) {
        this(context, null, 0, 6, null);
    }

    public AppButtonTertiaryMedium(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    /**
     * Mask 6 nulls attrs and zeroes defStyleAttr; mask 4 keeps attrs and zeroes only defStyleAttr.
     */
    public AppButtonTertiaryMedium(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public AppButtonTertiaryMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.style.ButtonTertiaryMediumStyle, R.style.ButtonTertiaryMediumIcon, R.style.ButtonTertiaryMediumText);
    }
}
