/*
 * Acts as a redirect. onCreate sets up the layout and the back-button header, starts the web view
 * screen with the privacy policy address and title, then finishes itself. Because it finishes, the
 * user lands on the web view, and going back from there skips this screen.
 */
package jp.co.galrevik.vmapp.ui.walk;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

public final class PermissionsRationaleActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permissions_rationale);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.titlePrivacyPolicy), VmHeaderLayout.RightButton.NONE);

        Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
        intent.putExtra("url", "https://www.beverage-maker.example/jp/ja/legal/privacy-policy");
        // The title is passed as an int resource id, not as a resolved string.
        intent.putExtra("title", R.string.titlePrivacyPolicy);
        startActivity(intent);

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        VmApp.getInstance().attachDataStore(PermissionsRationaleActivity.this,"プライバシーポリシー");
    }
}
