/*
 * Runs the pass-to-ticket exchange: it reads the pass authorization kept on VmApp, decides whether
 * an exchange is possible, and calls the pass contract API both to refresh authorization and to
 * exchange. requestValidExchange leads to ValidExchangeCallback, which stores the parsed
 * authorization (or null with an error reason) on VmApp, marks authorization complete on
 * VendingMachineController and calls tryPurchaseAfterAuth before notifying the caller. exchange
 * shows progress and sends the chosen ticket serial and product code. PassExchangeCallback then
 * either hands the ticket to onTicketReceived or signals rejection with haptics or vibration and
 * an error dialog.
 */
package unnamed

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import com.zaltador.cokeon.R
import jp.co.galrevik.cocacoladigitalticket.CCDTicket
import jp.co.galrevik.vmapp.api.model.MaintenanceType
import jp.co.galrevik.vmapp.api.model.VmCommonVO
import jp.co.galrevik.vmapp.api.model.VmVOFactory
import jp.co.galrevik.vmapp.api.model.pass.PassAuthorizeAPIErrorReason
import jp.co.galrevik.vmapp.api.model.pass.PassAuthorizeVO
import jp.co.galrevik.vmapp.api.model.pass.PassExchangeVO
import jp.co.galrevik.vmapp.api.model.pass.PassExchangeVO.PassExchangeReasonVO
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity
import org.json.JSONException
import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * Holds no state of its own; everything it reads or writes lives on VmApp and
 * VendingMachineController.
 */
object PassExchangeManager {

    // =========================================================================
    // パス認証 (Pass Authorize) の状態取得
    // =========================================================================

    /** 認証済みのパス情報を取得する */
    fun getAuthorizedPass() = VmApp.instance.passAuthorize

    /** クーポン券(CCDTicket)のリストから、まだ交換されていないものを検索する */
    fun findUnexchangedTicket(): CCDTicket? {
        // Returns null when the controller has no ticket list loaded.
        val cokeTickets = VendingMachineController.instance.tickets ?: return null
        val cardProducts = VendingMachineController.instance.userTicketList

        // Only tickets with promotion 1 and a promotion number of at least 1 are candidates; a
        // candidate counts as exchanged when its serial appears among the user's ticketsId values,
        // and the first remaining one in list order is returned.
        val cokeCardTickets = cokeTickets.filter {
            it.promotion == 1 && it.promotionNo >= 1L
        }

        val exchangedSerialNumbers = cardProducts.map { it.ticketsId }

        return cokeCardTickets.find { it.ticketSerial !in exchangedSerialNumbers }
    }

    /**
     * パスをチケットに交換可能かどうか判定する
     */
    fun canExchange(): Boolean {
        // Every condition must hold. Short-circuiting means a null authorization returns false at
        // once, and the ticket search runs only after the authorization checks pass.
        val passAuth = VmApp.instance.passAuthorize
        return passAuth != null &&
                passAuth.contractStatus == PassAuthorizeVO.ContractStatus.AUTHORIZE_OK &&
                passAuth.availableDeviceFlg &&
                passAuth.exchangeableCount > 0 &&
                findUnexchangedTicket() != null &&
                PayAuthorizeManager.isMoneyBrandSupported
    }

    // =========================================================================
    // パスの認証API
    // =========================================================================

    /** パスの交換可否を確認し、パスの認証情報を更新する */
    fun requestValidExchange(callback: ExchangeCallback?) {
        // Only logs and sends the request; all state changes happen in ValidExchangeCallback.
        AnalyticsLogger().logEvent("app_api-pass-tickets-valid-exchange", "2", VendingMachineController.instance.transactionId, null)
        PassContractApi().requestValidExchange(ValidExchangeCallback(callback))
    }


    // =========================================================================
    // パスの交換API
    // =========================================================================


    /** パスをチケットに交換する */
    fun exchange(productData: Product, selectionTicket: CCDTicket, activity: BaseActivity) {
        // Progress shown here is closed in PassExchangeCallback.onError; the decor root view is
        // kept for REJECT haptic feedback.
        activity.showProgress(VmApp.instance.getString(R.string.connecting))
        val rootView = activity.window.decorView.rootView

        AnalyticsLogger().logEvent("app_api-pass-tickets-exchange", "2", VendingMachineController.instance.transactionId, null)

        PassContractApi().requestExchange(
            VendingMachineController.instance.transactionId,
            VendingMachineController.instance.isVersion200Device,
            selectionTicket.ticketSerial,
            productData.ccjcProductCode,
            VendingMachineController.instance.vmInfo,
            PassExchangeCallback(activity, productData, selectionTicket, rootView)
        )
    }

    /** 交換可否確認の完了を通知するためのインターフェース */
    interface ExchangeCallback {
        fun onComplete()
    }

    /**
     * 交換可否確認APIのコールバック
     */
    class ValidExchangeCallback(private val callback: ExchangeCallback?) : ApiCallback() {
        /**
         * A body that fails to convert is logged and stored as a null authorization, yet the error
         * reason is still cleared and completion still signalled, so canExchange then returns
         * false.
         */
        override fun onResponse(statusCode: Int, response: ApiResponse) {
            val passAuthorize = runCatching {
                VmVOFactory.getInstance().convertDto(response, VmCommonVO.Type.PASS_AUTHORIZE) as PassAuthorizeVO
            }.onFailure {
                Logger2.error("Error: Failed to parse JSON. $it")
            }.getOrNull()
            VmApp.instance.passAuthorize = passAuthorize
            VmApp.instance.passAuthorizeErrorReason = null

            // Completion is flagged before tryPurchaseAfterAuth and before the caller's callback;
            // the error and pass-maintenance paths repeat this order.
            VendingMachineController.instance.completePassAuthorize = true
            VendingMachineController.instance.tryPurchaseAfterAuth()
            callback?.onComplete()
        }

        /**
         * Any HTTP error clears the authorization and records the generic error reason, then
         * completes the same way as a response.
         */
        override fun onError(statusCode: Int, asyncRequestTask: HttpAsyncTask) {
            VmApp.instance.passAuthorize = null
            VmApp.instance.passAuthorizeErrorReason = PassAuthorizeAPIErrorReason.PassAuthorizeAPIErrorReasonOther
            VendingMachineController.instance.completePassAuthorize = true
            VendingMachineController.instance.tryPurchaseAfterAuth()
            callback?.onComplete()
        }

        /**
         * The authorization is cleared for every type. ALL is left to the base handler with no
         * callback here, PASS records the maintenance reason and completes, and other types do
         * nothing more.
         */
        override fun onMaintenance(maintenanceType: MaintenanceType) {
            VmApp.instance.passAuthorize = null
            if (MaintenanceType.ALL == maintenanceType) {
                super.onMaintenance(maintenanceType)
            } else if (MaintenanceType.PASS == maintenanceType) {
                VmApp.instance.passAuthorizeErrorReason = PassAuthorizeAPIErrorReason.PassAuthorizeAPIErrorReasonMaitenance
                VendingMachineController.instance.completePassAuthorize = true
                VendingMachineController.instance.tryPurchaseAfterAuth()
                callback?.onComplete()
            }
        }
    }

    /**
     * パスの交換APIのコールバック
     */
    class PassExchangeCallback(
        private val activity: BaseActivity,
        private val product: Product,
        private val ticket: CCDTicket,
        private val view: View?
    ) : BaseActivityTask(activity, activity) {
        /**
         * The body is parsed with Gson into PassExchangeVO. Result 0 passes product and ticket to
         * onTicketReceived as a subscription payment, 1 picks a dialog from the first reason code,
         * and any other value is routed through onError with the same status code.
         */
        override fun onResponse(statusCode: Int, response: ApiResponse?) {
            Logger2.debug("onResponse. statusCode=$statusCode")
            try {
                val jp = Gson()
                val exchange = jp.fromJson(response?.body, PassExchangeVO::class.java)
                    ?: throw JsonParseException("empty response body")
                when (exchange.result) {
                    0 -> {
                        VendingMachineController.instance
                            .onTicketReceived(product, ticket, VendingMachineController.PaymentType.SUBSCRIPTION)
                    }
                    1 -> {
                        // The REJECT haptic constant exists only from Android R, so older versions
                        // vibrate through VibrateUtil instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            @Suppress("ObsoleteSdkInt", "NewApi")
                            view!!.performHapticFeedback(HapticFeedbackConstants.REJECT)
                        } else {
                            VibrateUtil.vibrate(activity, 2, 0,0)
                        }
                        // Only the first reason is read; a null list here throws, and the catch
                        // below rethrows that.
                        val reason: PassExchangeReasonVO = exchange.reasons!![0]
                        // Codes 100 and 101 each show an error dialog, with the 101 title
                        // formatted with PA-1; any other code only calls checkReadiness.
                        when (reason.code) {
                            "100" -> {
                                activity.showPayPurchaseErrorDialog(
                                    activity.getString(R.string.passExchangeNoNumErrorDialogTitle),
                                    activity.getString(R.string.passExchangeNoNumErrorDialogMessage),
                                    null,
                                    null
                                ) { dialog: BaseDialogFragment3, which: Int ->
                                    onNoNumberClick(dialog, which)
                                }
                            }
                            "101" -> {
                                activity.showPayPurchaseErrorDialog(
                                    activity.getString(R.string.passExchangeNoPassErrorDialogTitle).format("PA-1"),
                                    activity.getString(R.string.passExchangeNoPassErrorDialogMessage),
                                    null,
                                    null
                                ) { dialog: BaseDialogFragment3, which: Int ->
                                    onNoPassClick(dialog, which)
                                }
                            }
                            else -> {
                                VendingMachineController.instance.checkReadiness()
                            }
                        }
                    }
                    else -> {
                        // After the feedback, the status code decides the outcome through
                        // onError's branches.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            @Suppress("ObsoleteSdkInt", "NewApi")
                            view!!.performHapticFeedback(HapticFeedbackConstants.REJECT)
                        } else {
                            VibrateUtil.vibrate(activity, 2, 0,0)
                        }
                        onError(statusCode, null)
                    }
                }
            } catch (e: Exception) {
                // Only JSON parsing failures are absorbed here; any other exception propagates to
                // the caller.
                if (e !is JSONException && e !is JsonParseException) throw e
                // A JSON parsing failure is handled like an unknown result code.
                Logger2.error("Error: failed to parse JSON $e")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    @Suppress("ObsoleteSdkInt", "NewApi")
                    view!!.performHapticFeedback(HapticFeedbackConstants.REJECT)
                } else {
                    VibrateUtil.vibrate(activity, 2, 0, 0)
                }
                onError(statusCode, null)
            }
        }

        /**
         * Always ends progress and gives reject feedback first. 400 and 401 show the pass error
         * dialog titled with PA-2 and PA-3; any other code, including -1 from onMaintenance, goes
         * to the base class with a null task.
         */
        override fun onError(statusCode: Int, task: HttpAsyncTask?) {
            Logger2.debug("onError. statusCode=$statusCode")
            activity.finishProgress()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                @Suppress("ObsoleteSdkInt", "NewApi")
                view!!.performHapticFeedback(HapticFeedbackConstants.REJECT)
            } else {
                VibrateUtil.vibrate(activity, 2, 0, 0)
            }
            when (statusCode) {
                400 -> {
                    activity.showPayPurchaseErrorDialog(
                        activity.getString(R.string.passExchangeNoPassErrorDialogTitle).format("PA-2"),
                        activity.getString(R.string.passExchangeNoPassErrorDialogMessage),
                        null,
                        null
                    ) { dialog: BaseDialogFragment3, which: Int ->
                        onPassNotFoundClick(dialog, which)
                    }
                }
                401 -> {
                    activity.showPayPurchaseErrorDialog(
                        activity.getString(R.string.passExchangeNoPassErrorDialogTitle).format("PA-3"),
                        activity.getString(R.string.passExchangeNoPassErrorDialogMessage),
                        null,
                        null
                    ) { dialog: BaseDialogFragment3, which: Int ->
                        onPassExpiredClick(dialog, which)
                    }
                }
                else -> {
                    super.onError(statusCode, null)
                }
            }
        }

        override fun onMaintenance(maintenanceType: MaintenanceType?) {
            // maintenanceType must be non-null. ALL goes to the base handler, and every other type
            // becomes onError(-1).
            val type = maintenanceType!!
            Logger2.debug("onMaintenance. type=${type.name}")
            if (MaintenanceType.ALL == type) {
                super.onMaintenance(type)
            } else {
                onError(-1, null)
            }
        }

        /**
         * Click handlers passed to the error dialogs shown above.
         */
        companion object {
            private fun onNoNumberClick(dialog: BaseDialogFragment3, which: Int) {
            }

            private fun onNoPassClick(dialog: BaseDialogFragment3, which: Int) {
            }

            private fun onPassNotFoundClick(dialog: BaseDialogFragment3, which: Int) {
            }

            private fun onPassExpiredClick(dialog: BaseDialogFragment3, which: Int) {
            }
        }
    }

}
