/*
 * Handles the server's reply to a pay request made with a digital ticket. A reply is acted on only
 * while its othwid still equals the controller's current transactionId. On a result of 0, the
 * ticket is handed to onTicketReceived, the reason is set to "000" and a "T2-T" event is tracked.
 * Any other result is left to PayPurchaseCallback.
 */
package unnamed

import jp.co.galrevik.cocacoladigitalticket.CCDTicket
import jp.co.galrevik.vmapp.api.model.VmCommonVO
import jp.co.galrevik.vmapp.api.model.VmVOFactory
import jp.co.galrevik.vmapp.api.model.pay.PayTempVO
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity

open class PayTicketResultHandler(currentActivity: BaseActivity, listener: PayListener, val product: Product,
                             val selectionTicket: CCDTicket, payLoadingDialog: LoadingDialog, val othwid: String) : PayPurchaseCallback(currentActivity, listener, payLoadingDialog) {
    override fun onResponse(statusCode: Int, response: ApiResponse?) {
        Logger2.log("onResponse. statusCode=$statusCode")
        // A mismatched transaction id causes a silent return, with no super call.
        if (!VendingMachineController.getInstance().transactionId.equals(othwid)) {
            return
        }
        val vo = VmVOFactory.getInstance().convertDto(response, VmCommonVO.Type.PAY_TEMP) as PayTempVO
        if (vo.result == 0) {
            VendingMachineController.getInstance().onTicketReceived(product, selectionTicket, VendingMachineController.PaymentType.PAY)
            VmApp.getInstance().setPayTempReason("000")

            var errorInfo = ErrorInfo("T2-T", null)
            Analytics.track(errorInfo)
        } else {
            super.onResponse(statusCode, response)
        }
    }
}
