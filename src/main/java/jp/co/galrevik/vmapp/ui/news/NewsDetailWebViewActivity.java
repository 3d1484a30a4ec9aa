/*
 * A web view for news articles that decides how a page loads. Walk-campaign articles wait on a
 * permission check and may wait for an upload message. Payment URLs move to PayWebViewActivity,
 * and all other URLs load normally. handleSignInResult and MessageCallback.handleMessage both
 * reach the base loadPage without going back through this override. The Handler is registered with
 * WalkUpdateManager only between onStart and onStop. onUriNavigated records navigation from an
 * internal page to an external URL.
 */
package jp.co.galrevik.vmapp.ui.news;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.pay.PayWebViewActivity;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParam;
import unnamed.ApiEndpoints;
import unnamed.WalkUpdateManager;
import unnamed.Logger2;

/**
 * ニュース記事詳細画面アクティビティ（記事として登録されたWebページを表示）
 */
public class NewsDetailWebViewActivity extends WebViewActivity {
    /**
     * Built in the constructor. The handler only receives messages between onStart and onStop,
     * while it is registered with WalkUpdateManager.
     */
    public final NewsDetailWebViewActivity.MessageCallback callback;
    /**
     * Built with the constructor on the calling thread's Looper, and routes every message to
     * callback.
     */
    public final Handler handler;

    @Override
    public void loadPage(@Nullable String url) {
        // A null or empty URL becomes the empty string before any branch.
        if (TextUtils.isEmpty(url)) {
            url = "";
        }

        // The dialog is prepared before the walk-campaign branch shows it.
        prepareProgressDialog();

        // For walk-campaign articles the page is not loaded here. It loads after checkStatus
        // reports false, or after an upload message once it reports true. If the task fails,
        // the page loads directly.
        if (isWalkCampaign()) {
            progressDialog.show();
            String pageUrl = url;
            VmApp.getInstance()
                .getApiClient()
                .checkPermission((task)-> handleSignInResult(pageUrl, task));
        } else if (isPaymentUrl(url)) {
            // Reuses this activity's own intent and extras, changing only the target class and
            // title, and then finishes so the user does not return here.
            Intent intent = this.getIntent();
            intent.setClass(VmApp.getAppContext(), PayWebViewActivity.class);
            intent.putExtra("title", this.getPayTitleResId(url));
            this.startActivity(intent);
            this.finish();
        } else {
            // Ordinary pages load directly through the base class.
            super.loadPage(url);
        }
    }

    // 外部リンク遷移時の計測
    @Override
    public void onUriNavigated(@Nullable URI uri) {
        if (uri == null) {
            Logger2.debug("uri is null.");
        } else {
            // URIs with the "app" scheme are not recorded.
            if ("app".equals(uri.getScheme())) {
                Logger2.debug("app" + "スキームについては計測対象外");
            } else {
                // Assumes the web view reports a current URL; this branch calls indexOf on it.
                String currentUrl = webView.getUrl();
                String targetUrl = uri.toString();
                String[] internalUrls = ApiEndpoints.ALLOWED_PATHS.toArray(new String[0]);

                currentUrlLoop:
                for(String internalUrl : internalUrls) {
                    Logger2.debug("currentUrl=" + currentUrl + ", internalUrl=" + internalUrl);
                    // An event is recorded only when the current page is internal, meaning an
                    // allowed path appears after index 0.
                    if (currentUrl.indexOf(internalUrl) > 0) {
                        String[] targetInternalUrls = ApiEndpoints.ALLOWED_PATHS.toArray(new String[0]);
                        int length = targetInternalUrls.length;
                        int index = 0;

                        while(true) {
                            if (index >= length) {
                                break;
                            }

                            String targetInternalUrl = targetInternalUrls[index];
                            // If the target also contains any allowed path, the outer loop moves
                            // on and nothing is recorded for it.
                            if (targetUrl.indexOf(targetInternalUrl) > 0) {
                                // Jumps to the next allowed path for currentUrl, not out of both
                                // loops.
                                continue currentUrlLoop;
                            }

                            ++index;
                        }

                        // Reached only when the current page is internal and the target matches no
                        // allowed path. The break after it records the event at most once.
                        VmApp.getInstance().updateSecureData("external-link", targetUrl, (String)null);
                        Map<AnalyticsParam, String> params = new HashMap<>();
                        params.put(AnalyticsParam.URL, targetUrl);
                        AnalyticsTracker.logEvent(this, AnalyticsEvent.EXTERNAL_LINK, params);
                        break;
                    }
                }

                Logger2.debug("finish.");
            }
        }
    }

    /**
     * True if any of the three pay checks matches.
     */
    public boolean isPaymentUrl(@Nullable String url) {
        return this.isPayTopUrl(url) || this.isPayHelpUrl(url) || this.isPayUpdateUrl(url);
    }

    /**
     * Lets lambdas and callbacks reach the base loadPage, skipping the walk-campaign and payment
     * branches in this override.
     */
    public final void loadUrlDirectly(String url) {
        super.loadPage(url);
    }

    public final void handleSignInResult(String url, @NotNull Task task) {
        if (task.isSuccessful()) {
            // Unboxes the task's result, so this expects a non-null Boolean.
            Boolean result = (Boolean)task.getResult();
            if (result) {
                WalkUpdateManager.requestReload();
            } else {
                // Loading is posted to the main looper because this callback may run on another
                // thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(()-> NewsDetailWebViewActivity.this.loadUrlDirectly(url));
            }
        } else {
            // A failed task still loads the page, so the article is shown without the campaign
            // flow.
            new Handler(Looper.getMainLooper()).post(()-> NewsDetailWebViewActivity.this.loadUrlDirectly(url));
        }

    }

    public void onResume() {
        super.onResume();
        Intent intent = this.getIntent();
        // Read as a String extra, so an id stored as a long under this key would come back null.
        String id = intent.getStringExtra("newsId");
        String title = intent.getStringExtra("newsTitle");
        // Falls back to the title stored app-wide, and otherwise saves this title for later
        // screens.
        if (title == null) {
            title = VmApp.getInstance().getNewsTitle();
        } else {
            VmApp.getInstance().setNewsTitle(title);
        }

        // A missing id or title appears as "null" in the screen name.
        String screenName = "ニュース詳細_" + id + "_" + title;

        VmApp.getInstance().attachDataStore(this, screenName);
    }

    public void onStart() {
        super.onStart();

        // Paired with removeHandler in onStop, so messages arrive only while the screen is
        // visible.
        WalkUpdateManager.addHandler(this.handler);
    }

    public void onStop() {
        super.onStop();

        WalkUpdateManager.removeHandler(this.handler);
    }


    public NewsDetailWebViewActivity() {
        super();
        // The callback is an inner class, so it is created here, once this instance exists.
        this.callback = new NewsDetailWebViewActivity.MessageCallback();
        this.handler = new Handler(this.callback);
    }

    /**
     * {@link Handler} で使用するコールバック
     */
    public class MessageCallback implements Handler.Callback {
        public MessageCallback() {
            super();
        }

        /**
         *
         * @param msg what が 41 または 44 で、表示中の画面の場合は intent の url に遷移を行う
         * @return 遷移を行った場合のみ true を返す。それ以外は false を返す。
         */
        public boolean handleMessage(@NotNull Message msg) {
            Logger2.debug("handleMessage: " + msg);
            // Loads the activity's own "url" extra, with null or empty turned into "".
            String extraUrl = NewsDetailWebViewActivity.this.getIntent().getStringExtra("url");
            String url = extraUrl;
            if (TextUtils.isEmpty(extraUrl)) {
                url = "";
            }

            // The message is ignored unless this instance is the activity currently tracked as on
            // screen.
            if (VmApp.activityTracker.getCurrentActivity() != NewsDetailWebViewActivity.this) {
                return false;
            } else {
                int what = msg.what;
                // Only what codes 41 and 44 trigger a load. Every other code returns false.
                if (what != 41 && what != 44) {
                    return false;
                } else {
                    Logger2.debug("data upload finished");
                    boolean handled = true;
                    // Calls the base loadPage directly, so a walk-campaign page does not start
                    // another permission check.
                    NewsDetailWebViewActivity.super.loadPage(url);
                    return handled;
                }
            }
        }
    }
}
