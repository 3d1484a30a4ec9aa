/*
 * Holds the display settings for the VM charge buttons, parsed from flag values. getVMChargeType
 * combines the change and deposit flags into a code from 0 to 3. isCanOtsuriCharge then tests that
 * code for the change flag.
 */
package jp.co.galrevik.vmapp.api.model.charge

/**
 * VMの払い出し="ください"ボタンのオプション表示設定
 */
data class VmChargeSettings(
    val charge: ChargeData,
    val balanceThreshold: ChargeData,
    val sdkSettings: SettingsData
) {
    /**
     * 釣銭・返金ボタンの表示設定データ
     */
    data class ChargeData(val change: Int, val deposit: Int)

    /**
     * その他の設定
     */
    data class SettingsData(val authCodeDisplaySeconds: Int)

    companion object {
        /**
         * 釣銭チャージが出来るかどうか
         */
        fun isCanOtsuriCharge(chargeType: Int): Boolean {
            // True for codes 1 (change only) and 3 (both).
            return chargeType == 1 || chargeType == 3
        }
    }


    fun getVMChargeType():Int{
        var type = 0
        try {
            val hasChange = charge.change == 1
            val hasDeposit = charge.deposit == 1
            // Only a flag value of 1 counts as on; for example, change=1 and deposit=2 gives 1,
            // and both at 0 gives 0.
            type = when {
                hasChange && !hasDeposit -> {
                    1
                }
                !hasChange && hasDeposit -> {
                    2
                }
                hasChange && hasDeposit -> {
                    3
                }
                else -> {
                    0
                }
            }
        }catch (e:Exception){
        }

        return type

    }
}
