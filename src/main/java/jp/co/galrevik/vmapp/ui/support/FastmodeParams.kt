/*
 * Holds the charge setting and per-maker rules that VmParams.canFastmode reads.
 */
package jp.co.galrevik.vmapp.ui.support

data class FastmodeParams(
    var charge: Int,
    val maker: List<Maker>
)
