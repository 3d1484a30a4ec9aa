package jp.co.galrevik.vmapp.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltador.cokeon.R;

import java.net.URI;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;

import unnamed.AppUtils;
import unnamed.Logger2;
import unnamed.TimingTracker;
import unnamed.VendingMachineController;

public class MaintenanceInformationActivity extends AppCompatActivity {

        /**
         * WebView showing the maintenance page.
         */
        public WebView webView;

        /**
         * Shows the maintenance page.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Logger2.debug("onCreate called.");

                setContentView(R.layout.activity_maintenance_information);
                webView = findViewById(R.id.webView);
                // The client is an instance field created during construction, so it already
                // exists when onCreate attaches it here.
                webView.setWebViewClient(webViewClient);
                webView.setWebChromeClient(new WebChromeClient());

                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);

                webView.loadUrl("https://maintenance.example/spn/maintenance.html");

                VmApp.activityTracker.register(SplashActivity.class);
        }

        @Override
        public void onStart() {
                super.onStart();

                Logger2.debug("onStart called.");
        }

        @Override
        public void onResume() {
                super.onResume();

                Logger2.debug("onResume called.");
        }

        @Override
        public void onStop() {
                super.onStop();

                final VendingMachineController vmController = VendingMachineController.getInstance();
                /*When the app is no longer in the foreground, flag it and stop the timer.*/
                if (!VmApp.activityTracker.isForeground()) {
                        vmController.setBackgroundStatus2(true);
                        TimingTracker.INSTANCE.stop();
                }

                Logger2.debug("onStop called.");
        }

        @Override
        public void onDestroy() {
                super.onDestroy();

                Logger2.debug("onDestroy called.");
        }

        @Override
        public void onRestart() {
                super.onRestart();

                Logger2.debug("onRestart called.");

                // Returning to this stopped activity always restarts at SplashActivity, and finish
                // removes this screen so it is not returned to.
                Intent syncIntent = new Intent(getApplicationContext(), SplashActivity.class);
                startActivity(syncIntent);
                finish();

        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
                // Only the key-down of back is handled here; the event is still passed to super
                // afterwards.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        finish();
                        Intent splashIntent = new Intent(VmApp.getAppContext(), SplashActivity.class);
                        startActivity(splashIntent);
                }
                return super.dispatchKeyEvent(event);
        }

        /**
         * shouldOverrideUrlLoading uses the webView field, which onCreate sets before any page is
         * loaded.
         */
        public final WebViewClient webViewClient = new WebViewClient() {

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                        handler.proceed("", ""); //Basic Authentication with ID = "", password = ""
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Logger2.debug("URL=" + url);
                        String sch;
                        String op;
                        URI uri = AppUtils.toUri(url);
                        // A URL that cannot be parsed is left for the WebView to load.
                        if (uri == null) {
                                return false;
                        }
                        sch = uri.getScheme();
                        // Only the app scheme is intercepted, and returning true keeps the WebView
                        // from loading it; other schemes return false and load normally.
                        if ("app".equals(sch)) {
                                op = uri.getHost();
                                Logger2.verbose(String.format("%s,%s", sch, op));
                                webView.stopLoading();
                                if ("appTop".equals(op)) {
                                        Logger2.debug("shouldOverrideUrlLoading\uff1aappTop\uff08\u30db\u30fc\u30e0\uff09\u3078\u9077\u79fb\u3057\u307e\u3059\u3002 url=" + url);
                                        Intent syncIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                        // CLEAR_TOP finishes the activities above an existing
                                        // HomeActivity in the task, so that HomeActivity is
                                        // brought back rather than stacked again.
                                        syncIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(syncIntent);

                                        finish();

                                } else {
                                        // Other hosts under the app scheme are only logged, with
                                        // no navigation.
                                        Logger2.warning("\u5bfe\u8c61\u5916\u306e\u30b9\u30ad\u30fc\u30e0\u3092\u691c\u51fa\uff1a" + op);
                                }
                                return true;
                        }
                        return false;
                }
        };

}
