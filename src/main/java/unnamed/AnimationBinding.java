/*
 * Looks up the four child views of the included animation layout and holds them with the
 * FrameLayout root. bind checks each id in turn; the first one missing leaves the labeled block
 * and is reported by resource name in a NullPointerException, so a layout edit that drops or
 * renames one of these views fails at bind time rather than on first use.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.zaltador.cokeon.R;

/**
 * View binding for R.layout.include_vending_machine_animation, the connection animation of the vending machine screen with its message and button, included with the id includeLayout.
 */
public final class AnimationBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final LottieAnimationView animationView;
    @NonNull
    public final TextView messageView;
    @NonNull
    public final View overlayView;
    @NonNull
    public final TextView secondButton;

    /**
     * Private, so bind is the only way in and every field is known to be non-null.
     */
    private AnimationBinding(@NonNull FrameLayout rootView, @NonNull LottieAnimationView animationView, @NonNull TextView messageView, @NonNull View overlayView, @NonNull TextView secondButton) {
        this.rootView = rootView;
        this.animationView = animationView;
        this.messageView = messageView;
        this.overlayView = overlayView;
        this.secondButton = secondButton;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AnimationBinding bind(@NonNull View rootView) {
        // The id of the view being looked up, named in the exception when it is missing.
        int id;
        // break missingId skips the constructor with id still holding the failed lookup, e.g. if
        // messageView is absent, id is R.id.messageView when the exception message is built.
        missingId: {
            id = R.id.animationView;
            LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView == null) {
                break missingId;
            }
            id = R.id.messageView;
            TextView messageView = ViewBindings.findChildViewById(rootView, id);
            if (messageView == null) {
                break missingId;
            }
            id = R.id.overlayView;
            View overlayView = ViewBindings.findChildViewById(rootView, id);
            if (overlayView == null) {
                break missingId;
            }
            id = R.id.secondButton;
            TextView secondButton = ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }
            // The cast requires the passed root to be a FrameLayout; any other root type fails
            // here with a ClassCastException instead of the missing-view error.
            return new AnimationBinding((FrameLayout) rootView, animationView, messageView, overlayView, secondButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
