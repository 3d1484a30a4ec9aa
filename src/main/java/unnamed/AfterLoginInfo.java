package unnamed;

import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * ログイン後に戻る画面の情報。
 * Kept by VmApp from the login screen's launch extras until login completes, then handed on to
 * the next screen's Intent.
 */
public class AfterLoginInfo {

    public String screenName;
    public String url;
    public String encryptedChallengeId;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEncryptedChallengeId(String encryptedChallengeId) {
        this.encryptedChallengeId = encryptedChallengeId;
    }

    /**
     * 遷移先URLとチャレンジIDを Intent の Extra に設定する。
     */
    public void applyTo(Intent intent) {
        if (url != null) {
            intent.putExtra("url", url);
        }
        if (encryptedChallengeId != null) {
            intent.putExtra("encryptedChallengeId", encryptedChallengeId);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "AfterLoginInfo{screenName=" + screenName + ", url=" + url
                + ", encryptedChallengeId=" + encryptedChallengeId + "}";
    }
}
