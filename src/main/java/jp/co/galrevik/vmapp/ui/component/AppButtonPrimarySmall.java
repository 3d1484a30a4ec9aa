/*
 * Small primary button that passes its small-primary style, icon and text resources to AppButton
 * and swaps the container background between red when enabled and gray when disabled. A declared
 * android:enabled is applied through setEnabled in setUpEnabled, so state and background stay
 * paired.
 */
package jp.co.galrevik.vmapp.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zaltador.cokeon.R;

import unnamed.AppButton;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AppButtonPrimarySmall extends AppButton {
    public AppButtonPrimarySmall(Context context) {
        this(context, null, 0, 6, null);
    }

    public AppButtonPrimarySmall(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    /**
     * Mask bit 2 swaps attrs for null and bit 4 swaps defStyleAttr for 0, so mask 6 defaults both
     * and mask 4 keeps attrs.
     */
    public AppButtonPrimarySmall(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public AppButtonPrimarySmall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.style.ButtonPrimarySmallStyle, R.style.ButtonPrimarySmallIcon, R.style.ButtonPrimarySmallText);
    }

    @Override // android.view.View
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getBinding().buttonContainer.setBackgroundResource(enabled ? R.drawable.button_bg_red_round_red : R.drawable.button_bg_gray_round_gray_20);
    }

    @Override // unnamed.AppButton
    public void setUpEnabled(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.enabled});
        try {
            // Skipped when android:enabled is not declared, which keeps the existing state and
            // drawable.
            if (typedArray.hasValue(0)) {
                setEnabled(typedArray.getBoolean(0, isEnabled()));
            }
        } finally {
            typedArray.recycle();
        }
    }
}
