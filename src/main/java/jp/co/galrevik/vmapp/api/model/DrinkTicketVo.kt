/*
 * Holds the drink ticket list and orders tickets by expiration, parsing both date strings on each
 * comparison.
 */
package jp.co.galrevik.vmapp.api.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * ドリンクチケットの一覧。expirationDatetime は "yyyy/MM/dd HH:mm:ss"（日本時間）。
 */
data class DrinkTicketVo(val ticket: List<Ticket>?) {

    /**
     * Tickets sort by expiration, the nearest first; a ticket without a date sorts last.
     */
    data class Ticket(val ticketSerial: Long?, val expirationDatetime: String?) : Comparable<Ticket> {

        /**
         * The pattern has no time zone, so parsing uses the device's default zone. A string of any
         * other shape throws ParseException out of compareTo.
         */
        fun getDateFromStr(dateStr: String): Date = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN).parse(dateStr)!!

        fun getDateStr(date: Date): String = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(date)

        override fun compareTo(other: Ticket): Int {
            val mine = expirationDatetime
            val theirs = other.expirationDatetime
            return when {
                mine == null && theirs == null -> 0
                // Returning 1 when only this ticket lacks a date puts it after every dated ticket,
                // e.g. sorting [null, dated] gives [dated, null].
                mine == null -> 1
                theirs == null -> -1
                else -> getDateFromStr(mine).compareTo(getDateFromStr(theirs))
            }
        }
    }
}
