/*
 * Turns the drink ticket server reply into the result of a suspended coroutine, taking into
 * account an error handed in from the earlier ticket read. A parsed body resumes with the
 * DrinkTicketVo only when that earlier error is null. Every other path, including maintenance of
 * any type, ends in an exception.
 */
package jp.co.galrevik.vmapp.ui.wallet

import jp.co.galrevik.cocacolasdk.CCError
import jp.co.galrevik.vmapp.api.model.DrinkTicketVo
import jp.co.galrevik.vmapp.api.model.MaintenanceType
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import unnamed.ApiCallback4
import unnamed.ApiCallback
import unnamed.ApiException
import unnamed.ApiResponse
import unnamed.AsyncRequestTask
import unnamed.CCErrorException

class DrinkTicketResultCallback(
    private val cont: CancellableContinuation<DrinkTicketVo>,
    private val ccError: CCError?
) : ApiCallback() {
    /**
     * Only code goes into the exception, and subCode and the task are not passed on.
     */
    override fun onError(code: Int, subCode: Int, task: AsyncRequestTask?) {
        cont.resumeWithException(ApiException(code))
    }

    override fun onResponse(code: Int, response: ApiResponse?) {
        response?.body?.let { body ->
            val drinkTicketVo = WalletActivity.getGson().fromJson(body, DrinkTicketVo::class.java)
            // A reader error fails the result even when the server answered
            ccError?.let { cont.resumeWithException(CCErrorException(it)) } ?: cont.resume(drinkTicketVo)
            // Returning here keeps the fallback exception below from resuming the continuation a
            // second time.
            return
        }
        cont.resumeWithException(ApiException())
    }

    override fun onMaintenance(type: MaintenanceType?) {
        // Maintenance is reported as a plain ApiException, so the caller cannot tell it apart from
        // a missing body.
        cont.resumeWithException(ApiException())
    }
}
