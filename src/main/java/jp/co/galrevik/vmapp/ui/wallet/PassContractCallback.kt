/*
 * Resumes a suspended coroutine with the pass contract parsed from the response body. A missing
 * body or an HTTP error resumes it with an ApiException, and only the HTTP error carries a code.
 * Any maintenance notice becomes a MaintenanceException holding its type, so the caller can tell
 * maintenance apart from other failures.
 */
package jp.co.galrevik.vmapp.ui.wallet

import jp.co.galrevik.vmapp.api.model.MaintenanceType
import jp.co.galrevik.vmapp.api.model.pass.PassContractVo
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import unnamed.ApiException
import unnamed.ApiResponse
import unnamed.HttpAsyncTask
import unnamed.Logger
import unnamed.MaintenanceException
import unnamed.ResponseCallback

class PassContractCallback(private val cont: CancellableContinuation<PassContractVo>) :
    ResponseCallback<ApiResponse> {
    override fun onResponse(code: Int, response: ApiResponse?) {
        response?.body?.let { body ->
            val passContractVo = WalletActivity.getGson().fromJson(body, PassContractVo::class.java)
            Logger.log("passContractVo=$passContractVo")
            cont.resume(passContractVo)
            // Returning stops the code from also resuming the continuation with the no-body
            // exception below.
            return
        }
        cont.resumeWithException(ApiException())
    }

    override fun onError(code: Int, task: HttpAsyncTask?) {
        cont.resumeWithException(ApiException(code))
    }

    override fun onMaintenance(type: MaintenanceType?) {
        cont.resumeWithException(MaintenanceException(type))
    }
}
