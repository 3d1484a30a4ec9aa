/*
 * Resumes a suspended coroutine with the pay card parsed from the response body, using the
 * activity's shared Gson. A missing body becomes an ApiException without a code, and an HTTP error
 * becomes an ApiException with its code. Maintenance of any type becomes a MaintenanceException.
 */
package jp.co.galrevik.vmapp.ui.wallet

import jp.co.galrevik.vmapp.api.model.MaintenanceType
import jp.co.galrevik.vmapp.api.model.pay.PayCardVo
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import unnamed.ApiException
import unnamed.ApiResponse
import unnamed.HttpAsyncTask
import unnamed.Logger
import unnamed.MaintenanceException
import unnamed.ResponseCallback

class PayCardCallback(private val cont: CancellableContinuation<PayCardVo>) :
    ResponseCallback<ApiResponse> {
    override fun onResponse(code: Int, response: ApiResponse?) {
        response?.body?.let { body ->
            val payCardVo = WalletActivity.getGson().fromJson(body, PayCardVo::class.java)
            Logger.log("payCardVo=$payCardVo")
            cont.resume(payCardVo)
            // Returning keeps the continuation from being resumed a second time by the exception
            // line below.
            return
        }
        cont.resumeWithException(ApiException())
    }

    override fun onError(code: Int, task: HttpAsyncTask?) {
        // Only the numeric code reaches the caller, and the task is dropped.
        cont.resumeWithException(ApiException(code))
    }

    override fun onMaintenance(type: MaintenanceType?) {
        cont.resumeWithException(MaintenanceException(type))
    }
}
