/*
 * Bridges one balance inquiry request into a suspended coroutine. A response body is parsed with
 * the activity's shared Gson into BalanceInquiryInfo and resumes the caller. A missing body, an
 * HTTP error or wallet maintenance resumes it with an exception instead.
 */
package jp.co.galrevik.vmapp.ui.wallet

import jp.co.galrevik.vmapp.api.model.MaintenanceType
import jp.co.galrevik.vmapp.api.model.wallet.BalanceInquiryInfo
import jp.co.galrevik.vmapp.ui.BaseActivity
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import unnamed.ApiException
import unnamed.ApiResponse
import unnamed.HttpAsyncTask
import unnamed.BaseActivityTask
import unnamed.MaintenanceException

class BalanceInquiryCallback(activity: BaseActivity, private val cont: CancellableContinuation<BalanceInquiryInfo>) : BaseActivityTask(activity, activity) {
    override fun onResponse(code: Int, response: ApiResponse?) {
        response?.body?.let { body ->
            cont.resume(WalletActivity.getGson().fromJson(body, BalanceInquiryInfo::class.java))
            // Returning keeps the no-body exception below from resuming the same continuation a
            // second time, since a continuation may be resumed only once.
            return
        }
        // Reached when the response or its body is null, and the exception carries no code.
        cont.resumeWithException(ApiException())
    }

    override fun onError(code: Int, task: HttpAsyncTask?) {
        cont.resumeWithException(ApiException(code))
    }

    override fun onMaintenance(type: MaintenanceType?) {
        // Only wallet maintenance goes to the caller; other kinds use the default handling
        if (type == MaintenanceType.WALLET) {
            cont.resumeWithException(MaintenanceException(type))
        } else {
            super.onMaintenance(type)
        }
    }
}
