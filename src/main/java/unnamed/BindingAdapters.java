package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;
import kotlin.jvm.internal.Intrinsics;

public final class BindingAdapters {

    @BindingAdapter("setBodyText")
    public static final void bindBodyText(final TextView textView, final CharSequence text) {
        Intrinsics.checkNotNullParameter(textView, "<this>");
        // Null or empty text hides the view. This adapter never makes the view
        // visible again and leaves the old text in place.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        }
        else {
            textView.setText(text);
        }
    }

    @BindingAdapter("imageRes")
    public static final void bindImageRes(final ImageView imageView, final int imageRes) {
        Intrinsics.checkNotNullParameter(imageView, "<this>");
        // Zero means no image: the view is hidden and its current drawable is kept.
        if (imageRes != 0) {
            imageView.setImageResource(imageRes);
        }
        else {
            imageView.setVisibility(View.GONE);
        }
    }
}
