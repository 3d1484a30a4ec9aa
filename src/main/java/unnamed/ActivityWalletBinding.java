/*
 * Data binding for the wallet screen layout. inflate passes the default binding component to
 * inflateWithComponent, which has the framework inflate R.layout.activity_wallet and return the
 * binding. The constructor stores the screen's container views, scroll view, header and the nested
 * bindings for its sections in final fields, so callers reach each part of the screen through this
 * one object.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.DetectionStopScrollView;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

public abstract class ActivityWalletBinding extends ViewDataBinding {
    @NonNull
    public final DescriptionBinding aboutWalletLayout;
    @NonNull
    public final FrameLayout globalNavigationFragmentContainer;
    @NonNull
    public final PayLayoutBinding paymentLayout;
    @NonNull
    public final DetectionStopScrollView scrollView;
    @NonNull
    public final PassLayoutBinding passContractedLayout;
    @NonNull
    public final PassStatusLayoutBinding passNoContractLayout;
    @NonNull
    public final PayVmBinding usageHistoryLayout;
    @NonNull
    public final SubscriptionDetailBinding drinkTicketLayout;
    @NonNull
    public final VmHeaderLayout header;
    @NonNull
    public final LinearLayout contentContainer;

    /**
     * The base class records the binding component, the root view and the number of observed local
     * fields. Then each view or nested binding is stored unchanged in its field.
     */
    public ActivityWalletBinding(Object bindingComponent, View root, int localFieldCount, DescriptionBinding descriptionBinding, FrameLayout frameLayout, PayLayoutBinding payLayoutBinding, DetectionStopScrollView detectionStopScrollView, PassLayoutBinding passLayoutBinding, PassStatusLayoutBinding passStatusLayoutBinding, PayVmBinding payVmBinding, SubscriptionDetailBinding subscriptionDetailBinding, VmHeaderLayout vmHeaderLayout, LinearLayout linearLayout) {
        super(bindingComponent, root, localFieldCount);
        this.aboutWalletLayout = descriptionBinding;
        this.globalNavigationFragmentContainer = frameLayout;
        this.paymentLayout = payLayoutBinding;
        this.scrollView = detectionStopScrollView;
        this.passContractedLayout = passLayoutBinding;
        this.passNoContractLayout = passStatusLayoutBinding;
        this.usageHistoryLayout = payVmBinding;
        this.drinkTicketLayout = subscriptionDetailBinding;
        this.header = vmHeaderLayout;
        this.contentContainer = linearLayout;
    }

    @NonNull
    public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses whatever component is set as the default through DataBindingUtil, which may be
        // null.
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityWalletBinding inflateWithComponent(@NonNull LayoutInflater layoutInflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must place the returned
        // root in a view hierarchy. The cast relies on the framework producing an
        // ActivityWalletBinding subclass for this layout.
        return (ActivityWalletBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.activity_wallet, null, false, component);
    }
}
