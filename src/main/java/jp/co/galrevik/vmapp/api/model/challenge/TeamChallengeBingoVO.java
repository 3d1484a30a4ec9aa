/*
 * Challenge response carrying one CardInfo that is fixed in the constructor, while result and
 * reason still come from the mutable base class.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

public final class TeamChallengeBingoVO extends ChallengeCommonVO {
    private final CardInfo cardInfo;

    public TeamChallengeBingoVO(CardInfo cardInfo) {
        super();
        this.cardInfo = cardInfo;
    }

    public final CardInfo getCardInfo() {
        return this.cardInfo;
    }
}
