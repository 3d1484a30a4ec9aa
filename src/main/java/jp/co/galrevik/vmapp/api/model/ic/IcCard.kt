/*
 * Holds one IC card's data and orders cards by registration time, so a sorted list runs from
 * oldest to newest, with cards lacking a time placed first.
 */
package jp.co.galrevik.vmapp.api.model.ic

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * ICカード
 */
data class IcCard(
    // カードブランドコード
    val cardBrandCode: Int?,
    // カードID
    val cardId: Int?,
    // カード画像URL
    val cardImageUrl: String?,
    // カード種別
    val cardType: Int?,
    // マスクされたID
    val maskedIdi: String?,
    // カードブランド名
    val cardBrandName: String?,
    // 登録日時
    val registeredDatetime: String?,
) : Comparable<IcCard> {

    override fun compareTo(other: IcCard): Int {
        return if (this.registeredDatetime == null) {
            // A null time counts as earlier than any set time, and two nulls compare equal.
            if (other.registeredDatetime == null) 0 else -1
        } else {
            if (other.registeredDatetime == null) 1
            else getDateFromStr(this.registeredDatetime).compareTo(getDateFromStr(other.registeredDatetime))
        }
    }

    /**
     * 日付文字列からDateオブジェクトを生成する。パース結果がnullの場合は現在日時を返す。
     */
    private fun getDateFromStr(str: String): Date {
        // The pattern stops at minutes, so two cards registered within the same minute compare
        // equal.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN)
        return sdf.parse(str) ?: Date()
    }

}
