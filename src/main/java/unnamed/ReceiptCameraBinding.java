/*
 * Binding for the receipt camera screen: it holds the root FrameLayout and eleven child views,
 * namely the camera preview, the captured image, the tutorial overlay and its animation, the help,
 * history and light buttons with the light's icon and text, and the shutter. Both inflate
 * overloads lead to bind, which looks the children up by id in a fixed order and throws with the
 * name of the first one missing. The constructor and rootView are public, so a binding can also be
 * built from views found elsewhere.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.zaltador.cokeon.R;

/**
 * View binding for the activity_receipt_camera layout.
 */
public final class ReceiptCameraBinding implements ViewBinding {
    /**
     * Public and final, so callers can read the root directly as well as through getRoot.
     */
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final FrameLayout cameraLayout;
    @NonNull
    public final PreviewView scanner;
    @NonNull
    public final ImageView capturedImage;
    @NonNull
    public final FrameLayout tutorialLayout;
    @NonNull
    public final LottieAnimationView tutorialAnimation;
    @NonNull
    public final LinearLayout helpButton;
    @NonNull
    public final LinearLayout historyButton;
    @NonNull
    public final LinearLayout lightButton;
    @NonNull
    public final ImageView lightIcon;
    @NonNull
    public final TextView lightText;
    @NonNull
    public final ImageView shutterButton;

    /**
     * Stores the views as given; nothing checks that they are non-null or come from one layout.
     */
    public ReceiptCameraBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout cameraLayout, @NonNull PreviewView scanner, @NonNull ImageView capturedImage, @NonNull FrameLayout tutorialLayout, @NonNull LottieAnimationView tutorialAnimation, @NonNull LinearLayout helpButton, @NonNull LinearLayout historyButton, @NonNull LinearLayout lightButton, @NonNull ImageView lightIcon, @NonNull TextView lightText, @NonNull ImageView shutterButton) {
        this.rootView = rootView;
        this.cameraLayout = cameraLayout;
        this.scanner = scanner;
        this.capturedImage = capturedImage;
        this.tutorialLayout = tutorialLayout;
        this.tutorialAnimation = tutorialAnimation;
        this.helpButton = helpButton;
        this.historyButton = historyButton;
        this.lightButton = lightButton;
        this.lightIcon = lightIcon;
        this.lightText = lightText;
        this.shutterButton = shutterButton;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ReceiptCameraBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with false inflates the view detached, without layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReceiptCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches; the view is added by hand only when asked, so attachToParent
        // true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_receipt_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReceiptCameraBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a failed lookup it still names the view
        // that was missing.
        int id;
        // A null lookup breaks out of this labeled block; a full set of views returns from inside
        // it.
        missingId: {
            id = R.id.cameraLayout;
            // findChildViewById searches the root's children and their descendants, not the root
            // itself, and also finds views that are hidden or GONE.
            FrameLayout cameraLayout = ViewBindings.findChildViewById(rootView, id);
            if (cameraLayout == null) {
                break missingId;
            }
            id = R.id.scanner;
            // The lookup is generic, so a view with this id that is not a PreviewView throws
            // ClassCastException here instead of breaking out.
            PreviewView scanner = ViewBindings.findChildViewById(rootView, id);
            if (scanner == null) {
                break missingId;
            }
            id = R.id.capturedImage;
            ImageView capturedImage = ViewBindings.findChildViewById(rootView, id);
            if (capturedImage == null) {
                break missingId;
            }
            id = R.id.tutorialLayout;
            FrameLayout tutorialLayout = ViewBindings.findChildViewById(rootView, id);
            if (tutorialLayout == null) {
                break missingId;
            }
            id = R.id.tutorialAnimation;
            // The tutorial animation view must be in the layout even when the tutorial is not
            // shown; without it the whole bind fails.
            LottieAnimationView tutorialAnimation = ViewBindings.findChildViewById(rootView, id);
            if (tutorialAnimation == null) {
                break missingId;
            }
            id = R.id.helpButton;
            LinearLayout helpButton = ViewBindings.findChildViewById(rootView, id);
            if (helpButton == null) {
                break missingId;
            }
            id = R.id.historyButton;
            LinearLayout historyButton = ViewBindings.findChildViewById(rootView, id);
            if (historyButton == null) {
                break missingId;
            }
            // If lightButton is missing, the lookups for lightIcon, lightText and shutterButton
            // never run and the message names lightButton.
            id = R.id.lightButton;
            LinearLayout lightButton = ViewBindings.findChildViewById(rootView, id);
            if (lightButton == null) {
                break missingId;
            }
            id = R.id.lightIcon;
            ImageView lightIcon = ViewBindings.findChildViewById(rootView, id);
            if (lightIcon == null) {
                break missingId;
            }
            id = R.id.lightText;
            TextView lightText = ViewBindings.findChildViewById(rootView, id);
            if (lightText == null) {
                break missingId;
            }
            id = R.id.shutterButton;
            ImageView shutterButton = ViewBindings.findChildViewById(rootView, id);
            if (shutterButton == null) {
                break missingId;
            }
            // The cast needs the layout's root to be a FrameLayout; any other root type throws
            // ClassCastException.
            return new ReceiptCameraBinding((FrameLayout) rootView, cameraLayout, scanner, capturedImage, tutorialLayout, tutorialAnimation, helpButton, historyButton, lightButton, lightIcon, lightText, shutterButton);
        }
        // getResourceName turns the int id into its full package:type/name form for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
