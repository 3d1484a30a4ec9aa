package jp.co.galrevik.vmapp.ar.internal.ui;

import android.os.Bundle;
import android.view.View;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;

import unnamed.ActivityReceiptMaintenanceBinding;
import unnamed.ya2;

public final class ReceiptMaintenanceActivity extends BaseActivity {
    public ActivityReceiptMaintenanceBinding binding;

    /**
     * Only backButton is handled, and it goes to HomeActivity instead of returning to the previous
     * screen. Other views are ignored.
     */
    public final void onClick(View view) {
        ActivityReceiptMaintenanceBinding binding = this.binding;
        if (binding == null) {
            ya2.w("binding");
            binding = null;
        }
        if (ya2.a(view, binding.backButton)) {
            transitionActivity(HomeActivity.class);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityReceiptMaintenanceBinding inflate = ActivityReceiptMaintenanceBinding.inflate(getLayoutInflater());
        this.binding = inflate;
        if (inflate == null) {
            ya2.w("binding");
            inflate = null;
        }
        setContentView(inflate.getRoot());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the maintenance label is passed to attachDataStore each time
        // the screen returns.
        VmApp.getInstance().attachDataStore(this, "レシート応募 - メンテナンス");
    }
}
