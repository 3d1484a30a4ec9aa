package unnamed;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class HapticViewKt {

    /**
     * Performs the haptic feedback right away if the view is attached to a window; otherwise
     * leverages {@link View#addOnAttachStateChangeListener(View.OnAttachStateChangeListener)}
     * to await for the view to become attached to the window, and performs it then.
     */
    public static final void performHapticWhenAttached(final View target, final int hapticFeedbackConstant) {
        Intrinsics.checkNotNullParameter(target, "<this>");

        // Detached views get a one-shot listener; it removes itself on the first attach so later
        // attaches do not repeat the feedback.
        if (target.isAttachedToWindow()) {
            target.performHapticFeedback(hapticFeedbackConstant);
        } else {

            target.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewAttachedToWindow(View view) {
                    Intrinsics.checkNotNullParameter(view, "v");
                    target.removeOnAttachStateChangeListener(this);
                    view.performHapticFeedback(hapticFeedbackConstant);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // Detaching before any attach changes nothing; the listener stays until an
                    // attach happens.
                    Intrinsics.checkNotNullParameter(view, "v");
                }

            });
        }
    }
}
