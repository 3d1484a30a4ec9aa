/*
 * One prefix and minimum pair that isFirmwareVerPartialMatched compares against a firmware string.
 */
package jp.co.galrevik.vmapp.ui.support

data class FirmwareVerPartial(
    val firmwareVer1: String,
    val firmwareVer2: String
)
