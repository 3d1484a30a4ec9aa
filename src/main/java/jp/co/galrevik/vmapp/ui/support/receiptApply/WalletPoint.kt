/*
 * One wallet point entry, made of a status code, a point amount and a history message, and made
 * Serializable for Java serialization.
 */
package jp.co.galrevik.vmapp.ui.support.receiptApply

import java.io.Serializable

data class WalletPoint (
    val status:Int,
    val point:Int,
    val historyMessage:String
) : Serializable
