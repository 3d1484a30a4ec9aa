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

/**
 * Binding for R.layout.activity_wallet. Each field holds a view or nested binding from the
 * constructor and never changes afterwards.
 */
public abstract class ActivityWalletBinding extends ViewDataBinding {
    @NonNull
    public final DescriptionBinding walletTop;
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final PayLayoutBinding walletBody;
    @NonNull
    public final DetectionStopScrollView scrollView;
    @NonNull
    public final PassLayoutBinding walletFooter;
    @NonNull
    public final PassStatusLayoutBinding walletBalance;
    @NonNull
    public final PayVmBinding walletInfo;
    @NonNull
    public final SubscriptionDetailBinding walletActions;
    @NonNull
    public final VmHeaderLayout header;
    @NonNull
    public final LinearLayout contentLayout;

    /**
     * Arguments map one to one onto the final fields, in declaration order.
     */
    public ActivityWalletBinding(Object obj, View view, int i, DescriptionBinding descriptionBinding, FrameLayout frameLayout, PayLayoutBinding payLayoutBinding, DetectionStopScrollView detectionStopScrollView, PassLayoutBinding passLayoutBinding, PassStatusLayoutBinding passStatusLayoutBinding, PayVmBinding payVmBinding, SubscriptionDetailBinding subscriptionDetailBinding, VmHeaderLayout vmHeaderLayout, LinearLayout linearLayout) {
        super(obj, view, i);
        this.walletTop = descriptionBinding;
        this.container = frameLayout;
        this.walletBody = payLayoutBinding;
        this.scrollView = detectionStopScrollView;
        this.walletFooter = passLayoutBinding;
        this.walletBalance = passStatusLayoutBinding;
        this.walletInfo = payVmBinding;
        this.walletActions = subscriptionDetailBinding;
        this.header = vmHeaderLayout;
        this.contentLayout = linearLayout;
    }

    @NonNull
    public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default binding component from DataBindingUtil.
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityWalletBinding inflateWithComponent(@NonNull LayoutInflater layoutInflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must add the root view
        // itself. The cast assumes this layout yields this binding type.
        return (ActivityWalletBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.activity_wallet, null, false, component);
    }
}
