package jp.co.galrevik.vmapp.api.model.challenge

/**
 * 実績表示するメンバー情報
 */
data class AchievementMemberInfo(
    val nickName: String,
    val iconUrl: String?,
    val circleRId: Int,
    val squareAchievedCount: Int,  // スクエアで達成したもの
    val bingoAchievedCount: Int    // ビンゴの列で達成したもの
)
