/*
 * Receives the tickets read by the reader emulation helper and hands them to DrinkTicketProcessor,
 * whose reply later resumes the waiting coroutine through DrinkTicketResultCallback.
 */
package jp.co.galrevik.vmapp.ui.wallet

import jp.co.galrevik.cocacoladigitalticket.CCCardDTicketReaderEmulationHelper
import jp.co.galrevik.cocacoladigitalticket.CCDTicket
import jp.co.galrevik.cocacolasdk.CCError
import jp.co.galrevik.vmapp.api.model.DrinkTicketVo
import kotlinx.coroutines.CancellableContinuation
import unnamed.DrinkTicketProcessor

class DrinkTicketsListener(private val cont: CancellableContinuation<DrinkTicketVo>) :
    CCCardDTicketReaderEmulationHelper.OnGetDTicketsListener {
    override fun onGetDTickets(dTicketList: List<CCDTicket>?, e: CCError?) {
        // A null list becomes an empty one so processing still runs, and the read error travels
        // along so the callback can fail the result after the server answers.
        DrinkTicketProcessor().process(dTicketList ?: ArrayList(), DrinkTicketResultCallback(cont, e))
    }
}
