/*
 * Makes a text view clickable again when the watched view detaches from its window.
 * showRemovedToastAndDisable adds it to the toast view, so the unlink button becomes tappable once
 * the toast is gone.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class DetachClickableListener implements View.OnAttachStateChangeListener {

    public final AppSettingActivity activity;
    public final TextView textView;

    public DetachClickableListener(AppSettingActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    /**
     * Attach events are ignored; only detachment re-enables the button.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull View v) {

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull View v) {
        textView.setClickable(true);
    }
}
