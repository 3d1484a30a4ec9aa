/*
 * View binding for the certification number screen. inflate builds the layout, and bind looks up
 * every required view and returns a binding only when all of them are present. A missing view is
 * named by its resource name in a NullPointerException, and the layout root must be a
 * ConstraintLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zaltador.cokeon.R;

/**
 * View binding for R.layout.activity_certification_number_input: the five boxes of the charge authentication number, the time left and the loading icon.
 */
public final class CertificationNumberInputBinding implements ViewBinding {
    /**
     * Private and typed as ConstraintLayout, so getRoot can return the narrower type.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final EditText input1;
    @NonNull
    public final EditText input2;
    @NonNull
    public final EditText input3;
    @NonNull
    public final EditText input4;
    @NonNull
    public final EditText input5;
    @NonNull
    public final LinearLayout inputArea;
    @NonNull
    public final ImageView loadingIcon;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final ScrollView scrollContainer;
    @NonNull
    public final LinearLayout shakeTarget;

    /**
     * Private, so instances come only from bind, after every view has been found.
     */
    private CertificationNumberInputBinding(@NonNull ConstraintLayout rootView, @NonNull EditText input1, @NonNull EditText input2, @NonNull EditText input3, @NonNull EditText input4, @NonNull EditText input5, @NonNull LinearLayout inputArea, @NonNull ImageView loadingIcon, @NonNull ProgressBar progressBar, @NonNull ScrollView scrollContainer, @NonNull LinearLayout shakeTarget) {
        this.rootView = rootView;
        this.input1 = input1;
        this.input2 = input2;
        this.input3 = input3;
        this.input4 = input4;
        this.input5 = input5;
        this.inputArea = inputArea;
        this.loadingIcon = loadingIcon;
        this.progressBar = progressBar;
        this.scrollContainer = scrollContainer;
        this.shakeTarget = shakeTarget;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CertificationNumberInputBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout parameters from a container and is
        // not attached to one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CertificationNumberInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached still lets a non-null parent supply layout parameters, and addView
        // attaches the root afterwards. A null parent with attachToParent true therefore throws at
        // addView.
        View root = inflater.inflate(R.layout.activity_certification_number_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CertificationNumberInputBinding bind(@NonNull View rootView) {
        // The id of the view being looked up, named in the exception when it is missing.
        int id;
        // The labeled block lets the first missing view break out with id still holding that
        // view's id. Leaving the block by any break always ends in the exception below it.
        missingId: {
            // Lookups run in field order, so with both input1 and input5 missing, the error names
            // input1.
            id = R.id.input1;
            EditText input1 = ViewBindings.findChildViewById(rootView, id);
            if (input1 == null) {
                break missingId;
            }
            id = R.id.input2;
            EditText input2 = ViewBindings.findChildViewById(rootView, id);
            if (input2 == null) {
                break missingId;
            }
            id = R.id.input3;
            EditText input3 = ViewBindings.findChildViewById(rootView, id);
            if (input3 == null) {
                break missingId;
            }
            id = R.id.input4;
            EditText input4 = ViewBindings.findChildViewById(rootView, id);
            if (input4 == null) {
                break missingId;
            }
            id = R.id.input5;
            EditText input5 = ViewBindings.findChildViewById(rootView, id);
            if (input5 == null) {
                break missingId;
            }
            id = R.id.inputArea;
            LinearLayout inputArea = ViewBindings.findChildViewById(rootView, id);
            if (inputArea == null) {
                break missingId;
            }
            id = R.id.loadingIcon;
            ImageView loadingIcon = ViewBindings.findChildViewById(rootView, id);
            if (loadingIcon == null) {
                break missingId;
            }
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }
            id = R.id.scrollContainer;
            ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
            if (scrollContainer == null) {
                break missingId;
            }
            id = R.id.shakeTarget;
            LinearLayout shakeTarget = ViewBindings.findChildViewById(rootView, id);
            if (shakeTarget == null) {
                break missingId;
            }
            // Reached only when all ten views have been found; the cast throws a
            // ClassCastException if the layout root is not a ConstraintLayout.
            return new CertificationNumberInputBinding((ConstraintLayout) rootView, input1, input2, input3, input4, input5, inputArea, loadingIcon, progressBar, scrollContainer, shakeTarget);
        }
        // getResourceName gives the full name of the id, in the form package:id/entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
