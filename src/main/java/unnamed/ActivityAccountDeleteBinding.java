/*
 * Holds references to the views of the account deletion screen and builds them from its layout.
 * inflate inflates R.layout.activity_account_delete and hands the result to bind, which looks up
 * each view by id with findViewById and passes them to the constructor in a fixed order. The
 * binding declares no variables, so executeBindings, invalidateAll and the other ViewDataBinding
 * hooks do nothing, and no rebind is ever pending.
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

import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

/**
 * Binding of R.layout.activity_account_delete (written as data binding generates it: one field per view with an id).
 */
public class ActivityAccountDeleteBinding extends ViewDataBinding {
    @NonNull
    public final View buttonDelete;
    @NonNull
    public final View deleteButtonArea;
    @NonNull
    public final ImageView imageDeletingWarning;
    @NonNull
    public final View drinkTicketLink;
    @NonNull
    public final LinearLayout layoutStampDrink;
    @NonNull
    public final TextView textCheckWarning;
    @NonNull
    public final View payLink;
    @NonNull
    public final ImageView imageCokeOnPay;
    @NonNull
    public final LinearLayout layoutCokeOnPay;
    @NonNull
    public final ImageView imageCokeOnWallet;
    @NonNull
    public final LinearLayout layoutCampaigns;
    @NonNull
    public final ImageView imageCampaigns;
    @NonNull
    public final View buttonAppleReauth;
    @NonNull
    public final LinearLayout layoutCokeOnWallet;
    @NonNull
    public final View layoutReauthentication;
    @NonNull
    public final View buttonCcpReauth;
    @NonNull
    public final LinearLayout layoutDeletingWarning;
    @NonNull
    public final View stampCollectionLink;
    @NonNull
    public final ImageView imageStampDrink;
    @NonNull
    public final View buttonLineReauth;

    /**
     * Arguments are positional and assigned one to one to the fields of the same name. bind must
     * pass them in exactly this order: many share the type View, so a swapped pair would still
     * compile.
     */
    protected ActivityAccountDeleteBinding(Object bindingComponent, View root, int localFieldCount, View buttonDelete, View deleteButtonArea, ImageView imageDeletingWarning, View drinkTicketLink, LinearLayout layoutStampDrink, TextView textCheckWarning, View payLink, ImageView imageCokeOnPay, LinearLayout layoutCokeOnPay, ImageView imageCokeOnWallet, LinearLayout layoutCampaigns, ImageView imageCampaigns, View buttonAppleReauth, LinearLayout layoutCokeOnWallet, View layoutReauthentication, View buttonCcpReauth, LinearLayout layoutDeletingWarning, View stampCollectionLink, ImageView imageStampDrink, View buttonLineReauth) {
        // localFieldCount is the number of observable fields the base class tracks; bind passes 0
        // because none are observed.
        super(bindingComponent, root, localFieldCount);
        this.buttonDelete = buttonDelete;
        this.deleteButtonArea = deleteButtonArea;
        this.imageDeletingWarning = imageDeletingWarning;
        this.drinkTicketLink = drinkTicketLink;
        this.layoutStampDrink = layoutStampDrink;
        this.textCheckWarning = textCheckWarning;
        this.payLink = payLink;
        this.imageCokeOnPay = imageCokeOnPay;
        this.layoutCokeOnPay = layoutCokeOnPay;
        this.imageCokeOnWallet = imageCokeOnWallet;
        this.layoutCampaigns = layoutCampaigns;
        this.imageCampaigns = imageCampaigns;
        this.buttonAppleReauth = buttonAppleReauth;
        this.layoutCokeOnWallet = layoutCokeOnWallet;
        this.layoutReauthentication = layoutReauthentication;
        this.buttonCcpReauth = buttonCcpReauth;
        this.layoutDeletingWarning = layoutDeletingWarning;
        this.stampCollectionLink = stampCollectionLink;
        this.imageStampDrink = imageStampDrink;
        this.buttonLineReauth = buttonLineReauth;
    }

    /** Called by the generated mapper (DataBinderMapperImpl) for R.layout.activity_account_delete. */
    public static ActivityAccountDeleteBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Each lookup runs findViewById from view downward with no null check, so an absent id
        // stores null as is. The casts to ImageView, LinearLayout or TextView throw
        // ClassCastException if the layout uses another view type under that id.
        return new ActivityAccountDeleteBinding(bindingComponent, view, 0, view.findViewById(R.id.buttonDelete), view.findViewById(R.id.deleteButtonArea), (ImageView) view.findViewById(R.id.imageDeletingWarning), view.findViewById(R.id.drinkTicketLink), (LinearLayout) view.findViewById(R.id.layoutStampDrink), (TextView) view.findViewById(R.id.textCheckWarning), view.findViewById(R.id.payLink), (ImageView) view.findViewById(R.id.imageCokeOnPay), (LinearLayout) view.findViewById(R.id.layoutCokeOnPay), (ImageView) view.findViewById(R.id.imageCokeOnWallet), (LinearLayout) view.findViewById(R.id.layoutCampaigns), (ImageView) view.findViewById(R.id.imageCampaigns), view.findViewById(R.id.buttonAppleReauth), (LinearLayout) view.findViewById(R.id.layoutCokeOnWallet), view.findViewById(R.id.layoutReauthentication), view.findViewById(R.id.buttonCcpReauth), (LinearLayout) view.findViewById(R.id.layoutDeletingWarning), view.findViewById(R.id.stampCollectionLink), (ImageView) view.findViewById(R.id.imageStampDrink), view.findViewById(R.id.buttonLineReauth));
    }

    @NonNull
    public static ActivityAccountDeleteBinding bind(@NonNull View view) {
        // Passes a null binding component on to the base class.
        return bind(view, null);
    }

    @NonNull
    public static ActivityAccountDeleteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true and root is not null, LayoutInflater.inflate returns root
        // rather than the new layout. bind then searches from the parent, and findViewById still
        // reaches the new views as its descendants.
        return bind(inflater.inflate(R.layout.activity_account_delete, root, attachToRoot));
    }

    @NonNull
    public static ActivityAccountDeleteBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with no parent means the layout's root layout params are not resolved against
        // any container.
        return inflate(inflater, null, false);
    }

    /**
     * Nothing to apply, since the layout binds no variables or expressions.
     */
    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, because no state is ever marked dirty.
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // Returns false for every id, so no variable of this binding can be set this way.
        return false;
    }
}
