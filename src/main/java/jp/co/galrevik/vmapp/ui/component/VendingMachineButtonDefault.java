/*
 * Button wrapper that inflates a layout holding one button and ties that button's background to
 * the wrapper's enabled state. It shows a red rounded drawable when enabled and a gray one when
 * disabled. The XML enabled attribute is read at construction; later setEnabled calls keep the
 * drawable in step.
 */
package jp.co.galrevik.vmapp.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;

import unnamed.ComponentAttributes;
import unnamed.VendingMachineButtonBinding;

public final class VendingMachineButtonDefault extends LinearLayout {
    public VendingMachineButtonBinding binding;

    public VendingMachineButtonDefault(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.binding = VendingMachineButtonBinding.inflate(LayoutInflater.from(context), this);
        if (attributeSet != null) {
            // Enabled state is set before the shared attributes are applied, so the background
            // drawable is chosen first.
            setUpEnabled(attributeSet);
            ComponentAttributes.applyAttributes(this.binding.button, attributeSet);
        }
    }

    private final void setUpEnabled(AttributeSet attributeSet) {
        // The one-entry array makes index 0 the enabled attribute.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, new int[]{android.R.attr.enabled});
        try {
            // A missing attribute counts as enabled, so the red background is used.
            setEnabled(typedArray.getBoolean(0, true));
        } finally {
            typedArray.recycle();
        }
    }

    public VendingMachineButtonDefault(Context context) {
        this(context, null, 0);
    }

    public VendingMachineButtonDefault(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The wrapper and its button background change together, but the inner button's own enabled
     * flag is not touched here.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.binding.button.setBackgroundResource(enabled ? com.zaltador.cokeon.R.drawable.button_bg_red_round_red : com.zaltador.cokeon.R.drawable.button_bg_gray_round_gray_20);
    }

    public final VendingMachineButtonBinding getBinding() {
        return this.binding;
    }

    /**
     * The replacement binding is not re-inflated; setEnabled and the text setters then use its
     * button.
     */
    public final void setBinding(VendingMachineButtonBinding vendingMachineButtonBinding) {
        this.binding = vendingMachineButtonBinding;
    }

    /**
     * Both overloads set the inner button's text, not the wrapper's.
     */
    public final void setText(String text) {
        this.binding.button.setText(text);
    }

    public final void setText(@StringRes int resId) {
        this.binding.button.setText(resId);
    }
}
