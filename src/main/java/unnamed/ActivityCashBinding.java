/*
 * Declares the view references of the VM cash purchase screen, and obtains an instance by
 * inflating R.layout.activity_cash through ViewDataBinding.inflateInternal, which chooses the
 * concrete subclass. The class is abstract, so the constructor runs only through that subclass,
 * which passes the found views in. Several fields are named differently from their constructor
 * arguments, so anyone mapping layout views to fields should go by the assignments.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedHeaderView;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ProgressTimerView;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

/**
 * Data binding of R.layout.activity_cash, the cash purchase screen of a VM. The layout's binding
 * implementation is ChargeBinding, which the data binding mapper makes for the layout's tag.
 */
public abstract class ActivityCashBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout activityCashLayout;
    /** The connecting or change-charge animation. */
    @NonNull
    public final LottieAnimationView lottieAnimation;
    @NonNull
    public final ImageView bgChargeStatus;
    @NonNull
    public final LinearLayout btnTicketArea;
    @NonNull
    public final ImageView btnTicketBig;
    @NonNull
    public final FrameLayout chargeFragment;
    /** The reason change charge is not available. */
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView chargeableAttentionText;
    @NonNull
    public final ConnectedHeaderView connectedHeader;
    @Nullable
    public final ProgressBinding footerButtons;
    /** The help icon shown with the change-charge animation. */
    @NonNull
    public final ImageView helpIcon;
    /** The check mark shown while change charge is available. */
    @NonNull
    public final ImageView checkIcon;
    /** The block holding the reason text. */
    @NonNull
    public final ConstraintLayout rootConstraint;
    @Nullable
    public final ChargeStatusBinding paymentPopup;
    @NonNull
    public final ImageView progress;
    /**
     * ProgressTimerView, ConnectedHeaderView and TouchScaleLayout are app views held with their
     * own types, so callers need no cast.
     */
    @NonNull
    public final ProgressTimerView progressTimer;
    @NonNull
    public final FrameLayout progressTimerBackground;
    @NonNull
    public final ImageView subtitleText;
    @NonNull
    public final TextView titleVending;
    @NonNull
    public final TouchScaleLayout touchScaleTicketBig;
    @NonNull
    public final ImageView vendingCashBannerImg;

    /**
     * Arguments are positional, and several are stored under other names: animConnection as
     * lottieAnimation, chargeStatusText as titleText, imageInfoChargeStatus as helpIcon,
     * imageVmconnectionChange as checkIcon, layoutChargeStatus as rootConstraint and
     * subtitleVending as subtitleText.
     */
    protected ActivityCashBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout activityCashLayout, LottieAnimationView animConnection, ImageView bgChargeStatus,
            LinearLayout btnTicketArea, ImageView btnTicketBig, FrameLayout chargeFragment, TextView chargeStatusText,
            TextView chargeableAttentionText, ConnectedHeaderView connectedHeader, ProgressBinding footerButtons,
            ImageView imageInfoChargeStatus, ImageView imageVmconnectionChange, ConstraintLayout layoutChargeStatus,
            ChargeStatusBinding paymentPopup, ImageView progress, ProgressTimerView progressTimer,
            FrameLayout progressTimerBackground, ImageView subtitleVending, TextView titleVending,
            TouchScaleLayout touchScaleTicketBig, ImageView vendingCashBannerImg) {
        // localFieldCount comes from the subclass and sets how many observable fields the base
        // class tracks.
        super(bindingComponent, root, localFieldCount);
        this.activityCashLayout = activityCashLayout;
        this.lottieAnimation = animConnection;
        this.bgChargeStatus = bgChargeStatus;
        this.btnTicketArea = btnTicketArea;
        this.btnTicketBig = btnTicketBig;
        this.chargeFragment = chargeFragment;
        this.titleText = chargeStatusText;
        this.chargeableAttentionText = chargeableAttentionText;
        this.connectedHeader = connectedHeader;
        this.footerButtons = footerButtons;
        this.helpIcon = imageInfoChargeStatus;
        this.checkIcon = imageVmconnectionChange;
        this.rootConstraint = layoutChargeStatus;
        this.paymentPopup = paymentPopup;
        this.progress = progress;
        this.progressTimer = progressTimer;
        this.progressTimerBackground = progressTimerBackground;
        this.subtitleText = subtitleVending;
        this.titleVending = titleVending;
        this.touchScaleTicketBig = touchScaleTicketBig;
        this.vendingCashBannerImg = vendingCashBannerImg;
    }

    @NonNull
    public static ActivityCashBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, no attach and no binding component, so the root layout params of
        // activity_cash are not resolved against a container.
        return inflate(inflater, null, false, null);
    }

    @NonNull
    public static ActivityCashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object component) {
        // inflateInternal inflates the layout and returns the binding the data binding mapper
        // makes for it, typed as this class; component is passed through as the binding component.
        return ViewDataBinding.<ActivityCashBinding>inflateInternal(inflater, R.layout.activity_cash, root, attachToRoot, component);
    }
}
