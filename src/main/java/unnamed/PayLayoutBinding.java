/*
 * Holds the views of the wallet payment layout as public final fields, so screen code reaches each
 * one directly instead of looking it up by id. ViewDataBinding, the superclass, receives the
 * binding component, the root view and the count of observed fields. The constructor stores every
 * other argument by position. Many neighbouring views share a type, so a caller that passes them
 * in another order still compiles but binds the wrong view to a field. This class holds no state
 * beyond these references and has no behaviour of its own.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.layout_wallet_pay_vm, the payment block of the wallet screen (wallet balance,
 * Pay card, IC cards). The constructor takes the views in the order of their ids' names, as
 * PaymentMethodsBinding passes them.
 */
public abstract class PayLayoutBinding extends ViewDataBinding {
    /** R.id.cokeOnIc */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout icButton;
    /** R.id.cokeOnIcImageView */
    @NonNull
    public final android.widget.ImageView icImage;
    /** R.id.cokeOnPay */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout payButton;
    /** R.id.cokeOnPayImageView */
    @NonNull
    public final android.widget.ImageView payImage;
    /** R.id.cokeOnPayLine */
    @NonNull
    public final android.view.View multiPaymentLabel;
    /** R.id.cokeOnWallet */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout walletButton;
    /** R.id.cokeOnWalletImageView */
    @NonNull
    public final android.widget.ImageView walletImage;
    /** R.id.ivCokeOnPayCard */
    @NonNull
    public final android.widget.ImageView cardBrandImage;
    /** R.id.ivCokeOnPayCardErrorText */
    @NonNull
    public final android.widget.TextView cardTypeText;
    /** R.id.ivCokeOnPayCardSinglePayment */
    @NonNull
    public final android.widget.TextView cardTypeOnlyText;
    /** R.id.ivCokeOnWalletCard */
    @NonNull
    public final android.widget.ImageView multiPaymentBrandImage;
    /** R.id.ivCokeOnWalletCardErrorText */
    @NonNull
    public final android.widget.TextView multiPaymentBrandFallback;
    /** R.id.payGroup */
    @NonNull
    public final androidx.constraintlayout.widget.Group payCardArea;
    /** R.id.paymentMethodLayout */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout changePaymentButton;
    /** R.id.paymentMethodLine */
    @NonNull
    public final android.view.View paymentMethodLine;
    /** R.id.rvCokeOnIcCardList */
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView icCardList;
    /** R.id.tvCokeOnIcBegin */
    @NonNull
    public final android.widget.TextView icNotRegisteredView;
    /** R.id.tvCokeOnIcMaintenance */
    @NonNull
    public final android.widget.TextView icErrorText;
    /** R.id.tvCokeOnPayBegin */
    @NonNull
    public final android.widget.TextView payNotRegisteredView;
    /** R.id.tvCokeOnPayCardWarning */
    @NonNull
    public final android.widget.TextView unauthenticatedNotice;
    /** R.id.tvCokeOnPayMaintenance */
    @NonNull
    public final android.widget.TextView payErrorText;
    /** R.id.tvCokeOnWalletBalance */
    @NonNull
    public final android.widget.TextView walletBalanceText;
    /** R.id.tvCokeOnWalletBegin */
    @NonNull
    public final android.widget.TextView walletNotLoggedInView;
    /** R.id.tvCokeOnWalletWarning */
    @NonNull
    public final android.widget.TextView walletShortageView;
    /** R.id.walletBalanceLayout */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout multiPaymentToggle;
    /** R.id.walletLine */
    @NonNull
    public final android.view.View walletLine;
    /** R.id.walletSwitchImageView */
    @NonNull
    public final android.widget.ImageView multiPaymentToggleImage;

    /**
     * The first three arguments go unchanged to ViewDataBinding, and the 27 that follow are stored
     * one-to-one in the field of the same name. Runs of parameters share a type (ConstraintLayout,
     * ImageView, TextView), so two swapped arguments compile without error. A caller must keep
     * exactly this order, and every view must be non-null to honour the field annotations.
     */
    public PayLayoutBinding(Object bindingComponent, View root, int localFieldCount,
            androidx.constraintlayout.widget.ConstraintLayout icButton,
            android.widget.ImageView icImage,
            androidx.constraintlayout.widget.ConstraintLayout payButton,
            android.widget.ImageView payImage,
            android.view.View multiPaymentLabel,
            androidx.constraintlayout.widget.ConstraintLayout walletButton,
            android.widget.ImageView walletImage,
            android.widget.ImageView cardBrandImage,
            android.widget.TextView cardTypeText,
            android.widget.TextView cardTypeOnlyText,
            android.widget.ImageView multiPaymentBrandImage,
            android.widget.TextView multiPaymentBrandFallback,
            androidx.constraintlayout.widget.Group payCardArea,
            androidx.constraintlayout.widget.ConstraintLayout changePaymentButton,
            android.view.View paymentMethodLine,
            androidx.recyclerview.widget.RecyclerView icCardList,
            android.widget.TextView icNotRegisteredView,
            android.widget.TextView icErrorText,
            android.widget.TextView payNotRegisteredView,
            android.widget.TextView unauthenticatedNotice,
            android.widget.TextView payErrorText,
            android.widget.TextView walletBalanceText,
            android.widget.TextView walletNotLoggedInView,
            android.widget.TextView walletShortageView,
            androidx.constraintlayout.widget.ConstraintLayout multiPaymentToggle,
            android.view.View walletLine,
            android.widget.ImageView multiPaymentToggleImage) {
        // Java requires the superclass call first. Every field below is final, so each must be
        // assigned exactly once in this constructor.
        super(bindingComponent, root, localFieldCount);
        this.icButton = icButton;
        this.icImage = icImage;
        this.payButton = payButton;
        this.payImage = payImage;
        // Typed as a plain View rather than a text or image view, so callers get only View methods
        // on it, such as visibility.
        this.multiPaymentLabel = multiPaymentLabel;
        this.walletButton = walletButton;
        this.walletImage = walletImage;
        // From here the field names do not follow the id names, so match a field to its view by
        // the field's own doc, never by guessing from the name.
        this.cardBrandImage = cardBrandImage;
        this.cardTypeText = cardTypeText;
        this.cardTypeOnlyText = cardTypeOnlyText;
        this.multiPaymentBrandImage = multiPaymentBrandImage;
        this.multiPaymentBrandFallback = multiPaymentBrandFallback;
        // A ConstraintLayout Group draws nothing itself. Its visibility is applied to every view
        // it references, so hiding payCardArea hides the whole set of card views at once.
        this.payCardArea = payCardArea;
        this.changePaymentButton = changePaymentButton;
        this.paymentMethodLine = paymentMethodLine;
        // Only the RecyclerView reference is stored here. No adapter is attached, so IC card rows
        // appear only after a caller sets one.
        this.icCardList = icCardList;
        this.icNotRegisteredView = icNotRegisteredView;
        this.icErrorText = icErrorText;
        this.payNotRegisteredView = payNotRegisteredView;
        this.unauthenticatedNotice = unauthenticatedNotice;
        this.payErrorText = payErrorText;
        this.walletBalanceText = walletBalanceText;
        this.walletNotLoggedInView = walletNotLoggedInView;
        this.walletShortageView = walletShortageView;
        // A ConstraintLayout used as a tappable container. Its icon is the separate
        // multiPaymentToggleImage field, which a caller changes on its own.
        this.multiPaymentToggle = multiPaymentToggle;
        this.walletLine = walletLine;
        this.multiPaymentToggleImage = multiPaymentToggleImage;
    }
}
