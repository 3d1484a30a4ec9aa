/*
 * Builds a headline row inside this LinearLayout. The constructor inflates an icon, a text and an
 * underline into itself, then applies the icon tint and the underline look from the two style
 * resources a subclass passes. After that it lets the XML attributes on the tag set the text and
 * supply the icon. Style resources are applied first and the tag's attributes second.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.core.widget.ImageViewCompat;

/**
 * 見出し（アイコン・文言・下線）。種類ごとのサブクラスが、アイコンのスタイル（android:tint）と
 * 下線のスタイル（android:background と android:layout_height）を渡す。レイアウト XML の android:text と
 * android:src も反映する。
 */
public abstract class BaseHeadline extends LinearLayout {
    private final BaseHeadlineBinding binding;

    public BaseHeadline(Context context, AttributeSet attrs, int defStyleAttr, @StyleRes int iconStyle,
            @StyleRes int underLineStyle) {
        super(context, attrs, defStyleAttr);
        binding = BaseHeadlineBinding.inflate(LayoutInflater.from(context), this);
        applyIconStyle(iconStyle);
        applyUnderLineStyle(underLineStyle);
        // Without attrs, as when the view is created from code, the icon stays as the layout
        // defines it and the text comes later through setText.
        if (attrs != null) {
            ComponentAttributes.applyAttributes(binding.text, attrs);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
            try {
                Drawable icon = typedArray.getDrawable(0);
                // The icon is made visible here only when android:src is given, so a headline
                // without src shows the text and underline.
                if (icon != null) {
                    binding.icon.setImageDrawable(icon);
                    binding.icon.setVisibility(View.VISIBLE);
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    public final void setText(CharSequence text) {
        binding.text.setText(text);
    }

    public final void setText(@StringRes int resId) {
        binding.text.setText(resId);
    }

    private void applyIconStyle(@StyleRes int style) {
        TypedArray typedArray = getContext().obtainStyledAttributes(style, new int[]{android.R.attr.tint});
        try {
            ColorStateList tint = typedArray.getColorStateList(0);
            // A style without android:tint leaves the icon's tint unchanged.
            if (tint != null) {
                ImageViewCompat.setImageTintList(binding.icon, tint);
            }
        } finally {
            typedArray.recycle();
        }
    }

    private void applyUnderLineStyle(@StyleRes int style) {
        // android:background (0x010100d4) < android:layout_height (0x010100f5)
        TypedArray typedArray = getContext().obtainStyledAttributes(style,
                new int[]{android.R.attr.background, android.R.attr.layout_height});
        try {
            Drawable background = typedArray.getDrawable(0);
            if (background != null) {
                binding.underLine.setBackground(background);
            }
            ViewGroup.LayoutParams params = binding.underLine.getLayoutParams();
            // getLayoutDimension falls back to the current height when the style has no
            // layout_height, so a style may set only the background.
            params.height = typedArray.getLayoutDimension(1, params.height);
            binding.underLine.setLayoutParams(params);
        } finally {
            typedArray.recycle();
        }
    }
}
