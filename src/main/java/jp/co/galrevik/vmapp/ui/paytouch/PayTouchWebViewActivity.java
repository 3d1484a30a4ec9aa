/*
 * Web page screen whose login redirect and post-login reload differ from the base WebViewActivity.
 * redirectToLogin hands LoginActivity either the given redirect URL or the page currently shown,
 * and a result with request code 2 reloads webViewUrl.
 */
package jp.co.galrevik.vmapp.ui.paytouch;

import android.content.Intent;
import android.text.TextUtils;

import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.support.LoginActivity;

import unnamed.IntentExtrasBuilder;
import unnamed.Logger;

/**
 * you can use this activity for loading a web contents in browser view.
 */
public class PayTouchWebViewActivity extends WebViewActivity {

    /** {@inheritDoc} */
    @Override
    public void redirectToLogin(String redirectUrl) {
        // Intent構築
        IntentExtrasBuilder extrasBuilder = new IntentExtrasBuilder();
        if (!TextUtils.isEmpty(redirectUrl)) {
            // リダイレクトURLが存在するときは上書き
            extrasBuilder.setUrl(redirectUrl);
            extrasBuilder.setSource("redirectUrlWebView");
        } else {
            // リダイレクトURLが存在しないときは現在のURL
            extrasBuilder.setUrl(webView.getUrl());
            extrasBuilder.setSource("ICTop");
        }
        // ログイン画面へ遷移
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        extrasBuilder.applyTo(intent);
        startActivity(intent);
    }

    /**
     * リクエストコード2の場合は現在のURLを再ロードする
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("onActivityResult. Request code: " + requestCode);
        if (requestCode == 2) {
            // nullガード
            if (TextUtils.isEmpty(webViewUrl)) {
                webViewUrl = "";
            }
            loadPage(webViewUrl);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
