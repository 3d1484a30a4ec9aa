/*
 * Social button that gives AppButton fixed style, icon and text resources and pins the icon to
 * what that style provides. Setting an image and reading an icon from XML attributes both do
 * nothing, and every visibility request leaves the icon shown.
 */
package jp.co.galrevik.vmapp.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaltador.cokeon.R;

import unnamed.AppButton;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AppButtonSnsApple extends AppButton {
    public AppButtonSnsApple(Context context) {
        this(context, null, 0, 6, null);
    }

    public AppButtonSnsApple(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    /**
     * Mask bit 2 nulls attrs and bit 4 zeroes defStyleAttr; mask 6 defaults both.
     */
    public AppButtonSnsApple(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public AppButtonSnsApple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.style.ButtonSNSAppleStyle, R.style.ButtonSNSAppleIcon, R.style.ButtonSNSAppleText);
    }

    /**
     * Any image id is dropped, so the icon from the icon style stays.
     */
    @Override // unnamed.AppButton
    public void setImageResource(int resId) {
    }

    @Override // unnamed.AppButton
    public void setUpIcon(AttributeSet attrs) {
    }

    /**
     * The argument is ignored; even GONE or INVISIBLE leaves the icon VISIBLE.
     */
    @Override // unnamed.AppButton
    public void setIconVisibility(int visibility) {
        getBinding().icon.setVisibility(View.VISIBLE);
    }
}
