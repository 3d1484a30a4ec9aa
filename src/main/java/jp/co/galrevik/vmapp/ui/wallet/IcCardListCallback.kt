/*
 * Resumes a suspended coroutine with the card list taken from a response body, which is parsed
 * through the activity's shared Gson into IcCardListVo. A missing body, an HTTP error or any
 * maintenance ends the wait with an ApiException instead. Because of this, callers see maintenance
 * only as a generic failure.
 */
package jp.co.galrevik.vmapp.ui.wallet

import jp.co.galrevik.vmapp.api.model.MaintenanceType
import jp.co.galrevik.vmapp.api.model.ic.IcCard
import jp.co.galrevik.vmapp.api.model.ic.IcCardListVo
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import unnamed.ApiException
import unnamed.ApiResponse
import unnamed.HttpAsyncTask
import unnamed.Logger
import unnamed.ResponseCallback

class IcCardListCallback(private val cont: CancellableContinuation<List<IcCard>?>) :
    ResponseCallback<ApiResponse> {
    override fun onResponse(code: Int, response: ApiResponse?) {
        response?.body?.let { body ->
            val icCardListVo = WalletActivity.getGson().fromJson(body, IcCardListVo::class.java)
            Logger.log("icCardListVo=$icCardListVo")
            // The continuation's nullable type lets a null list reach the caller unchanged.
            cont.resume(icCardListVo.list)
            return
        }
        cont.resumeWithException(ApiException())
    }

    override fun onError(code: Int, task: HttpAsyncTask?) {
        cont.resumeWithException(ApiException(code))
    }

    override fun onMaintenance(type: MaintenanceType?) {
        cont.resumeWithException(ApiException())
    }
}
