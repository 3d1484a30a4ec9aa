/*
 * Large primary button that hands AppButton its large-primary style, icon and text resources and
 * repaints its container red when enabled and gray when disabled. setUpEnabled routes a declared
 * android:enabled through setEnabled so the background matches the state from inflation on.
 */
package jp.co.galrevik.vmapp.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zaltador.cokeon.R;

import unnamed.AppButton;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AppButtonPrimaryLarge extends AppButton {
    public AppButtonPrimaryLarge(Context context) {
        this(context, null, 0, 6, null);
    }

    public AppButtonPrimaryLarge(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    /**
     * Mask bit 2 replaces attrs with null and bit 4 replaces defStyleAttr with 0, so mask 6 clears
     * both and mask 4 clears only the style attribute.
     */
    public AppButtonPrimaryLarge(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public AppButtonPrimaryLarge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.style.ButtonPrimaryLargeStyle, R.style.ButtonPrimaryLargeIcon, R.style.ButtonPrimaryLargeText);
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
            // Without a declared android:enabled, the current state and background are left
            // untouched.
            if (typedArray.hasValue(0)) {
                setEnabled(typedArray.getBoolean(0, isEnabled()));
            }
        } finally {
            typedArray.recycle();
        }
    }
}
