/*
 * Tag view that inflates a layout holding one label and styles that label from a UIComponentTag
 * attribute set. Index 1 of the set gives the label's background resource and index 0 its text
 * color. They are read once from XML attributes at construction, and again from a style resource
 * whenever applyStyle is called. Text setters write straight to the label.
 */
package jp.co.galrevik.vmapp.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import unnamed.ComponentAttributes;
import unnamed.Styleable;
import unnamed.UIComponentTagBinding;

public final class UIComponentTag extends LinearLayout {
    /**
     * Every method reaches the label through this binding, so it must be non-null after
     * construction.
     */
    public UIComponentTagBinding binding;

    public UIComponentTag(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Inflation comes first because both setup steps below touch the label.
        this.binding = UIComponentTagBinding.inflate(LayoutInflater.from(context), this);
        // With no attributes, the label keeps its layout defaults and the container background is
        // left unchanged.
        if (attributeSet != null) {
            setUpBackground(attributeSet);
            ComponentAttributes.applyAttributes(this.binding.usageLabel, attributeSet);
        }
    }

    private final void setUpBackground(AttributeSet attributeSet) {
        // Fully transparent, so only the label carries the tag's background.
        setBackgroundColor(Color.TRANSPARENT);
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, Styleable.UIComponentTag, 0, 0);
        try {
            // A zero id means the background attribute was not set; the label's current background
            // is then kept.
            int resourceId = typedArray.getResourceId(1, 0);
            if (resourceId != 0) {
                this.binding.usageLabel.setBackgroundResource(resourceId);
            }
            // When the attribute is missing, the text is opaque white.
            this.binding.usageLabel.setTextColor(typedArray.getColor(0, Color.WHITE));
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Restyles the label after construction; for example, a style without a background keeps the
     * current one but still resets the text color to white. Unlike setUpBackground, it leaves the
     * container's background alone.
     */
    public final void applyStyle(@StyleRes int styleResId) {
        TypedArray typedArray = getContext().obtainStyledAttributes(styleResId, Styleable.UIComponentTag);
        try {
            int resourceId = typedArray.getResourceId(1, 0);
            int color = typedArray.getColor(0, Color.WHITE);
            if (resourceId != 0) {
                this.binding.usageLabel.setBackgroundResource(resourceId);
            }
            this.binding.usageLabel.setTextColor(color);
        } finally {
            typedArray.recycle();
        }
    }

    public UIComponentTag(Context context) {
        this(context, null, 0);
    }

    public UIComponentTag(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public final UIComponentTagBinding getBinding() {
        return this.binding;
    }

    /**
     * Swapping the binding does not re-inflate, so later setters act on whatever views the new
     * binding holds.
     */
    public final void setBinding(UIComponentTagBinding uIComponentTagBinding) {
        this.binding = uIComponentTagBinding;
    }

    /**
     * Both overloads replace the label's text outright.
     */
    public final void setText(String text) {
        this.binding.usageLabel.setText(text);
    }

    public final void setText(@StringRes int resId) {
        this.binding.usageLabel.setText(resId);
    }
}
