/*
 * Hosts payment web pages, and for the PAY top page it delays loading until a card-list request
 * finishes. Both loadPage and reloadPage classify the URL. A PAY top URL goes through
 * fetchCardListByCampaign with a callback from createPayLoadCallback, and every other URL goes
 * straight to the base class. The static payType records whether a PASS or PAY top page was last
 * requested. redirectToLogin opens LoginActivity with a URL to return to, and a result with
 * request code 2 reloads webViewUrl through loadPage.
 */
package jp.co.galrevik.vmapp.ui.pay;

import android.content.Intent;
import android.text.TextUtils;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.ui.UrlRouter;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.support.LoginActivity;

import unnamed.ApiCallback;
import unnamed.ApiEndpoints;
import unnamed.ApiResponse;
import unnamed.BaseActivityTask;
import unnamed.IntentExtrasBuilder;
import unnamed.Logger;
import unnamed.ResponseCallback;
import unnamed.VendingApi;

public class PayWebViewActivity extends WebViewActivity {
    /** PASS or PAY */
    public static String payType = "";

    /**
     * load page; PAY pages are loaded after an API call
     */
    @Override
    public void loadPage(String urlToLoad) {
        // nullガード
        if (TextUtils.isEmpty(urlToLoad)) {
            // Turning null or empty into an empty string gives the URL checks and the base load a
            // non-null value.
            urlToLoad = "";
        }
        // PASS/PAYを判定
        if (isPassTopUrl(urlToLoad)) {
            payType = "pass";
        } else if (isPayTopUrl(urlToLoad)) {
            payType = "pay";
        }

        // The dialog is prepared before either branch. The non-PAY maintenance path in
        // createPayLoadCallback dismisses it.
        prepareProgressDialog();

        // Deferred: the base load runs from the callback once the card-list request answers, so
        // the page opens only after that call.
        if (isPayTopUrl(urlToLoad)) {
            // PAYのURLの場合、API応答後にロードする
            VendingApi api = new VendingApi();
            ResponseCallback<ApiResponse> loadCallback = createPayLoadCallback(urlToLoad);
            api.fetchCardListByCampaign(null, loadCallback);
        } else {
            // PAY以外のURLの場合そのままロードする
            super.loadPage(urlToLoad);
        }
    }

    /**
     * reload page
     */
    @Override
    public void reloadPage() {
        // Read before the block check, which tests the webViewUrl field rather than this value.
        String urlToReturn = webView.getUrl();
        // 対象URLを開いている場合は以下の処理を行わない
        if (isBlockedUrl()) {
            return;
        }

        if (isPayTopUrl(urlToReturn)) {
            // PAYのURLの場合、API応答後にロードする
            VendingApi api = new VendingApi();
            ResponseCallback<ApiResponse> loadCallback = createPayLoadCallback(urlToReturn);
            api.fetchCardListByCampaign(null, loadCallback);
        } else {
            // PAY以外のURLの場合そのままロードする
            super.reloadPage();
        }
    }

    /**
     * redirect to LoginActivity.
     */
    @Override
    public void redirectToLogin(String redirectUrl) {
        String urlToReturn = webView.getUrl();
        // nullガード
        if (TextUtils.isEmpty(urlToReturn)) {
            urlToReturn = "";
        }
        // Intent構築
        IntentExtrasBuilder extrasBuilder = new IntentExtrasBuilder();
        // An explicit redirect URL wins. Otherwise the current page is passed back, tagged by
        // which kind of URL it is, and gets no source when none of the three checks match.
        if (!TextUtils.isEmpty(redirectUrl)) {
            // リダイレクトURLが存在するときは上書き
            extrasBuilder.setUrl(redirectUrl);
            extrasBuilder.setSource("redirectUrlWebView");
        } else {
            // リダイレクトURLが存在しないときは現在のURL
            if (UrlRouter.isWebViewUrl(urlToReturn)) {
                extrasBuilder.setSource("payTop");
            } else if (UrlRouter.isPayUrl(urlToReturn)) {
                extrasBuilder.setSource("passTop");
            } else if (UrlRouter.isCampaignUrl(urlToReturn)) {
                extrasBuilder.setSource("walletTop");
            }
            extrasBuilder.setUrl(urlToReturn);
        }
        // ログイン画面へ遷移
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        extrasBuilder.applyTo(intent);
        startActivity(intent);
    }

    /**
     * Get VmApp loading callback of the PAY pages' API call (its own name: WebViewActivity's
     * createLoadCallback, which loads after the campaign key, stays the base one)
     * @return callback object
     */
    public final ApiCallback createPayLoadCallback(final String url) {
        return new BaseActivityTask(this, this) {
            @Override
            public void onResponse(int requestId, ApiResponse apiResponse) {
                // Calls the base loadPage directly, because this class's override would classify
                // the URL as PAY top again and start another fetch.
                PayWebViewActivity.super.loadPage(url);
            }

            @Override
            public void onMaintenance(MaintenanceType type) {
                // Override for PAY only webview pages
                if (type == MaintenanceType.PAY) {
                    PayWebViewActivity.super.loadPage("https://static.example/pay/spn/maintenance.html");
                } else {
                    // For non-PAY maintenance, the dialog prepared in loadPage is dismissed here
                    // before the base handling runs.
                    if (PayWebViewActivity.this.progressDialog != null
                            && PayWebViewActivity.this.progressDialog.isShowing()) {
                        PayWebViewActivity.this.progressDialog.dismiss();
                    }
                    super.onMaintenance(type);
                }
            }
        };
    }

    /**
     * 現在のURLが対象URLを含むかどうか判定する
     */
    public boolean isBlockedUrl(){
        boolean result = false;

        String registUrl = ApiEndpoints.getPaymentRegistUrl();
        // True when the current webViewUrl contains the payment registration URL anywhere, so
        // reloadPage does nothing on that page.
        if (webViewUrl.contains(registUrl)){
            result = true;
        }
        return result;
    }

    /**
     * リクエストコード2の場合は現在のURLを再ロードする
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("onActivityResult. Request code: " + requestCode);
        if (requestCode == 2) {
            // Going through this class's loadPage rather than the base one means a PAY top page
            // repeats its card-list request before loading.
            loadPage(webViewUrl);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
