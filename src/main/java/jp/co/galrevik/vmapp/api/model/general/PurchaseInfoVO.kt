/*
 * Turns an API response into one purchase record. convert rejects a response whose map is empty,
 * then has Gson parse the raw body into PurchaseInfo and stores it in resPurchaseInfo, which stays
 * null until then.
 */
package jp.co.galrevik.vmapp.api.model.general

import java.io.Serializable
import jp.co.galrevik.vmapp.api.model.VmCommonVO
import org.json.JSONException
import unnamed.ApiResponse
import com.google.gson.Gson

/**
 * 購入情報VO
 *
 */
class PurchaseInfoVO : VmCommonVO() {

    /**
     * 購入情報
     *
     */
    var resPurchaseInfo: PurchaseInfo? = null

    /**
     * Any earlier resPurchaseInfo is replaced on each successful call.
     */
    @Throws(JSONException::class)
    override fun convert(dto: ApiResponse) {
        // Only the map is checked here, while the body is parsed below, so an empty map stops
        // parsing even when the body has content.
        if (dto.map.isEmpty()) {
            throw JSONException("purchase info list entry not exist!")
        }

        // Keys missing from the body leave the matching nullable properties null, so the two
        // helper checks treat null counts as not granted.
        resPurchaseInfo = Gson().fromJson(dto.body, PurchaseInfo::class.java)
    }

    /**
     * 購入情報
     *
     */
    data class PurchaseInfo(
            val buyingHistoryId: Long?,
            // 購入日時
            val purchaseDatetime: String?,
            val productName: String?,
            val storeName: String?,
            val jsProductsCode: String?,
            val skuCode: String?,
            val purchasePrice: Int?,
            val purchaseNumber: Int?,
            val stampGrantCount: Int?,
            val brandStampId: Int?,
            val brandName: String?,
            val reason: String?,
            val grantRewardCount: Int?,
            val grantOlympicPoints: Int?,
            val specialStamps: ArrayList<SpecialStamp>?) {

        /**
         * 付与ポイント数が0より大きい場合はTrue返す
         */
        fun isGetGrantOlympicPoints(): Boolean = (grantOlympicPoints != null) && grantOlympicPoints > 0

        /**
         * リワード付与回数が0より大きいかどうか判定
         */
        fun isGetGrantReward(): Boolean = (grantRewardCount != null) && grantRewardCount > 0
    }

    /**
     * Implements java.io.Serializable, which PurchaseInfo does not.
     */
    data class SpecialStamp(
            val reason: String?,
            val name: String?,
            val imageUrl: String?,
            val stampGrantCount: Int?) : Serializable
}
