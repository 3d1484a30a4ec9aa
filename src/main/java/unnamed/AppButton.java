/*
 * Inflates the shared button layout into itself, then applies the three subclass styles in order:
 * container background and minimum height, icon tint, text appearance. The layout XML attributes
 * are read only after that, so they are handed to ComponentAttributes after the text style is set,
 * android:src shows the icon and android:enabled sets the state. Icon visibility starts as the
 * layout leaves it and this class only ever turns it to VISIBLE.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

/**
 * アプリ共通のボタン（アイコンと文言）。種類ごとのサブクラスが、外枠・アイコン・文言のスタイルを渡す。
 *
 * 外枠のスタイルからは android:background と android:minHeight、アイコンのスタイルからは android:tint、
 * 文言のスタイルは文字の見た目（textAppearance）として使う。レイアウト XML の android:text・android:src・
 * android:enabled も反映する。
 */
public abstract class AppButton extends LinearLayout {
    private final AppButtonBinding binding;

    public AppButton(Context context, AttributeSet attrs, int defStyleAttr, @StyleRes int containerStyle,
            @StyleRes int iconStyle, @StyleRes int textStyle) {
        super(context, attrs, defStyleAttr);
        // inflate attaches the layout's views to this LinearLayout, so the binding's root is the
        // button itself.
        binding = AppButtonBinding.inflate(LayoutInflater.from(context), this);
        applyContainerStyle(containerStyle);
        applyIconStyle(iconStyle);
        TextViewCompat.setTextAppearance(binding.text, textStyle);
        // attrs is null when the button is built in code; then text, icon and enabled state keep
        // the layout's defaults.
        if (attrs != null) {
            ComponentAttributes.applyAttributes(binding.text, attrs);
            setUpIcon(attrs);
            setUpEnabled(attrs);
        }
    }

    public final AppButtonBinding getBinding() {
        return binding;
    }

    public void setText(CharSequence text) {
        binding.text.setText(text);
    }

    public void setImageResource(@DrawableRes int resId) {
        binding.icon.setImageResource(resId);
        // Setting an image also shows the icon, so callers need no separate visibility call.
        setIconVisibility(View.VISIBLE);
    }

    public void setIconVisibility(int visibility) {
        binding.icon.setVisibility(visibility);
    }

    /** レイアウト XML の android:src をアイコンにする。指定がなければアイコンを出さない。 */
    public void setUpIcon(AttributeSet attrs) {
        // The one-entry attribute array makes index 0 mean android:src.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
        try {
            Drawable drawable = typedArray.getDrawable(0);
            if (drawable != null) {
                binding.icon.setImageDrawable(drawable);
                setIconVisibility(View.VISIBLE);
            }
        } finally {
            // Recycling in finally returns the TypedArray even when reading the drawable throws.
            typedArray.recycle();
        }
    }

    /** レイアウト XML の android:enabled を反映する。指定がなければ有効のまま。 */
    public void setUpEnabled(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.enabled});
        try {
            // An absent android:enabled reads as true, so the button stays enabled.
            setEnabled(typedArray.getBoolean(0, true));
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // LinearLayout does not pass setEnabled on to its children, so the container and label are
        // updated by hand; the icon keeps its own state.
        super.setEnabled(enabled);
        binding.buttonContainer.setEnabled(enabled);
        binding.text.setEnabled(enabled);
    }

    private void applyContainerStyle(@StyleRes int style) {
        // android:background (0x010100d4) < android:minHeight (0x01010140)
        TypedArray typedArray = getContext().obtainStyledAttributes(style,
                new int[]{android.R.attr.background, android.R.attr.minHeight});
        try {
            Drawable background = typedArray.getDrawable(0);
            // A style without a background keeps the layout's own background.
            if (background != null) {
                binding.buttonContainer.setBackground(background);
            }
            // A style without minHeight yields 0, replacing any minimum height the layout set.
            binding.buttonContainer.setMinimumHeight(typedArray.getDimensionPixelSize(1, 0));
        } finally {
            typedArray.recycle();
        }
    }

    private void applyIconStyle(@StyleRes int style) {
        TypedArray typedArray = getContext().obtainStyledAttributes(style, new int[]{android.R.attr.tint});
        try {
            ColorStateList tint = typedArray.getColorStateList(0);
            // Without a tint in the style the icon keeps its drawable's own colors.
            if (tint != null) {
                ImageViewCompat.setImageTintList(binding.icon, tint);
            }
        } finally {
            typedArray.recycle();
        }
    }
}
