/*
 * Shows the receipt maintenance layout, which ReceiptApplicationSendActivity opens when the send
 * reports receipt maintenance. Its only control is a back view that goes to HomeActivity. onCreate
 * inflates and stores the binding that onClick later reads, and onResume registers the screen with
 * VmApp.
 */
package jp.co.galrevik.vmapp.ar.internal.ui;

import android.os.Bundle;
import android.view.View;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;

import unnamed.ActivityReceiptMaintenanceBinding;
import kotlin.jvm.internal.Intrinsics;

public final class ReceiptMaintenanceActivity extends BaseActivity {
    public ActivityReceiptMaintenanceBinding binding;

    public final void onClick(View view) {
        // Reading the binding before onCreate has set it throws an uninitialized-property
        // exception naming "binding", so the null assignment after that call never runs.
        ActivityReceiptMaintenanceBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        // Only the back view reacts, going to HomeActivity through transitionActivity; clicks on
        // any other view are ignored.
        if (Intrinsics.areEqual(view, binding.back)) {
            transitionActivity(HomeActivity.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityReceiptMaintenanceBinding inflate = ActivityReceiptMaintenanceBinding.inflate(getLayoutInflater());
        this.binding = inflate;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;
        }
        setContentView(inflate.getRoot());
    }

    @Override
    public void onResume() {
        super.onResume();
        VmApp.getInstance().attachDataStore(this, "レシート応募 - メンテナンス");
    }
}
