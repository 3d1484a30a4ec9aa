/*
 * Base for account screens that start a LINE login or build the sign-in URL. startLineLogin
 * records which LINE flow applies, prepares VmApp's LINE client, and launches the LINE SDK login
 * for a result under lineLoginRequestCode. getLoginUrl returns a fixed authorize URL, switching
 * its language to English when the app's language resource is not Japanese.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.content.Intent;

import com.zaltador.cokeon.R;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;

import java.io.UnsupportedEncodingException;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import unnamed.CollectionUtils;
import unnamed.Logger3;

public class BaseAccountActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult. It stays 0 unless assigned, and the result
     * must be matched in onActivityResult against this same value.
     */
    public int lineLoginRequestCode;
    /**
     * Set before the login launches, so the code handling the return can tell that a LINE login
     * was attempted; this class never resets it.
     */
    public boolean lineLoginStarted = false;

    public final int getLineLoginRequestCode() {
        return this.lineLoginRequestCode;
    }

    public final void startLineLogin() {
        lineLoginStarted = true;

        // The installed check only picks the screen name passed to attachDataStore, native app
        // versus webview flow; the login intent below is built the same way in both cases.
        if (VmApp.getInstance().isAppInstalled("jp.naver.line.android")) {
            Logger3.info("LINEアプリインストール済み。");
            VmApp.getInstance().attachDataStore(this, "LINE認証（ネイティブ）");
        } else {
            Logger3.info("LINEアプリ未インストール。");
            VmApp.getInstance().attachDataStore(this, "LINE認証（webview）");
        }

        VmApp.getInstance().initLineClient();

        Intent intent = LineLoginApi.getLoginIntent(
                getApplicationContext(),
                "YOUR_LINE_CHANNEL_ID",
                new LineAuthenticationParams.Builder()
                        .scopes(CollectionUtils.listOf(Scope.PROFILE))
                        .build()
                );

        Logger3.debug("Line Login Intent: " + intent);

        startActivityForResult(intent, getLineLoginRequestCode());
    }

    public final String getLoginUrl() {
        String loginUrl = "https://login.example/YOUR_TENANT_ID/oauth2/v2.0/authorize?p=B2C_1A_SIGNUP_SIGNIN_GAM&client_id=YOUR_CLIENT_ID&nonce=defaultNonce&redirect_uri=https%3A%2F%2Fauth.example%2Fapp%2Fsign-in-complete.html&scope=https%3A%2F%2Fapi.example%2Fauthorizer-service%2Fread%20openid%20profile%20offline_access&response_type=id_token&lang=ja&country=JP&region=APAC&return_to=https%3A%2F%2Flogin.example%2FYOUR_TENANT_ID%2Foauth2%2Fv2.0%2Fauthorize%3Fp%3DB2C_1A_SignUp_SignIn_gam%26client_id%3DYOUR_CLIENT_ID%26nonce%3DdefaultNonce%26redirect_uri%3Dhttps%3A%2F%2Fauth.example%2Fapp%2Fsign-in-complete.html%26scope%3Dhttps%3A%2F%2Fapi.example%2Fauthorizer-service%2Fread%20openid%20profile%20offline_access%26response_type%3Did_token%26lang%3Dja%26country%3DJP%26region%3DAPAC%26prompt%3Dlogin&prompt=login";
        try {
            // エンコード失敗時の例外を捕捉するための記述
            if (false) {
                throw new UnsupportedEncodingException();
            }
            // The language appears twice: once as a plain query parameter and once percent-encoded
            // inside return_to. Both forms are replaced, so "lang=ja" becomes "lang=en" and
            // "lang%3Dja" becomes "lang%3Den".
            if (!"ja".equals(getString(R.string.language_code))) {
                loginUrl = loginUrl.replace("lang=ja", "lang=en");
                loginUrl = loginUrl.replace("lang%3Dja", "lang%3Den");
            }
            Logger3.info("GYAM url=" + loginUrl);
        } catch (UnsupportedEncodingException e) {
            Logger3.info("GYAM urlのエンコードに失敗しました。");
            loginUrl = null;
        }

        return loginUrl;
    }
}
