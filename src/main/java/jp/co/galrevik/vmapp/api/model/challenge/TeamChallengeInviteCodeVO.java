/*
 * Adds an invite code to the common challenge result; the class offers only a getter for it.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

/**
 * チーム招待コード（challenge/team/invite_code）。inviteCode is null until set.
 */
public class TeamChallengeInviteCodeVO extends ChallengeCommonVO {
    private String inviteCode;

    public String getInviteCode() {
        return inviteCode;
    }
}
