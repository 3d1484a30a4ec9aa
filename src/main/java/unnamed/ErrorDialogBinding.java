package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

/**
 * View binding for R.layout.error_dialog: title, message and the one button of ErrorDialogFragment2.
 */
public final class ErrorDialogBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView message;
    @NonNull
    public final Button positiveButton;

    private ErrorDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView titleView, @NonNull TextView message,
            @NonNull Button positiveButton) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.message = message;
        this.positiveButton = positiveButton;
    }

    @NonNull
    public static ErrorDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.error_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ErrorDialogBinding bind(@NonNull View view) {
        return new ErrorDialogBinding((LinearLayout) view, find(view, R.id.titleView), find(view, R.id.message),
                find(view, R.id.positiveButton));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    private static <T extends View> T find(View view, int id) {
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        return child;
    }
}
