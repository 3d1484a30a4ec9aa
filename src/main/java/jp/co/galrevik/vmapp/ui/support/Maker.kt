/*
 * A per-maker fast-mode rule: canFastmode finds it by makerCode, then uses its brand count,
 * firmware lists and lower limits.
 */
package jp.co.galrevik.vmapp.ui.support

data class Maker(
    val makerCode: String,
    val makerName: String,
    val moneyBrandListCount: Int,
    val firmwareVerPartial: List<FirmwareVerPartial>? = null,
    val firmwareVerLowerLimit: Int? = null,
    val firmwareVer: List<String>? = null,
    val yearVerLowerLimit: Int? = null
)
