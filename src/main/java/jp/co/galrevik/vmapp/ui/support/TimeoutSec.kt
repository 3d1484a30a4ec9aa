/*
 * Holds two nullable timeout values that VmParams carries alongside the fast-mode settings.
 */
package jp.co.galrevik.vmapp.ui.support

data class TimeoutSec(
    val payLoading: Int?,
    val purchaseCompLoading: Int?
)
