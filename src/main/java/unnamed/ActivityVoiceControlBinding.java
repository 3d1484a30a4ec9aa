/*
 * Typed references to the views of activity_voice_control under a ConstraintLayout root: a close
 * button, a listening image, a microphone button, the result text, a retry button, a Lottie ripple
 * animation, a timeout layout and a title. inflate creates the layout and hands it to bind, which
 * checks each child in a fixed order and throws on the first one missing. Because the constructor
 * is private, every instance goes through that check, so each public field is non-null for the
 * binding's lifetime.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.zaltador.cokeon.R;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

/**
 * View binding for R.layout.activity_voice_control: the voice search of products, with its title, listening animation, result and buttons.
 */
public final class ActivityVoiceControlBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TouchScaleLayout closeButton;
    @NonNull
    public final ImageView listeningImage;
    @NonNull
    public final ImageView micButton;
    @NonNull
    public final TextView resultText;
    @NonNull
    public final TouchScaleLayout retryButton;
    @NonNull
    public final LottieAnimationView rippleAnimation;
    @NonNull
    public final LinearLayout timeoutLayout;
    @NonNull
    public final TextView titleText;

    /**
     * Private, so views can only arrive here after bind has found all eight of them.
     */
    private ActivityVoiceControlBinding(@NonNull ConstraintLayout rootView, @NonNull TouchScaleLayout closeButton, @NonNull ImageView listeningImage, @NonNull ImageView micButton, @NonNull TextView resultText, @NonNull TouchScaleLayout retryButton, @NonNull LottieAnimationView rippleAnimation, @NonNull LinearLayout timeoutLayout, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.listeningImage = listeningImage;
        this.micButton = micButton;
        this.resultText = resultText;
        this.retryButton = retryButton;
        this.rippleAnimation = rippleAnimation;
        this.timeoutLayout = timeoutLayout;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVoiceControlBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's XML layout parameters are not resolved and the view stays
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVoiceControlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the returned view is the ConstraintLayout root; a
        // true attachToParent requires a non-null parent for addView.
        View root = inflater.inflate(R.layout.activity_voice_control, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityVoiceControlBinding bind(@NonNull View rootView) {
        // The id of the view being looked up, named in the exception when it is missing.
        int id;
        // break missingId jumps past the return to the throw below, and lookups after the failing
        // one are skipped.
        missingId: {
            id = R.id.closeButton;
            // Returns null when no view under the root carries this id, and the check below turns
            // that null into a break.
            TouchScaleLayout closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }
            id = R.id.listeningImage;
            ImageView listeningImage = ViewBindings.findChildViewById(rootView, id);
            if (listeningImage == null) {
                break missingId;
            }
            id = R.id.micButton;
            ImageView micButton = ViewBindings.findChildViewById(rootView, id);
            if (micButton == null) {
                break missingId;
            }
            id = R.id.resultText;
            TextView resultText = ViewBindings.findChildViewById(rootView, id);
            if (resultText == null) {
                break missingId;
            }
            id = R.id.retryButton;
            TouchScaleLayout retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }
            id = R.id.rippleAnimation;
            // The view with this id must be a LottieAnimationView, since the result is assigned to
            // that type.
            LottieAnimationView rippleAnimation = ViewBindings.findChildViewById(rootView, id);
            if (rippleAnimation == null) {
                break missingId;
            }
            id = R.id.timeoutLayout;
            LinearLayout timeoutLayout = ViewBindings.findChildViewById(rootView, id);
            if (timeoutLayout == null) {
                break missingId;
            }
            // The title is looked up under R.id.voiceTitle, not an id named after the field, so
            // renaming that id in the layout breaks this lookup.
            id = R.id.voiceTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            // Reached only after all eight lookups succeed; the root must be a ConstraintLayout,
            // or the cast throws ClassCastException.
            return new ActivityVoiceControlBinding((ConstraintLayout) rootView, closeButton, listeningImage, micButton, resultText, retryButton, rippleAnimation, timeoutLayout, titleText);
        }
        // Runs only after a break. For example, if retryButton is absent, id still holds
        // R.id.retryButton, and the message carries that id's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
