/*
 * Binds the views of the activity_cash_charged layout: inflate creates the view tree and hands its
 * root to bind, which looks up six child views by id and passes them, with the root cast to
 * RelativeLayout, to the constructor. Every field is final and set once there, so a binding always
 * reflects one inflated tree. A missing child stops binding with an exception that names the
 * resource, so no binding is ever returned with a null field.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.RoundFooterButtonLayout;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ProgressTimerView;

public final class ActivityCashChargedBinding implements ViewBinding {
    @NonNull
    public final RoundFooterButtonLayout btnClose;
    @NonNull
    public final LottieAnimationView chargingAnimationView;
    @NonNull
    public final ProgressTimerView progressTimer;
    @NonNull
    public final FrameLayout progressTimerBackground;
    /**
     * The inflated layout root, returned by getRoot; bind casts the passed view to RelativeLayout,
     * so a root of any other type fails there with ClassCastException.
     */
    @NonNull
    public final RelativeLayout rootView;
    @NonNull
    public final TextView textChargeAmount;
    @NonNull
    public final TextView textChargeCompleteDateTime;

    public ActivityCashChargedBinding(@NonNull RelativeLayout relativeLayout, @NonNull RoundFooterButtonLayout btnClose, @NonNull LottieAnimationView chargingAnimationView, @NonNull ProgressTimerView progressTimer, @NonNull FrameLayout progressTimerBackground, @NonNull TextView textChargeAmount, @NonNull TextView textChargeCompleteDateTime) {
        this.rootView = relativeLayout;
        this.btnClose = btnClose;
        this.chargingAnimationView = chargingAnimationView;
        this.progressTimer = progressTimer;
        this.progressTimerBackground = progressTimerBackground;
        this.textChargeAmount = textChargeAmount;
        this.textChargeCompleteDateTime = textChargeCompleteDateTime;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityCashChargedBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCashChargedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach false and attaches by hand below, so the returned root is
        // the layout's own root rather than the parent; attachToParent true with a null parent
        // fails at addView with NullPointerException.
        View root = inflater.inflate(R.layout.activity_cash_charged, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCashChargedBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in a fixed order and stop at the first missing view; for example, if
        // progress_timer is absent, id becomes R.id.progress_timer and the later views are never
        // looked up.
        RoundFooterButtonLayout btnClose = (RoundFooterButtonLayout) ViewBindings.findChildViewById(rootView, R.id.btn_close);
        if (btnClose != null) {
            LottieAnimationView chargingAnimationView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, R.id.charging_animation_view);
            if (chargingAnimationView != null) {
                ProgressTimerView progressTimer = (ProgressTimerView) ViewBindings.findChildViewById(rootView, R.id.progress_timer);
                if (progressTimer != null) {
                    FrameLayout progressTimerBackground = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.progress_timer_background);
                    if (progressTimerBackground != null) {
                        TextView textChargeAmount = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_charge_amount);
                        if (textChargeAmount != null) {
                            TextView textChargeCompleteDateTime = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_charge_complete_date_time);
                            if (textChargeCompleteDateTime != null) {
                                return new ActivityCashChargedBinding((RelativeLayout) rootView, btnClose, chargingAnimationView, progressTimer, progressTimerBackground, textChargeAmount, textChargeCompleteDateTime);
                            }
                            id = R.id.text_charge_complete_date_time;
                        } else {
                            id = R.id.text_charge_amount;
                        }
                    } else {
                        id = R.id.progress_timer_background;
                    }
                } else {
                    id = R.id.progress_timer;
                }
            } else {
                id = R.id.charging_animation_view;
            }
        } else {
            id = R.id.btn_close;
        }
        // Reached only when a lookup returned null; getResourceName turns the id into its full
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
