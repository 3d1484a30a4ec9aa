/*
 * Compound view showing a title, a body and a button from an inflated binding. The texts come from
 * VendingMachineButtonSet attributes at construction and can be replaced later through the String
 * or string-resource setters; clicks on the button reach the listener given to
 * setOnSetButtonClickListener.
 */
package jp.co.galrevik.vmapp.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;

import unnamed.ButtonSetBinding;
import unnamed.Styleable;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ButtonSet extends LinearLayout {
    public ButtonSetBinding binding;

    public ButtonSet(Context context) {
        this(context, null, 0, 6, null);
    }

    public ButtonSet(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public ButtonSet(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public ButtonSet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.binding = ButtonSetBinding.inflate(LayoutInflater.from(context), this);
        // With no attrs, as from the one-argument constructor, the layout's own texts remain.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.VendingMachineButtonSet);
            try {
                // Styleable indices: 2 is the title, 1 the button text and 0 the body.
                String title = typedArray.getString(2);
                // An undeclared attribute gives null and leaves that view's layout text in place.
                if (title != null) {
                    this.binding.title.setText(title);
                }
                String buttonText = typedArray.getString(1);
                if (buttonText != null) {
                    this.binding.button.setText(buttonText);
                }
                String body = typedArray.getString(0);
                if (body != null) {
                    this.binding.body.setText(body);
                }
            } finally {
                // Recycled in finally, so the typed array is released even if a setText call
                // throws.
                typedArray.recycle();
            }
        }
    }

    public final ButtonSetBinding getBinding() {
        return this.binding;
    }

    /**
     * Replacing the binding neither re-inflates nor re-parents views; later setters act on the new
     * binding's views.
     */
    public final void setBinding(ButtonSetBinding binding) {
        this.binding = binding;
    }

    public final void setBody(String text) {
        this.binding.body.setText(text);
    }

    public final void setButtonText(String text) {
        this.binding.button.setText(text);
    }

    public final void setOnSetButtonClickListener(View.OnClickListener listener) {
        this.binding.button.setOnClickListener(listener);
    }

    public final void setTitle(String text) {
        this.binding.title.setText(text);
    }

    /**
     * The resId overloads resolve through the TextView, so an unknown id throws at call time.
     */
    public final void setBody(@StringRes int resId) {
        this.binding.body.setText(resId);
    }

    public final void setButtonText(@StringRes int resId) {
        this.binding.button.setText(resId);
    }

    public final void setTitle(@StringRes int resId) {
        this.binding.title.setText(resId);
    }
}
