/*
 * Shows the app version and the bundled open source license page, and records the screen with
 * attachDataStore on each resume.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

/**
 *###################################################
 *       VM ライセンス表示画面
 *
 *###################################################
 */
public class LicenseActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);
		// Keeps the soft keyboard hidden while the screen is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// ヘッダーメニュー設定
		setupHeaderMenu(VmHeaderLayout.LeftButton.BACK,
				getString(R.string.titleLicenseActivity), VmHeaderLayout.RightButton.NONE);

		// アプリバージョン
		TextView appVersion = (TextView) findViewById(R.id.appVersion);
		// The version string is inserted into the appVersion format resource.
		appVersion.setText(this.getString(R.string.appVersion, "6.10.2"));

		// WebView設定
		WebView webView = (WebView) findViewById(R.id.webView);
		// Attaching a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing URLs to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("file:///android_asset/licenses.html");
	}

	@Override
	public void onResume() {
		super.onResume();

		// 画面表示の度に以下を呼ぶ必要がある。
		VmApp.getInstance().attachDataStore(this, "オープンソースライセンス表示");
	}
}
