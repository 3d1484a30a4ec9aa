/*
 * Base for dividers: inflates a layout holding a dividerLine view, clears its own container
 * background and styles the line from a style resource given by each subclass. The style supplies
 * the line drawable and height, and a background declared in XML is then applied to the line.
 */
package jp.co.galrevik.vmapp.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.StyleRes;

import unnamed.BaseDividerBinding;
import unnamed.Styleable;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BaseDivider extends LinearLayout {
    public BaseDividerBinding binding;

    public BaseDivider(Context context, AttributeSet attrs, @StyleRes int styleResId) {
        this(context, attrs, 0, styleResId, 4, null);
    }

    public BaseDivider(Context context, AttributeSet attrs, int defStyleAttr, int styleResId, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr, styleResId);
    }

    public BaseDivider(Context context, AttributeSet attrs, int defStyleAttr, @StyleRes int styleResId) {
        super(context, attrs, defStyleAttr);
        this.binding = BaseDividerBinding.inflate(LayoutInflater.from(context), this);
        // Style and XML background are applied only when attrs is non-null, so a subclass built
        // from a context alone stays unstyled.
        if (attrs != null) {
            applyStyle(styleResId);
            // Runs after applyStyle, so a declared background replaces the style's line drawable.
            setUpBackground(attrs);
        }
    }

    /**
     * Writes the new height into the existing layout params and sets them back, which makes the
     * view request a fresh layout.
     */
    public static final void updateHeight(BaseDivider divider, int height) {
        ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
        } else {
            layoutParams = null;
        }
        divider.setLayoutParams(layoutParams);
    }

    private final void setUpBackground(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.background});
            try {
                // A literal colour rather than a resource reference also gives 0 here, so only
                // referenced drawables or colours reach the line.
                int resourceId = typedArray.getResourceId(0, 0);
                if (resourceId != 0) {
                    this.binding.dividerLine.setBackgroundResource(resourceId);
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    public final void applyStyle(@StyleRes int styleResId) {
        // Clears any background the View constructor took from android:background, so only the
        // line is painted.
        setBackgroundColor(Color.TRANSPARENT);
        TypedArray typedArray = getContext().obtainStyledAttributes(styleResId, Styleable.BaseDivider);
        try {
            // Index 1 is the line height. If it is missing, the default is WRAP_CONTENT.
            int dimensionPixelSize = typedArray.getDimensionPixelSize(1, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Posted because the parent normally assigns layout params only after the constructor
            // returns.
            post(() -> updateHeight(this, dimensionPixelSize));
            int resourceId = typedArray.getResourceId(0, 0);
            if (resourceId != 0) {
                this.binding.dividerLine.setBackgroundResource(resourceId);
            }
        } finally {
            typedArray.recycle();
        }
    }

    public final BaseDividerBinding getBinding() {
        return this.binding;
    }

    public final void setBinding(BaseDividerBinding binding) {
        this.binding = binding;
    }
}
