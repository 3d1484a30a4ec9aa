/*
 * Holds one bingo square and derives its display values on each access, so results follow the
 * challenge selected in TeamChallengeCache at call time. Two getters find a member in that
 * challenge's member list by matching encrypted member ids: one by the target id and one by the
 * marked id. A member's color number from 1 to 8 is turned into a mipmap or drawable resource, and
 * any other number gives a fallback resource. Texts, image URL and name depend on isProduct, which
 * is true when there is no target member id.
 */
package jp.co.galrevik.vmapp.api.model.challenge

import com.zaltador.cokeon.R
import jp.co.galrevik.vmapp.common.VmApp
import unnamed.TeamChallengeCache

/**
 * スクエアVO
 */
data class Square(val squareNumber: Int,
                  val marked: Boolean,
                  val text: String,
                  val productImageUrl: String,
                  val encryptedTargetMemberId: String?,
                  val encryptedMarkedMemberId: String?,
                  val isLastOne: Boolean) {
    /**
     * 達成メンバのメンバカラーを取得
     */
    private val achieveMemberColor: Int
        get() = achieveMemberInfo?.memberColor ?: 0

    /**
     * メンバカラーに対応するアイコンのイメージリソースを取得
     */
    private fun getColorIcon(memberColor: Int):Int{
        // Maps color numbers 1 to 8 to circle icons; a new map is built on each call.
        val icons = mapOf(
            1 to R.mipmap.bingo_challenge_team_member_circle_red,
            2  to R.mipmap.bingo_challenge_team_member_circle_blue,
            3  to R.mipmap.bingo_challenge_team_member_circle_yellow,
            4  to R.mipmap.bingo_challenge_team_member_circle_green,
            5  to R.mipmap.bingo_challenge_team_member_circle_purple,
            6  to R.mipmap.bingo_challenge_team_member_circle_lightyellow,
            7  to R.mipmap.bingo_challenge_team_member_circle_darkgreen,
            8  to R.mipmap.bingo_challenge_team_member_circle_lightblue
        )
        // An unknown color gives the exited-member icon, and so does the 0 returned when no member
        // matches; for example, color 9 gives challenge_team_exited_member.
        return icons[memberColor] ?: R.mipmap.challenge_team_exited_member
    }

    /**
     * このスクエアを指定したメンバのメンバカラーを取得
     */
    private val squareMemberColor: Int
        get() = squareMemberInfo?.memberColor ?: 0

    /**
     * スクエアを指定したメンバを取得
     */
    private val squareMemberInfo: MemberInfo?
        get() {
            // With no selected challenge there is no member, so the derived color is 0.
            val vo = TeamChallengeCache.getInstance().selectedChallenge ?: return null
            vo.memberInfoList?.forEach {
                // The first member whose encrypted id equals the target id is returned.
                if (it.encryptedMemberId == this.encryptedTargetMemberId) return it
            }
            // Also reached when memberInfoList is null.
            return null
        }

    /**
     * スクエアを達成したメンバを取得
     */
    val achieveMemberInfo: MemberInfo?
        get() {
            val vo = TeamChallengeCache.getInstance().selectedChallenge ?: return null
            vo.memberInfoList?.forEach {
                // Same lookup as squareMemberInfo, but keyed on the marked member id.
                if (it.encryptedMemberId == encryptedMarkedMemberId) return it
            }
            return null
        }

    val memberName: String
        get() {
            // Product squares have no member, so the name is empty.
            if (isProduct) {
                return ""
            } else {
                squareMemberInfo?.nickName?.let {
                    return it
                }

                // Used when the target member is not in the cache or has no nickname.
                return VmApp.getAppContext().getString(R.string.strChallengeListExitMemberName)
            }
        }

    /**
     * スクエアメンバーのメンバカラーーアイコンのイメージリソースを取得
     */
    val squareMemberColorIcon: Int
        get() = getColorIcon(squareMemberColor)

    /**
     * 達成メンバーのメンバカラーーアイコンのイメージリソースを取得
     */
    val achieveMemberColorCircle: Int
        get() = getColorIcon(achieveMemberColor)

    /**
     * 達成メンバーのメンバカラーアイコンのイメージリソースを取得
     */
    val achieveMemberColorIcon: Int
        get() {
            // Same color numbers as getColorIcon, but these are square drawables.
            val icons = mapOf(
                1 to R.drawable.bingochallenge_square_achieve_red,
                2  to R.drawable.bingochallenge_square_achieve_blue,
                3  to R.drawable.bingochallenge_square_achieve_yellow,
                4  to R.drawable.bingochallenge_square_achieve_green,
                5  to R.drawable.bingochallenge_square_achieve_purple,
                6  to R.drawable.bingochallenge_square_achieve_lightyellow,
                7  to R.drawable.bingochallenge_square_achieve_darkgreen,
                8  to R.drawable.bingochallenge_square_achieve_lightblue
            )

            // Gray is used when the marked member is not found (color 0) or the color is outside 1
            // to 8.
            return icons[achieveMemberColor] ?: R.drawable.bingochallenge_square_achieve_gray
        }

    /**
     * スクエア製品か否か
     * @return メンバーがnullであればスクエア製品
     */
    val isProduct: Boolean
        get() = encryptedTargetMemberId == null

    val title: String
        get() {
            // isProduct picks one of two string resources; target uses the same pattern.
            return VmApp.getAppContext().getString(if (isProduct) R.string.bingoClearByPurchase else R.string.bingoClearByMemberPurchase)
        }

    val imageUrl: String?
        get() {
            return if (isProduct) {
                productImageUrl
            } else {
                // Null when the target member is not found in the cache.
                squareMemberInfo?.iconImageUrl
            }
        }

    val target: String
        get() {
            return VmApp.getAppContext().getString(if (isProduct) R.string.bingoTargetProducts else R.string.bingoTargetMembers)
        }

    val productName: String
        get() {
            // Member squares show a generic product label instead of text.
            return if (isProduct) {
                text
            } else {
                VmApp.getAppContext().getString(R.string.bingoAnyCocacolaProducts)
            }
        }


}
