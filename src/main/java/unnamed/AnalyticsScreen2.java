/*
 * Challenge create, invite, join and tutorial views, plus the team-challenge bingo and challenge
 * views.
 */
package unnamed;

/**
 * Firebase Analytics へ送る画面表示イベント。イベント名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum AnalyticsScreen2 {
    CHALLENGE_CREATE,
    CHALLENGE_INVITE,
    CHALLENGE_JOIN,
    CHALLENGE_TUTORIAL,
    TEAMCHALLENGE_VIEW_BINGO,
    TEAMCHALLENGE_VIEW_CHALLENGE
}
