/*
 * Decides whether fast mode applies for a machine's reported maker, money brands, firmware bytes
 * and year. canFastmode looks up the Maker entry by code, falling back to the "Z" entry, and
 * returns true at the first shortcut that matches. Firmware bytes become an uppercase hex string
 * that is compared exactly against firmwareVer, or by prefix and number through
 * isFirmwareVerPartialMatched. Otherwise a firmware or year lower limit decides, and any exception
 * yields true.
 */
package jp.co.galrevik.vmapp.ui.support

data class VmParams(
    val fastmodeParams: FastmodeParams,
    val timeoutSec: TimeoutSec

    ) {
    /**
     * Takes the first four hex characters as a prefix and the next four as a decimal number,
     * ignoring the rest; e.g. "12342024" with entry ("1234","2023") gives 2024 >= 2023, so it
     * matches.
     */
    private fun isFirmwareVerPartialMatched(currentFirmwareVer: String?, firmwareVerPartialParams: List<FirmwareVerPartial>?): Boolean {
        // currentFirmwareVerがnullの場合は早期にfalseを返す
        if (currentFirmwareVer == null || firmwareVerPartialParams == null || firmwareVerPartialParams.isEmpty()) return false
        // currentFirmwareVerが8文字未満の場合は終了 (substringでエラーを防ぐため)
        if (currentFirmwareVer.length < 8) return false

        // currentFirmwareVerから必要な部分を抽出
        val currentFirm1 = currentFirmwareVer.substring(0, 4)
        // Any letter A-F in this slice makes toIntOrNull fail, so that firmware never matches a
        // partial rule.
        val currentFirmDateStr = currentFirmwareVer.substring(4, 8)
        // mvf2を数値に変換
        val currentFirmVer2 = currentFirmDateStr.toIntOrNull() ?: return false // 日付部分が数値変換できない場合は終了

        return firmwareVerPartialParams.any { partialParam ->
            // firmware比較:mvf1と, mvf電文(1-4byte)が完全一致しているか判定
            val match1 = (currentFirm1 == partialParam.firmwareVer1)
            if (!match1) return@any false // 早期リターン

            // 日付比較(mvf2 >= firmwareVer2)
            val firmwareVer2Num = partialParam.firmwareVer2.toInt()
            // A non-numeric firmwareVer2 makes toInt throw, and canFastmode's catch then returns
            // true.
            val match2 = (currentFirmVer2 >= firmwareVer2Num)

            match1 && match2
        }
    }
    fun canFastmode(fastmodeFlag: Boolean, makerCode: Int?,moneyBrandParams : List<Int>,currentFirmwareVer: ByteArray?,currentYearVer:Int?): Boolean {
        // moneyBrand1001Exclusive is false for an empty list or one holding only 1001; distinct
        // does not change the result.
        try {
            //マネーブランドが1001のみではないかどうか
            val moneyBrand1001Exclusive = moneyBrandParams.distinct().any { it != 1001 }
            // A null makerCode becomes the string "null", so it only finds a maker whose code is
            // literally "null".
            val makerParams = fastmodeParams.maker.find { it.makerCode == makerCode.toString() }
            if (makerParams == null) {
                // 該当するメーカーがない場合はメーカーコード"Z"の設定で判定する
                val makerParamZ: Maker?= fastmodeParams.maker.find { it.makerCode == "Z" }
                // With no "Z" entry, makerParamZ is null, so the result is false even when
                // fastmodeFlag is set.
                val conditionA = ( makerParamZ?.moneyBrandListCount==2&& moneyBrand1001Exclusive)
                return conditionA
            }
            val firmwareVer = makerParams?.firmwareVer
            val firmwareVerPartial = makerParams?.firmwareVerPartial
            val firmwareVerLowerLimit = makerParams?.firmwareVerLowerLimit
            val yearVerLowerLimit = makerParams?.yearVerLowerLimit

            //売機から帰ってきたfirmware情報を16進数の文字列にする
            val currentFirmwareVerString = currentFirmwareVer?.joinToString("") { "%02X".format(it) }

            // moneyBrandListCountが1なら常に、2なら1001以外のマネーブランドがある場合にファストモードにする
            val isCustomCard = if (makerParams?.moneyBrandListCount == 1) {
                true
            } else {
                false
            }
            val isCustomCard2 = if (makerParams?.moneyBrandListCount == 2&&moneyBrand1001Exclusive) {
                true
            } else {
                false
            }
            if ( fastmodeFlag && fastmodeParams.charge == 1) {
                return true
            } else if (isCustomCard) {
                return true
            } else if (isCustomCard2) {
                return true
            } else if (currentFirmwareVerString != null && firmwareVer?.contains(currentFirmwareVerString) == true) {
                return true
            } else if (isFirmwareVerPartialMatched(currentFirmwareVerString,firmwareVerPartial)) {
                return true
            }

            // Without either firmware list, a missing firmware or limit gives true. If a list is
            // set but did not match, only the year check decides, e.g. 2025 keeps 25 and passes a
            // limit of 24.
            if (firmwareVer == null && firmwareVerPartial == null) {
                //firmwareVerもfirmwareVerPartialも指定がない場合は、ファームウェアバージョンを下限値と比較する
                if (firmwareVerLowerLimit != null && currentFirmwareVerString != null) {
                    // The hex string is read as decimal, so any letter A-F gives false. The
                    // lower limit itself passes.
                    return currentFirmwareVerString.toIntOrNull()?.let { it >= firmwareVerLowerLimit } ?: false
                }
                return true
            }
            //currentYearVerの下二桁を数値にする
            val currentYearVerInt = currentYearVer?.toString()?.takeLast(2)?.toIntOrNull()
            //currentYearVerIntがnullじゃないかどうか、currentYearVerIntがyearVerLowerLimit以上かどうかを判定
            return yearVerLowerLimit != null && currentYearVerInt != null && currentYearVerInt >= yearVerLowerLimit
        } catch (e: Exception) {
            // 例外時はtrueを返す
            return true

        }
    }
}
