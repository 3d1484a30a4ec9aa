/*
 * Handles the server's reply to a pay request for a vending product and reports the validation
 * outcome to the caller's callback. Every path calls validateProductPurchase2 first, then does its
 * own follow-up. A result of 0 counts as success: the handler sets the pay-temp reason to "000"
 * and tracks a "T2-T" analytics event. A non-zero result, an error or a maintenance notice reports
 * failure and then hands off to PayPurchaseCallback.
 */
package unnamed

import jp.co.galrevik.cocacolasdk.CCVMProduct
import jp.co.galrevik.sdkwrapper.SDKWrapper
import jp.co.galrevik.vmapp.api.model.MaintenanceType
import jp.co.galrevik.vmapp.api.model.VmCommonVO
import jp.co.galrevik.vmapp.api.model.VmVOFactory
import jp.co.galrevik.vmapp.api.model.pay.PayTempVO
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity

open class PayProductResultHandler(currentActivity: BaseActivity, listener: PayListener, val product: CCVMProduct, val callback: SDKWrapper.SDKWrapperCallback.ValidateProductCallback, payLoadingDialog: LoadingDialog) : PayPurchaseCallback(currentActivity, listener, payLoadingDialog) {
    override fun onResponse(statusCode: Int, response: ApiResponse?) {
        Logger2.log("onResponse. statusCode=$statusCode")
        // If convertDto returns anything other than a PayTempVO, this cast throws a
        // ClassCastException.
        val vo = VmVOFactory.getInstance().convertDto(response, VmCommonVO.Type.PAY_TEMP) as PayTempVO
        // Only a result of exactly 0 is treated as success. Any other value, including a negative
        // one, takes the failure branch.
        if (vo.result == 0) {
            VendingMachineController.getInstance().validateProductPurchase2(true, product, VendingMachineController.PaymentType.PAY, callback)
            VmApp.getInstance().setPayTempReason("000")

            var errorInfo = ErrorInfo("T2-T", null)
            Analytics.track(errorInfo)
        } else {
            VendingMachineController.getInstance().validateProductPurchase2(false, product, VendingMachineController.PaymentType.PAY, callback)
            // The callback learns of the failure before the base class handles the response, so it
            // is notified even if the base handling stops early.
            super.onResponse(statusCode, response)
        }
    }

    override fun onError(statusCode: Int, task: HttpAsyncTask?) {
        VendingMachineController.getInstance().validateProductPurchase2(false, product, VendingMachineController.PaymentType.PAY, callback)

        // The base handler is passed null here, not the task it was given.
        super.onError(statusCode, null)
    }

    override fun onMaintenance(type: MaintenanceType?) {
        VendingMachineController.getInstance().validateProductPurchase2(false, product, VendingMachineController.PaymentType.PAY, callback)

        super.onMaintenance(type)
    }
}
