package jp.co.galrevik.vmapp.api.model.challenge;

/**
 * チーム作成（challenge/team/create）の結果。result と reason だけを持つ。
 */
public class TeamChallengeCreateTeamVO extends ChallengeCommonVO {
}
