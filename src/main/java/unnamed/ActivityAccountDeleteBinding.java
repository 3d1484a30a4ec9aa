package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
    public final View imageDeletingWarning;
    @NonNull
    public final View drinkTicketLink;
    @NonNull
    public final View layoutStampDrink;
    @NonNull
    public final TextView textCheckWarning;
    @NonNull
    public final View payLink;
    @NonNull
    public final View imageCokeOnPay;
    @NonNull
    public final View layoutCokeOnPay;
    @NonNull
    public final View imageCokeOnWallet;
    @NonNull
    public final View layoutCampaigns;
    @NonNull
    public final View imageCampaigns;
    @NonNull
    public final View buttonAppleReauth;
    @NonNull
    public final View layoutCokeOnWallet;
    @NonNull
    public final View layoutReauthentication;
    @NonNull
    public final View buttonCcpReauth;
    @NonNull
    public final View layoutDeletingWarning;
    @NonNull
    public final View stampCollectionLink;
    @NonNull
    public final View imageStampDrink;
    @NonNull
    public final View buttonLineReauth;

    protected ActivityAccountDeleteBinding(Object bindingComponent, View root, int localFieldCount, View buttonDelete, View deleteButtonArea, View imageDeletingWarning, View drinkTicketLink, View layoutStampDrink, TextView textCheckWarning, View payLink, View imageCokeOnPay, View layoutCokeOnPay, View imageCokeOnWallet, View layoutCampaigns, View imageCampaigns, View buttonAppleReauth, View layoutCokeOnWallet, View layoutReauthentication, View buttonCcpReauth, View layoutDeletingWarning, View stampCollectionLink, View imageStampDrink, View buttonLineReauth) {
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
        return new ActivityAccountDeleteBinding(bindingComponent, view, 0, (View) view.findViewById(R.id.buttonDelete), (View) view.findViewById(R.id.deleteButtonArea), (View) view.findViewById(R.id.imageDeletingWarning), (View) view.findViewById(R.id.drinkTicketLink), (View) view.findViewById(R.id.layoutStampDrink), (TextView) view.findViewById(R.id.textCheckWarning), (View) view.findViewById(R.id.payLink), (View) view.findViewById(R.id.imageCokeOnPay), (View) view.findViewById(R.id.layoutCokeOnPay), (View) view.findViewById(R.id.imageCokeOnWallet), (View) view.findViewById(R.id.layoutCampaigns), (View) view.findViewById(R.id.imageCampaigns), (View) view.findViewById(R.id.buttonAppleReauth), (View) view.findViewById(R.id.layoutCokeOnWallet), (View) view.findViewById(R.id.layoutReauthentication), (View) view.findViewById(R.id.buttonCcpReauth), (View) view.findViewById(R.id.layoutDeletingWarning), (View) view.findViewById(R.id.stampCollectionLink), (View) view.findViewById(R.id.imageStampDrink), (View) view.findViewById(R.id.buttonLineReauth));
    }

    @NonNull
    public static ActivityAccountDeleteBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @NonNull
    public static ActivityAccountDeleteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.activity_account_delete, root, attachToRoot));
    }

    @NonNull
    public static ActivityAccountDeleteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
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
        return false;
    }
}
