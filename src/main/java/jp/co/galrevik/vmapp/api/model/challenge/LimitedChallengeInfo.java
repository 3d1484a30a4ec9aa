/*
 * Mutable holder for one limited-time challenge: its banner image URL, encrypted id, clear flag
 * and transition URL, all set and read without any processing.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

public class LimitedChallengeInfo {
    private String challengeBannerImageUrl;
    /**
     * Stored and returned exactly as given; nothing here decrypts it.
     */
    private String encryptedChallengeId;
    /**
     * Read through isClear and written through setClear rather than an isIsClear-style pair;
     * defaults to false.
     */
    private boolean isClear;
    private String transitionUrl;

    public String getChallengeBannerImageUrl() {
        return challengeBannerImageUrl;
    }

    public String getEncryptedChallengeId() {
        return encryptedChallengeId;
    }

    public String getTransitionUrl() {
        return transitionUrl;
    }

    public boolean isClear() {
        return isClear;
    }

    public void setChallengeBannerImageUrl(String challengeBannerImageUrl){
        this.challengeBannerImageUrl = challengeBannerImageUrl;
    }

    public void setClear(boolean isClear){
        this.isClear = isClear;
    }

    public void setEncryptedChallengeId(String encryptedChallengeId){
        this.encryptedChallengeId = encryptedChallengeId;
    }

    public void setTransitionUrl(String transitionUrl){
        this.transitionUrl = transitionUrl;
    }
}
