/*
 * Mutable holder of where to go after a screen closes: the screen name, plus the URL and challenge
 * ID to hand to that screen. All three start as null and are set one at a time.
 */
package unnamed;

/**
 * 画面を閉じたあとの戻り先（画面名と、その画面に渡す URL・チャレンジID）。
 */
public final class ScreenTransitionInfo {
    private String screenName;
    private String url;
    private String challengeId;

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

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }
}
