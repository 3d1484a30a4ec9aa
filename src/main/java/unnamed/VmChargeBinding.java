/*
 * View binding for the activity_vm_charge layout, holding typed references to the root
 * RelativeLayout and its required child views, one of which is an included layout. inflate creates
 * the layout and passes it to bind. bind looks up each child by id and either builds the binding
 * or throws, naming the first missing id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ProgressTimerView;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

public final class VmChargeBinding implements ViewBinding {
    @NonNull
    public final TouchScaleLayout btnCharge;
    @NonNull
    public final ProgressBinding footerButtons;
    @NonNull
    public final ImageView progressImage;
    @NonNull
    public final ProgressTimerView progressTimer;
    @NonNull
    public final FrameLayout progressTimerBackground;
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public static VmChargeBinding bind(@NonNull View view) {
        // i tracks the id being looked up, so the error can name the missing view. The lookup
        // order is btn_charge, footer_buttons, progress, progress_timer,
        // progress_timer_background, and the first null ends the search.
        int i = R.id.btn_charge;
        TouchScaleLayout touchScaleLayout = (TouchScaleLayout) ViewBindings.findChildViewById(view, R.id.btn_charge);
        if (touchScaleLayout != null) {
            i = R.id.footer_buttons;
            View findChildViewById = ViewBindings.findChildViewById(view, R.id.footer_buttons);
            if (findChildViewById != null) {
                ProgressBinding progressBinding = ProgressBinding.bind(findChildViewById);
                int i2 = R.id.progress;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.progress);
                if (imageView != null) {
                    i2 = R.id.progress_timer;
                    ProgressTimerView progressTimerView = (ProgressTimerView) ViewBindings.findChildViewById(view, R.id.progress_timer);
                    if (progressTimerView != null) {
                        i2 = R.id.progress_timer_background;
                        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.progress_timer_background);
                        if (frameLayout != null) {
                            // The root view is cast to RelativeLayout, so binding a view of any
                            // other type fails with ClassCastException.
                            return new VmChargeBinding((RelativeLayout) view, touchScaleLayout, progressBinding, imageView, progressTimerView, frameLayout);
                        }
                        i = i2;
                    } else {
                        i = i2;
                    }
                } else {
                    i = i2;
                }
            }
        }
        // Reached only when a lookup returned null. For example, a layout without progress_timer
        // produces this message with that resource's full name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public VmChargeBinding(@NonNull RelativeLayout relativeLayout, @NonNull TouchScaleLayout touchScaleLayout, @NonNull ProgressBinding progressBinding, @NonNull ImageView imageView, @NonNull ProgressTimerView progressTimerView, @NonNull FrameLayout frameLayout) {
        this.rootView = relativeLayout;
        this.btnCharge = touchScaleLayout;
        this.footerButtons = progressBinding;
        this.progressImage = imageView;
        this.progressTimer = progressTimerView;
        this.progressTimerBackground = frameLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static VmChargeBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static VmChargeBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The layout is always inflated unattached and added afterwards when attachToParent is
        // true. A null viewGroup with attachToParent true throws NullPointerException at addView.
        View inflate = layoutInflater.inflate(R.layout.activity_vm_charge, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
