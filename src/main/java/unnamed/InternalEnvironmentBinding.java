/*
 * Binds the views of the activity_internal_enviroment layout: a LinearLayout root holding a
 * button, an InternalEnvironmentLinearLayout, a scroll view, a spinner and seven EditText fields.
 * The inflate methods create the layout and pass it to bind. bind looks up every child by id and
 * builds the binding only if all of them are present; otherwise it throws and names the first
 * missing id. Holders read the views through the public final fields and getRoot.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.endpoint.InternalEnvironmentLinearLayout;

public final class InternalEnvironmentBinding implements ViewBinding {
    
    @NonNull
    public final Button btnSure;
    
    @NonNull
    public final InternalEnvironmentLinearLayout internalArea;
    
    @NonNull
    public final ScrollView internalScroll;
    
    @NonNull
    public final EditText nextArchApiWapiBaseUrlEdit;
    
    @NonNull
    public final EditText pioServerPortEdit;
    
    @NonNull
    public final EditText pioServerUrlEdit;
    
    @NonNull
    public final EditText purchaseLogUrlEdit;
    
    @NonNull
    public final EditText sWapiBaseUrlEdit;
    
    @NonNull
    public final Spinner spinner;
    
    @NonNull
    public final EditText wapiBaseUrlEdit;
    
    @NonNull
    public final EditText webViewCampaignUrlEdit;
    
    @NonNull
    public final LinearLayout rootView;
    
    /**
     * Stores references only and does no lookup, so bind is the route that checks that every view
     * exists.
     */
    public InternalEnvironmentBinding(@NonNull final LinearLayout rootView, @NonNull final Button btnSure, @NonNull final InternalEnvironmentLinearLayout internalArea, @NonNull final ScrollView internalScroll, @NonNull final EditText nextArchApiWapiBaseUrlEdit, @NonNull final EditText pioServerPortEdit, @NonNull final EditText pioServerUrlEdit, @NonNull final EditText purchaseLogUrlEdit, @NonNull final EditText sWapiBaseUrlEdit, @NonNull final Spinner spinner, @NonNull final EditText wapiBaseUrlEdit, @NonNull final EditText webViewCampaignUrlEdit) {
        this.rootView = rootView;
        this.btnSure = btnSure;
        this.internalArea = internalArea;
        this.internalScroll = internalScroll;
        this.nextArchApiWapiBaseUrlEdit = nextArchApiWapiBaseUrlEdit;
        this.pioServerPortEdit = pioServerPortEdit;
        this.pioServerUrlEdit = pioServerUrlEdit;
        this.purchaseLogUrlEdit = purchaseLogUrlEdit;
        this.sWapiBaseUrlEdit = sWapiBaseUrlEdit;
        this.spinner = spinner;
        this.wapiBaseUrlEdit = wapiBaseUrlEdit;
        this.webViewCampaignUrlEdit = webViewCampaignUrlEdit;
    }
    
    
     /**
	  * 内部View通过ViewBindings去绑定内容
	  */
     @NonNull
     public static InternalEnvironmentBinding bind(@NonNull final View view) {
         // id always holds the id of the view being looked up, so when a lookup fails the error
         // below can name the missing view.
         int id = R.id.btnSure;
         final Button btnSure = ViewBindings.findChildViewById(view, id);
         // Lookups run in a fixed order and the nesting stops at the first null. For example, if
         // btnSure is found but internalAreaId is not, id is left at R.id.internalAreaId and the
         // later views are never searched.
         if (btnSure != null) {
             id = R.id.internalAreaId;
             final InternalEnvironmentLinearLayout internalArea = ViewBindings.findChildViewById(view, id);
             if (internalArea != null) {
                 id = R.id.internalScrollId;
                 final ScrollView internalScroll = ViewBindings.findChildViewById(view, id);
                 if (internalScroll != null) {
                     id = R.id.nextArchAPIWapiBaseUrlEdit;
                     final EditText nextArchApiWapiBaseUrlEdit = ViewBindings.findChildViewById(view, id);
                     if (nextArchApiWapiBaseUrlEdit != null) {
                         id = R.id.pioServerPortEdit;
                         final EditText pioServerPortEdit = ViewBindings.findChildViewById(view, id);
                         if (pioServerPortEdit != null) {
                             id = R.id.pioServerUrlEdit;
                             final EditText pioServerUrlEdit = ViewBindings.findChildViewById(view, id);
                             if (pioServerUrlEdit != null) {
                                 id = R.id.purchaseLogUrlEdit;
                                 final EditText purchaseLogUrlEdit = ViewBindings.findChildViewById(view, id);
                                 if (purchaseLogUrlEdit != null) {
                                     id = R.id.sWapiBaseUrlEdit;
                                     final EditText sWapiBaseUrlEdit = ViewBindings.findChildViewById(view, id);
                                     if (sWapiBaseUrlEdit != null) {
                                         id = R.id.spinner;
                                         final Spinner spinner = ViewBindings.findChildViewById(view, id);
                                         if (spinner != null) {
                                             id = R.id.wapiBaseUrlEdit;
                                             final EditText wapiBaseUrlEdit = ViewBindings.findChildViewById(view, id);
                                             if (wapiBaseUrlEdit != null) {
                                                 id = R.id.webViewCampaignUrlEdit;
                                                 final EditText webViewCampaignUrlEdit = ViewBindings.findChildViewById(view, id);
                                                 if (webViewCampaignUrlEdit != null) {
                                                     // The root is cast to LinearLayout, so a view of any
                                                     // other type fails here with a ClassCastException
                                                     // even when every child exists.
                                                     return new InternalEnvironmentBinding((LinearLayout)view, btnSure, internalArea, internalScroll, nextArchApiWapiBaseUrlEdit, pioServerPortEdit, pioServerUrlEdit, purchaseLogUrlEdit, sWapiBaseUrlEdit, spinner, wapiBaseUrlEdit, webViewCampaignUrlEdit);
                                                 }
                                             }
                                         }
                                     }
                                 }
                             }
                         }
                     }
                 }
             }
         }
         // Reached only when some lookup returned null. getResourceName turns the id into its
         // resource name for the message, such as the name of R.id.spinner when only the spinner
         // is missing.
         final String resourceName = view.getResources().getResourceName(id);
         throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
     }
     
     @NonNull
     public static InternalEnvironmentBinding inflate(@NonNull final LayoutInflater layoutInflater) {
         // Inflates without a parent, so the root gets no layout params from a container and is
         // not attached.
         return inflate(layoutInflater, null, false);
     }
     
     @NonNull
     public static InternalEnvironmentBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
         // Inflates with attachToRoot false even when attaching, so the parent's layout params are
         // applied but the view is added by hand below. bind still runs on the inflated root, not
         // on the parent.
         final View inflate = layoutInflater.inflate(R.layout.activity_internal_enviroment, viewGroup, false);
         // attachToParent set to true with a null viewGroup ends in a NullPointerException from
         // addView, since the parent is nullable here.
         if (attachToParent) {
             viewGroup.addView(inflate);
         }
         return bind(inflate);
     }
     
     @Override
     @NonNull
     public LinearLayout getRoot() {
         // Returns the same LinearLayout that bind was given, not one of its children.
         return this.rootView;
     }
}
