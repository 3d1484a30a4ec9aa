/*
 * Models a bingo card read from the API, mapped by Gson through SerializedName, and derives
 * per-member achievement summaries and line queries from its squares and lineStatus.
 * getAchievementMemberInfoList fills one map keyed by encrypted member id in two passes, then
 * sorts it. The square pass must run first, because the line pass only updates members the square
 * pass already added.
 */
package jp.co.galrevik.vmapp.api.model.challenge

import android.graphics.Color
import com.zaltador.cokeon.R
import jp.co.galrevik.vmapp.common.VmApp
import com.google.gson.annotations.SerializedName

/**
 * Bingo information
 */
data class CardInfo(
    val bingoCardId: String,
    val cardHeaderImageUrl: String,
    @SerializedName("cardBackgroundColor") private val _cardBackgroundColor: String?,
    val achievementDate: String,
    val startDate: String,
    val endDate: String,
    val title: String,
    val squares: List<Square>,
    val lineStatus: List<LineStatus>
) {
    /**
     * Values of LineStatus.status; the line queries below filter on REACH and BINGO.
     */
    companion object {
        const val STATUS_NONE = 0
        const val STATUS_REACH = 1
        const val STATUS_BINGO = 2
    }

    private fun countPurchaseByMembers(achievementInfoMap: MutableMap<String, AchievementMemberInfo>) =
        squares.forEach { square ->
            val memberId = square.encryptedMarkedMemberId ?: return@forEach

            // Elvis binds tighter than the comparison, so this reads (count ?: 0) > 0; an entry is
            // always created with count 1, so any existing entry takes this branch.
            if (achievementInfoMap[memberId]?.squareAchievedCount ?: 0 > 0) {
                // すでにMap内に存在する場合は達成済みカウントのみインクリメント
                achievementInfoMap[memberId] = achievementInfoMap[memberId]!!.copy(
                    squareAchievedCount = achievementInfoMap[memberId]!!.squareAchievedCount + 1
                )
            } else {
                // Mapに存在しない場合はここで追加する
                val achieveMemberInfo = square.achieveMemberInfo

                // A square with no member info still counts, under a fixed string resource as its
                // name.
                val nickName =
                    achieveMemberInfo?.nickName ?: VmApp.getAppContext().getString(R.string.strChallengeListExitMemberName)
                // A missing icon becomes an empty string, not null.
                val iconUrl = achieveMemberInfo?.iconImageUrl ?: ""

                achievementInfoMap[memberId] = AchievementMemberInfo(
                    nickName = nickName,
                    iconUrl = iconUrl,
                    circleRId = square.achieveMemberColorCircle,
                    squareAchievedCount = 1,
                    bingoAchievedCount = 0
                )
            }
        }

    // LineStatusで対応しているmemberIdの人をビンゴカウントに追加
    private fun updateLineStatusCount(achievementInfoMap: MutableMap<String, AchievementMemberInfo>) =
        lineStatus.forEach { status ->
            val memberId = status.encryptedAchievedMemberId ?: return@forEach

            // 達成メンバーにカウントを追加
            // 見つからなかったらスキップ
            val memberInfo = achievementInfoMap[memberId] ?: return@forEach
            // Bingo lines whose member marked no square are dropped.
            achievementInfoMap[memberId] =
                memberInfo.copy(bingoAchievedCount = memberInfo.bingoAchievedCount + 1)
        }

    fun getAchievementMemberInfoList(): List<AchievementMemberInfo> {
        // Example: squares marked by A, A, B and bingo lines by A and C give A(2,1) and B(1,0),
        // with C skipped; equal square counts keep insertion order.
        val achievementInfoMap = mutableMapOf<String, AchievementMemberInfo>()

        countPurchaseByMembers(achievementInfoMap)
        updateLineStatusCount(achievementInfoMap)

        // 達成数の大きい順に並び替えてListで返す
        return achievementInfoMap.values.sortedByDescending { it.squareAchievedCount }
    }
    /**
     * 背景色
     * @return [Color]形式で色情報を返す（解析できない場合は白）
     */
    fun getCardBackgroundColor(): Int =
        runCatching {
            // A null value becomes "#null", which fails to parse and falls back to white.
            Color.parseColor("#${_cardBackgroundColor}")
        }.getOrElse {
            Color.WHITE
        }

    /**
     * Counts lines, not members.
     */
    fun getBingoNum(): Int = lineStatus.count { status -> status.status == STATUS_BINGO }

    /**
     * Line numbers come back in lineStatus order.
     */
    fun getReachLineNumbers(): List<Int> =
        lineStatus.filter { status -> status.status == STATUS_REACH }.map { it.lineNumber }

    fun getBingoLineNumbers(): List<Int> =
        lineStatus.filter { status -> status.status == STATUS_BINGO }.map { it.lineNumber }
}
