/*
 * Resumes a suspended coroutine with the user info parsed from the response body, and with null on
 * each failure path. No path here resumes with an exception, so the caller must treat null as no
 * data.
 */
package jp.co.galrevik.vmapp.ui.wallet

import jp.co.galrevik.vmapp.api.model.MaintenanceType
import jp.co.galrevik.vmapp.api.model.user.UserInfoVo
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import unnamed.ApiResponse
import unnamed.HttpAsyncTask
import unnamed.ResponseCallback

class UserInfoCallback(private val cont: CancellableContinuation<UserInfoVo?>) :
    ResponseCallback<ApiResponse> {
    override fun onResponse(code: Int, response: ApiResponse?) {
        response?.body?.let { body ->
            cont.resume(WalletActivity.getGson().fromJson(body, UserInfoVo::class.java))
            return
        }
        cont.resume(null)
    }

    override fun onError(code: Int, task: HttpAsyncTask?) {
        // The error code is dropped, and the caller only sees null.
        cont.resume(null)
    }

    override fun onMaintenance(type: MaintenanceType?) {
        cont.resume(null)
    }
}
