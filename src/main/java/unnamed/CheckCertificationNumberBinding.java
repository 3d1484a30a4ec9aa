/*
 * Gives typed access to the certification-number screen's button and progress image. The inflate
 * overloads inflate the layout and hand its root to bind. bind finds both children by id and fails
 * with the resource name of the first one absent, so callers get either a complete binding or an
 * exception.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zaltador.cokeon.R;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

/**
 * View binding for R.layout.activity_check_certification_number: the button that asks the machine for the charge authentication number.
 */
public final class CheckCertificationNumberBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final TouchScaleLayout btnViewCertificationNum;
    @NonNull
    public final ImageView progressImage;

    /**
     * Reached only from bind, once both children exist.
     */
    private CheckCertificationNumberBinding(@NonNull RelativeLayout rootView, @NonNull TouchScaleLayout btnViewCertificationNum, @NonNull ImageView progressImage) {
        this.rootView = rootView;
        this.btnViewCertificationNum = btnViewCertificationNum;
        this.progressImage = progressImage;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckCertificationNumberBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CheckCertificationNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the returned view the layout root; the optional
        // attach happens afterwards with addView.
        View root = inflater.inflate(R.layout.activity_check_certification_number, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CheckCertificationNumberBinding bind(@NonNull View rootView) {
        // The id of the view being looked up, named in the exception when it is missing.
        int id;
        // id tracks the lookup in progress, so after a break getResourceName can name the view
        // that was absent.
        missingId: {
            id = R.id.btnViewCertificationNum;
            TouchScaleLayout btnViewCertificationNum = ViewBindings.findChildViewById(rootView, id);
            if (btnViewCertificationNum == null) {
                break missingId;
            }
            // The progress image is looked up under R.id.progress, not under its field name.
            id = R.id.progress;
            ImageView progressImage = ViewBindings.findChildViewById(rootView, id);
            if (progressImage == null) {
                break missingId;
            }
            // A root that is not a RelativeLayout makes this cast throw.
            return new CheckCertificationNumberBinding((RelativeLayout) rootView, btnViewCertificationNum, progressImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
