/*
 * Holds typed references to eighteen views of the CVM cash screen, found once when the binding is
 * made. inflate inflates R.layout.activity_cvm_cash and passes its root to bind. bind looks up the
 * eighteen views by id in a fixed order and, if all exist, hands them with the root to the private
 * constructor. The first missing view stops binding with a NullPointerException that names its
 * resource id, so the layout and this class must keep the same ids and view types.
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
import com.zaltador.cokeon.R;
import jp.co.galrevik.vmapp.common.RoundFooterCloseButton60dpLayout;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

/**
 * View binding for R.layout.activity_cvm_cash, the cash purchase screen of a CVM: how to buy with cash, the pay and ticket buttons and the banner.
 */
public final class ActivityCvmCashBinding implements ViewBinding {
    /**
     * The inflated layout's own root, returned by getRoot; bind casts it to ConstraintLayout, so
     * the layout's top element must be one.
     */
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Found under the id vendingCashBannerImg, not under bannerImage.
     */
    @NonNull
    public final ImageView bannerImage;
    @NonNull
    public final ImageView connectImage;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final RoundFooterCloseButton60dpLayout footerCloseButton;
    @NonNull
    public final ImageView imageBadge;
    @NonNull
    public final ImageView payButton;
    @NonNull
    public final ConstraintLayout payLayout;
    @NonNull
    public final TouchScaleLayout payTouchLayout;
    @NonNull
    public final ImageView paymentImage;
    @NonNull
    public final ImageView purchaseImage;
    @NonNull
    public final ImageView qrView;
    @NonNull
    public final ImageView ticketButton;
    @NonNull
    public final ConstraintLayout ticketLayout;
    @NonNull
    public final TouchScaleLayout ticketTouchLayout;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView updateView;
    @NonNull
    public final ImageView useTicketButton;
    @NonNull
    public final TouchScaleLayout useTicketTouchLayout;

    /**
     * Private, so instances come only from bind after every lookup has succeeded.
     */
    private ActivityCvmCashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bannerImage, @NonNull ImageView connectImage, @NonNull LinearLayout contentLayout, @NonNull RoundFooterCloseButton60dpLayout footerCloseButton, @NonNull ImageView imageBadge, @NonNull ImageView payButton, @NonNull ConstraintLayout payLayout, @NonNull TouchScaleLayout payTouchLayout, @NonNull ImageView paymentImage, @NonNull ImageView purchaseImage, @NonNull ImageView qrView, @NonNull ImageView ticketButton, @NonNull ConstraintLayout ticketLayout, @NonNull TouchScaleLayout ticketTouchLayout, @NonNull TextView titleView, @NonNull TextView updateView, @NonNull ImageView useTicketButton, @NonNull TouchScaleLayout useTicketTouchLayout) {
        this.rootView = rootView;
        this.bannerImage = bannerImage;
        this.connectImage = connectImage;
        this.contentLayout = contentLayout;
        this.footerCloseButton = footerCloseButton;
        this.imageBadge = imageBadge;
        this.payButton = payButton;
        this.payLayout = payLayout;
        this.payTouchLayout = payTouchLayout;
        this.paymentImage = paymentImage;
        this.purchaseImage = purchaseImage;
        this.qrView = qrView;
        this.ticketButton = ticketButton;
        this.ticketLayout = ticketLayout;
        this.ticketTouchLayout = ticketTouchLayout;
        this.titleView = titleView;
        this.updateView = updateView;
        this.useTicketButton = useTicketButton;
        this.useTicketTouchLayout = useTicketTouchLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Narrows the View return type of ViewBinding to ConstraintLayout.
        return rootView;
    }

    @NonNull
    public static ActivityCvmCashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCvmCashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach false and adds the view itself, so root is the new layout
        // rather than the parent. Passing parent still lets its layout params apply to the new
        // root.
        View root = inflater.inflate(R.layout.activity_cvm_cash, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCvmCashBinding bind(@NonNull View rootView) {
        // The id of the view being looked up, named in the exception when it is missing.
        int id;
        // Each lookup sets id before searching, so breaking out of this labeled block leaves id
        // naming the view that was not found. Only the return at the end of the block skips the
        // throw below.
        missingId: {
            id = R.id.vendingCashBannerImg;
            // findChildViewById returns null when no view with that id is found under rootView.
            // Its result takes the type of the variable it is assigned to, so a view of a
            // different type throws ClassCastException here.
            ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
            if (bannerImage == null) {
                break missingId;
            }
            id = R.id.connectImage;
            ImageView connectImage = ViewBindings.findChildViewById(rootView, id);
            if (connectImage == null) {
                break missingId;
            }
            id = R.id.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }
            id = R.id.footerCloseButton;
            RoundFooterCloseButton60dpLayout footerCloseButton = ViewBindings.findChildViewById(rootView, id);
            if (footerCloseButton == null) {
                break missingId;
            }
            id = R.id.imageBadge;
            ImageView imageBadge = ViewBindings.findChildViewById(rootView, id);
            if (imageBadge == null) {
                break missingId;
            }
            id = R.id.payButton;
            ImageView payButton = ViewBindings.findChildViewById(rootView, id);
            if (payButton == null) {
                break missingId;
            }
            id = R.id.payLayout;
            ConstraintLayout payLayout = ViewBindings.findChildViewById(rootView, id);
            if (payLayout == null) {
                break missingId;
            }
            id = R.id.payTouchLayout;
            TouchScaleLayout payTouchLayout = ViewBindings.findChildViewById(rootView, id);
            if (payTouchLayout == null) {
                break missingId;
            }
            id = R.id.paymentImage;
            ImageView paymentImage = ViewBindings.findChildViewById(rootView, id);
            if (paymentImage == null) {
                break missingId;
            }
            id = R.id.purchaseImage;
            ImageView purchaseImage = ViewBindings.findChildViewById(rootView, id);
            if (purchaseImage == null) {
                break missingId;
            }
            // For example, if the layout lacks qrView, the ten lookups before it succeed, id holds
            // R.id.qrView at the break, and the message ends in id/qrView.
            id = R.id.qrView;
            ImageView qrView = ViewBindings.findChildViewById(rootView, id);
            if (qrView == null) {
                break missingId;
            }
            id = R.id.ticketButton;
            ImageView ticketButton = ViewBindings.findChildViewById(rootView, id);
            if (ticketButton == null) {
                break missingId;
            }
            id = R.id.ticketLayout;
            ConstraintLayout ticketLayout = ViewBindings.findChildViewById(rootView, id);
            if (ticketLayout == null) {
                break missingId;
            }
            id = R.id.ticketTouchLayout;
            TouchScaleLayout ticketTouchLayout = ViewBindings.findChildViewById(rootView, id);
            if (ticketTouchLayout == null) {
                break missingId;
            }
            id = R.id.titleView;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }
            id = R.id.updateView;
            TextView updateView = ViewBindings.findChildViewById(rootView, id);
            if (updateView == null) {
                break missingId;
            }
            id = R.id.useTicketButton;
            ImageView useTicketButton = ViewBindings.findChildViewById(rootView, id);
            if (useTicketButton == null) {
                break missingId;
            }
            id = R.id.useTicketTouchLayout;
            TouchScaleLayout useTicketTouchLayout = ViewBindings.findChildViewById(rootView, id);
            if (useTicketTouchLayout == null) {
                break missingId;
            }
            // Reached only when all eighteen lookups returned non-null; the cast throws
            // ClassCastException if rootView is not a ConstraintLayout.
            return new ActivityCvmCashBinding((ConstraintLayout) rootView, bannerImage, connectImage, contentLayout, footerCloseButton, imageBadge, payButton, payLayout, payTouchLayout, paymentImage, purchaseImage, qrView, ticketButton, ticketLayout, ticketTouchLayout, titleView, updateView, useTicketButton, useTicketTouchLayout);
        }
        // getResourceName gives the full package:type/entry name of id, which makes the message
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        // A layout edit that drops or renames any of these ids therefore fails here, at bind time,
        // rather than later at the view's first use.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
