/*
 * Resumes a suspended coroutine with the multi-payment settings parsed from the response body. A
 * null response or body gives an ApiException without a code. Maintenance of every type is passed
 * on as a MaintenanceException, whereas the balance inquiry does this only for wallet maintenance.
 */
package jp.co.galrevik.vmapp.ui.wallet

import jp.co.galrevik.vmapp.api.model.MaintenanceType
import jp.co.galrevik.vmapp.api.model.pay.PayMultiSettingsVO
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import unnamed.ApiException
import unnamed.ApiResponse
import unnamed.HttpAsyncTask
import unnamed.Logger
import unnamed.MaintenanceException
import unnamed.ResponseCallback

class PayMultiSettingsCallback(private val cont: CancellableContinuation<PayMultiSettingsVO>) :
    ResponseCallback<ApiResponse> {
    override fun onResponse(code: Int, response: ApiResponse?) {
        response?.body?.let { body ->
            val multiPaymentSettings = WalletActivity.getGson().fromJson(body, PayMultiSettingsVO::class.java)
            Logger.log("multiPaymentSettings=$multiPaymentSettings")
            cont.resume(multiPaymentSettings)
            // Without this return, the coroutine would also be resumed with the exception below.
            return
        }
        cont.resumeWithException(ApiException())
    }

    override fun onError(code: Int, task: HttpAsyncTask?) {
        // Only the numeric code is kept, and the task is not passed on.
        cont.resumeWithException(ApiException(code))
    }

    override fun onMaintenance(type: MaintenanceType?) {
        cont.resumeWithException(MaintenanceException(type))
    }
}
