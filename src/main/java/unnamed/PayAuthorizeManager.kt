/*
 * Coordinates payment authorization, multi-payment setup, receipts, purchases and
 * transaction-error checks for the vending-machine app, keeping results in shared state on
 * VmApp.instance and VendingMachineController. authorizePay fetches and stores the authorization,
 * sets completePayAuthorize, and on success runs prepareMultiPayment, which sets the multi-payment
 * fields and completeMultiPaymentCheck. Each of these paths calls tryPurchaseAfterAuth after
 * setting its flag. A purchase uses a ticket chosen by card type through findTicketForCardType and
 * posts it with a loading dialog kept in a field that dismissPayLoadingDialog closes later.
 * paymentInProgress is a flag shared by startProductPurchase, setPaymentInProgressFlag and
 * isPaymentInProgress.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.JsonParseException

import android.os.Build
import android.view.HapticFeedbackConstants
import jp.co.galrevik.cocacoladigitalticket.CCDTicket
import jp.co.galrevik.cocacolasdk.CCVMProduct
import jp.co.galrevik.sdkwrapper.SDKWrapper
import jp.co.galrevik.vmapp.api.model.MaintenanceType
import jp.co.galrevik.vmapp.api.model.VmCommonVO
import jp.co.galrevik.vmapp.api.model.VmVOFactory
import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO
import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO.AuthorizeReason
import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO.AuthorizeStatus
import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO.CardType
import jp.co.galrevik.vmapp.api.model.pay.PayMultiSettingsVO
import jp.co.galrevik.vmapp.api.model.pay.PurchaseReceiptVO
import jp.co.galrevik.vmapp.api.model.purchase.TransactionError
import jp.co.galrevik.vmapp.api.model.purchase.TransactionErrorVO
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductListActivity
import org.json.JSONException

/**
 * As an object, its dialog and flag fields are shared by every caller for the life of the process.
 */
object PayAuthorizeManager {

    /**
     * authorizePay calls only onFinished, and authorizeWithActivity calls only onAuthorized.
     */
    interface AuthorizeResultListener {
        fun onAuthorized(activity: BaseActivity, vo: PayAuthorizeVO?)
        fun onFinished()
    }

    /**
     * On every authorizePay outcome except a successful response, onDone is called exactly once.
     * After a successful response it is called from prepareMultiPayment.
     */
    interface AuthorizeDoneCallback {
        fun onDone()
    }

    interface PurchaseReceiptListener {
        fun onReceipt(vo: PurchaseReceiptVO?)
    }

    /**
     * onTransactionError fires only after the response parses successfully. onHttpError fires only
     * for statuses other than 408 and 950.
     */
    interface TransactionErrorListener {
        fun onTransactionError(error: TransactionError)
        fun onHttpError(httpStatus: Int)
    }

    /**
     * Replaced by each start*Purchase call, so only the most recent dialog is reachable.
     * dismissPayLoadingDialog checks isInitialized because it can run before any purchase has
     * started.
     */
    private lateinit var payLoadingDialog: LoadingDialog
    /**
     * startProductPurchase sets this flag, and setPaymentInProgressFlag overrides it.
     */
    private var paymentInProgress = false

    /**
     * 複数決済の設定取得
     *
     * @param callback {@link AuthorizeDoneCallback}
     */
    private fun prepareMultiPayment(callback: AuthorizeDoneCallback) {
        // 複数決済が使える条件を満たしていなかったら多重決済設定を確認しない
        val vmApp = VmApp.instance
        // Skips the settings fetch when walletStatus is not 3 or the authorized card type is
        // WALLETPAY. It then clears multi-payment state the same way the error paths below do.
        if (vmApp.walletStatus != 3 || vmApp.authorizeCardType == CardType.WALLETPAY) {
            vmApp.isMultiPayment = false
            vmApp.setMultiPaymentCardBrandImageUrl(null)
            // Every path in this method sets completeMultiPaymentCheck before calling
            // tryPurchaseAfterAuth and then callback.onDone, in that order.
            VendingMachineController.getInstance().completeMultiPaymentCheck = true
            VendingMachineController.getInstance().tryPurchaseAfterAuth()
            callback.onDone()
        } else {
            VendingApi().fetchCampaignInfo(null, object : ApiCallback() {
                override fun onResponse(statusCode: Int, response: ApiResponse) {
                    val vo = Gson().fromJson(response.body, PayMultiSettingsVO::class.java)
                    val cardTypeList = ArrayList<Int>()
                    // Collects the unsupported card type values so they can be compared with the
                    // authorized card type's cardTypeValue.
                    vo.unsupportedCardList.forEach {
                        cardTypeList.add(it.cardType)
                    }

                    if (vo.priorityUse == PayMultiSettingsVO.PriorityUse.USE.value) {
                        // 優先利用をする設定の場合
                        if (cardTypeList.contains(vmApp.authorizeCardType?.cardTypeValue) || vmApp.isBingoCompleted) {
                            // 非対応のカード種別の場合などは複数決済連携を行わない
                            vmApp.isMultiPayment = false
                            vmApp.setMultiPaymentCardBrandImageUrl(null)
                        } else {
                            // 上記以外は複数決済連携を行う
                            vmApp.isMultiPayment = true
                            vmApp.setMultiPaymentCardBrandImageUrl(vo.multiPaymentCardBrandImageUrl)
                        }
                    } else {
                        // 優先利用をしない設定の場合は、常に決済アプリの認証のみ
                        vmApp.isMultiPayment = false
                        vmApp.setMultiPaymentCardBrandImageUrl(null)
                    }

                    VendingMachineController.getInstance().completeMultiPaymentCheck = true
                    VendingMachineController.getInstance().tryPurchaseAfterAuth()
                    callback.onDone()
                }

                override fun onError(statusCode: Int, asyncRequestTask: HttpAsyncTask) {
                    // エラーが発生した場合は、多重決済連携情報をクリアを行い決済に遷移
                    vmApp.isMultiPayment = false
                    vmApp.setMultiPaymentCardBrandImageUrl(null)
                    VendingMachineController.getInstance().completeMultiPaymentCheck = true
                    VendingMachineController.getInstance().tryPurchaseAfterAuth()
                    callback.onDone()
                }

                override fun onMaintenance(maintenanceType: MaintenanceType) {
                    // メンテナンスが発生した場合は、多重決済連携情報をクリアを行い決済に遷移
                    vmApp.isMultiPayment = false
                    vmApp.setMultiPaymentCardBrandImageUrl(null)
                    VendingMachineController.getInstance().completeMultiPaymentCheck = true
                    VendingMachineController.getInstance().tryPurchaseAfterAuth()
                    callback.onDone()
                }
            })
        }
    }

    /**
     * Builds a new snapshot from the four VmApp authorization fields. The local names shadow the
     * imported AuthorizeStatus and AuthorizeReason types inside this function.
     */
    fun getCurrentAuthorize(): PayAuthorizeVO {
        val AuthorizeStatus = VmApp.instance.authorizeStatus
        val AuthorizeReason = VmApp.instance.authorizeReason
        val AuthorizeCardType = VmApp.instance.authorizeCardType
        val AuthorizeCardTypeImage = VmApp.instance.authorizeCardTypeImage
        return PayAuthorizeVO(AuthorizeStatus, AuthorizeReason, AuthorizeCardType, AuthorizeCardTypeImage)
    }

    /**
     * 決済に使うチケットを取得
     *
     * @param ticketList チケットリスト
     * @param payAuthorizeCardType 決済ブランド（クレジットカードやQR決済を表す）
     * @return チケット
     */
    fun findTicketForCardType(ticketList: List<CCDTicket>?, payAuthorizeCardType: CardType?): CCDTicket? {
        // クレジット・デビット・プリペイドは同じチケットシリアル
        val findTicketSerial = when (payAuthorizeCardType) {
            // Example: PAYPAY maps to 3, so the first ticket whose serial is 3 is returned. For an
            // unlisted or null card type the serial is null, so only a ticket whose serial is null
            // could match.
            CardType.CREDIT, CardType.DEBIT, CardType.PREPAID -> 1L
            CardType.LINEPAY -> 2L
            CardType.PAYPAY -> 3L
            CardType.RAKUTENPAY -> 4L
            CardType.AUPAY -> 5L
            CardType.DBARAI -> 6L
            CardType.MERPAY -> 7L
            CardType.APPLEPAY -> 8L
            CardType.WALLETPAY -> 9L
            CardType.AEONPAY -> 10L
            else -> {
                null
            }
        }
        // Returns null for a null list, an empty list or no match. With duplicate serials, the
        // earliest ticket wins.
        return ticketList?.firstOrNull {
            it.ticketSerial == findTicketSerial
        }
    }

    /**
     * マネーサポートしているかを取得
     *
     * @return true: サポートしている, false: サポートしていない
     */
    val isMoneyBrandSupported: Boolean
        get() {
            // Requires both isPay to be true and 1001 to be in the machine's money brand list. A
            // null capability, vmInfo or list yields false because of the == true checks.
            val moneyBrand = 1001
            val controller = VendingMachineController.getInstance()
            return controller.capability?.isPay == true && controller.vmInfo?.moneyBrandList?.contains(moneyBrand) == true
        }

    fun isPaymentInProgress(): Boolean {
        return paymentInProgress
    }

    /**
     * All three must hold: a stored AUTHORIZE_OK status, a ticket found by the controller, and
     * money-brand support.
     */
    val isAuthorizedForPayment: Boolean
        get() = VmApp.instance.authorizeStatus == AuthorizeStatus.AUTHORIZE_OK
                && VendingMachineController.getInstance().findTicket() != null
                && isMoneyBrandSupported

    fun authorizePay(listener: AuthorizeResultListener?, callback: AuthorizeDoneCallback) {
        AnalyticsLogger().log("app_api-pay-authorize", "2", VendingMachineController.getInstance().transactionId, null)
        // The results are written into shared controller flags rather than returned. The caller
        // learns of completion only through listener.onFinished and callback.onDone.
        VendingApi().fetchCardList(object : ApiCallback() {
            override fun onResponse(statusCode: Int, response: ApiResponse) {
                // If parsing throws, vo stays null, and null is still saved below with a null
                // reason. Exceptions other than the two caught here, such as a failed cast, are
                // not handled.
                var vo: PayAuthorizeVO? = null
                try {
                    vo = VmVOFactory.getInstance().convertDto(response, VmCommonVO.Type.PAY_AUTHORIZE) as PayAuthorizeVO
                } catch (e: JSONException) {
                    Logger2.error("Error: Failed to parse JSON. $e")
                } catch (e: IllegalArgumentException) {
                    Logger2.error("Error: Unknown response. $e")
                }
                VmApp.instance.saveAuthorizeResult(vo, null)
                VmApp.instance.isLocationRequested = true
                VendingMachineController.getInstance().completePayAuthorize = true
                VendingMachineController.getInstance().tryPurchaseAfterAuth()
                listener?.onFinished()
                // The multi-payment check runs only after a successful response, and it calls
                // callback.onDone itself.
                prepareMultiPayment(callback)
            }

            override fun onError(statusCode: Int, asyncRequestTask: HttpAsyncTask) {
                // With no authorization result, the multi-payment check is marked complete without
                // a fetch, so both controller flags still end up true.
                VendingMachineController.getInstance().completeMultiPaymentCheck = true
                callback.onDone()
                VmApp.instance.saveAuthorizeResult(null, AuthorizeReason.AUTHORIZE_NG_UNKNOWN)
                VendingMachineController.getInstance().completePayAuthorize = true
                VendingMachineController.getInstance().tryPurchaseAfterAuth()
                listener?.onFinished()
            }

            override fun onMaintenance(maintenanceType: MaintenanceType) {
                VendingMachineController.getInstance().completeMultiPaymentCheck = true
                callback.onDone()
                // For a full maintenance, the base callback handles it. No authorization result is
                // saved, completePayAuthorize stays unset, and the listener is not notified.
                if (MaintenanceType.ALL == maintenanceType) {
                    super.onMaintenance(maintenanceType)
                } else {
                    VmApp.instance.saveAuthorizeResult(null, AuthorizeReason.AUTHORIZE_MAINTENANCE)
                    VendingMachineController.getInstance().completePayAuthorize = true
                    VendingMachineController.getInstance().tryPurchaseAfterAuth()
                    listener?.onFinished()
                }
            }
        })
    }
    /**
     * 決済アクティビティで決済認証を行う
     * @param activity 決済アクティビティ
     * @param listener 認証情報の結果リスナ
     */
    fun authorizeWithActivity(activity: BaseActivity, listener: AuthorizeResultListener?) {
        AnalyticsLogger().log("app_api-pay-authorize", "2", VendingMachineController.getInstance().transactionId, null)
        // Unlike authorizePay, this sets no controller flags and skips the multi-payment check.
        // The stored result and the activity go straight to onAuthorized.
        VendingApi().fetchCardList(object : BaseActivityTask(activity, activity) {
            override fun onResponse(statusCode: Int, response: ApiResponse) {
                var vo: PayAuthorizeVO? = null
                try {
                    vo = VmVOFactory.getInstance().convertDto(response, VmCommonVO.Type.PAY_AUTHORIZE) as PayAuthorizeVO
                } catch (e: JSONException) {
                    Logger2.error("Error: Failed to parse JSON. $e")
                } catch (e: IllegalArgumentException) {
                    Logger2.error("Error: Unknown response. $e")
                }
                VmApp.instance.saveAuthorizeResult(vo, null)
                VmApp.instance.isLocationRequested = true
                listener?.onAuthorized(activity, vo)
            }

            override fun onError(statusCode: Int, asyncRequestTask: HttpAsyncTask) {
                // The listener receives null with the activity, and the failure reason is kept in
                // VmApp.
                VmApp.instance.saveAuthorizeResult(null, AuthorizeReason.AUTHORIZE_NG_UNKNOWN)
                listener?.onAuthorized(activity, null)
            }

            override fun onMaintenance(maintenanceType: MaintenanceType) {
                // For a full maintenance, only the base task reacts and onAuthorized is never
                // called.
                if (MaintenanceType.ALL == maintenanceType) {
                    super.onMaintenance(maintenanceType)
                } else {
                    VmApp.instance.saveAuthorizeResult(null, AuthorizeReason.AUTHORIZE_MAINTENANCE)
                    listener?.onAuthorized(activity, null)
                }
            }
        })
    }

    /**
     * 購入レシートを取得
     */
    fun requestPurchaseReceipt(activity: BaseActivity, listener: PurchaseReceiptListener?) {
        AnalyticsLogger().log("app_api-pay-purchaseReceipt", "2", VendingMachineController.getInstance().transactionId, null)
        // Only JSONException is caught here, so a parse failure passes null to the listener. On
        // errors and maintenance, the base task's handling runs first and then the listener gets
        // null.
        VendingApi().fetchServiceStatus(object : BaseActivityTask(activity, activity) {
            override fun onResponse(statusCode: Int, response: ApiResponse?) {
                var vo: PurchaseReceiptVO? = null
                try {
                    vo = VmVOFactory.getInstance().convertDto(response, VmCommonVO.Type.PURCHASE_RECEIPT) as PurchaseReceiptVO
                } catch (e: JSONException) {
                    Logger2.error("Failed to parse JSON. $e")
                }
                listener?.onReceipt(vo)
            }

            override fun onError(statusCode: Int, asyncRequestTask: HttpAsyncTask?) {
                super.onError(statusCode, asyncRequestTask)
                listener?.onReceipt(null)
            }

            override fun onMaintenance(type: MaintenanceType?) {
                super.onMaintenance(type)
                listener?.onReceipt(null)
            }
        })
    }

    /**
     * 決済開始
     * @param product 商品情報
     * @param ticket 決済チケット
     * @param activity アクティビティ
     */
    fun startPurchase(product: Product, ticket: CCDTicket, activity: BaseActivity) {
        // A finishing or destroyed activity returns before any dialog, session change or request.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        payLoadingDialog = LoadingDialog(activity)
        payLoadingDialog.show()
        // The session ID is set on the controller before the request is posted.
        VendingMachineController.getInstance().sessionId = product.sessionId
        val transactionId = VendingMachineController.getInstance().transactionId
        val trackingValue = "app_api-pay-temp"
        AnalyticsLogger().log(trackingValue, "2", transactionId, null)
        // The cash-purchase flag is cleared only for machines that are not CVM.
        // startProductPurchase clears it unconditionally.
        if (VendingMachineController.getInstance().strictVmType != VendingMachineController.MachineType.CVM) {
            VmApp.instance.isPreviousPurchaseCash = false
        }
        // Requires product.ccvmProduct and the controller's transactionId to be non-null, since !!
        // throws otherwise, after the dialog is already showing. paymentType is the ticket serial
        // as an Int, so a ticket with serial 3 posts 3.
        VendingApi().postPurchase(
            vmProduct = product.ccvmProduct!!,
            vmInfo = VendingMachineController.getInstance().vmInfo,
            paymentType = ticket.ticketSerial.toInt(),
            isCashless = VendingMachineController.getInstance().isVersion200Device,
            transactionId = transactionId!!,
            handler = PayTicketResultHandler(
                currentActivity = activity,
                listener = activity,
                product = product,
                selectionTicket = ticket,
                payLoadingDialog = payLoadingDialog,
                othwid = transactionId
            ),
            isProduct = false)

    }


    /**
     * 自販機製品購入
     * @param product コカコーラ製品
     * @param ticket 決済チケット
     * @param activity アクティビティ
     */
    fun startProductPurchase(product: CCVMProduct, ticket: CCDTicket, activity: BaseActivity, callback: SDKWrapper.SDKWrapperCallback.ValidateProductCallback) {
        // Reset first so an earlier true does not carry over. The flag ends true only when the
        // purchase does not start from ProductListActivity.
        paymentInProgress = false
        if (activity !is ProductListActivity) {
            paymentInProgress = true
        }

        // No finishing or destroyed check here, unlike startPurchase. The new dialog replaces the
        // shared field and is passed to the result handler.
        payLoadingDialog = LoadingDialog(activity)
        payLoadingDialog.show()
        val trackingValue = "app_api-pay-temp"
        AnalyticsLogger().log(trackingValue, "2", VendingMachineController.getInstance().transactionId, null)
        VmApp.instance.isPreviousPurchaseCash = false

        // The controller's transactionId is passed without a null assertion, and isProduct is
        // true, unlike startPurchase.
        VendingApi().postPurchase(
            vmProduct = product,
            vmInfo = VendingMachineController.getInstance().vmInfo,
            paymentType = ticket.ticketSerial.toInt(),
            isCashless = VendingMachineController.getInstance().isVersion200Device,
            transactionId = VendingMachineController.getInstance().transactionId,
            handler = PayProductResultHandler(
                currentActivity = activity,
                listener = activity,
                product = product,
                callback = callback,
                payLoadingDialog = payLoadingDialog
            ),
            isProduct = true)
    }


    /**
     * 決済情報(トランザクションエラー)を取得
     *
     * @param terminalId 端末ID
     * @param activity アクティビティ
     * @param listener {@link TransactionErrorListener}
     */
    fun checkTransactionError(terminalId: String?, activity: BaseActivity?, listener: TransactionErrorListener?) {
        // A null activity returns without notifying the listener, since the task and the haptic
        // feedback below both need it.
        if (activity == null) {
            return
        }

        AnalyticsLogger().log( "app_api-transactionError", "2", VendingMachineController.getInstance().transactionId, null)
        VendingApi().postTerminalId(terminalId, object : BaseActivityTask(activity, activity) {
            override fun onResponse(statusCode: Int, response: ApiResponse?) {
                try {
                    // Gson returns null for an empty body. Turning that into JsonParseException
                    // lets the catch below log it, and the listener is not called on any parse
                    // failure.
                    val vo = Gson().fromJson(response?.body, TransactionErrorVO::class.java)
                        ?: throw JsonParseException("empty response body")
                    val error = vo.toTransactionError()
                    // Records the error only when the status is in-process or processed and the
                    // payment type is pay or wallet. Example: processed with wallet is recorded,
                    // while processed with another type only reaches the listener.
                    if ((error.paymentInfo.status == TransactionError.PaymentStatus.PAYMENT_STATUS_IN_PROCESS.status ||
                                error.paymentInfo.status == TransactionError.PaymentStatus.PAYMENT_STATUS_PROCESSED.status) &&
                        (error.paymentInfo.paymentType == TransactionError.PaymentType.PAYMENT_TYPE_PAY.type ||
                                error.paymentInfo.paymentType == TransactionError.PaymentType.PAYMENT_TYPE_WALLET.type)) {
                        VmApp.instance.recordTransactionError()
                    }
                    listener?.onTransactionError(error)
                } catch (e: JSONException) {
                    Logger2.error("Failed to parse JSON. $e")
                } catch (e: JsonParseException) {
                    Logger2.error("Failed to parse JSON. $e")
                }
            }

            override fun onError(statusCode: Int, asyncRequestTask: HttpAsyncTask?) {
                // Any status other than 408 or 950 goes only to the listener. Those two trigger
                // reject feedback followed by the base task's error handling.
                if (statusCode != 408 &&
                    statusCode != 950) {
                    listener?.onHttpError(statusCode)
                    return
                }
                // From API 30 (R) onward, the reject haptic is played on the activity's root view.
                // Earlier versions use VibrateUtil instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    activity.window.decorView.rootView.performHapticWhenAttached(HapticFeedbackConstants.REJECT)
                } else {
                    VibrateUtil.vibrate(activity, 2, 0, 0)
                }
                super.onError(statusCode, asyncRequestTask)
            }

            // Delegates entirely to the base task, and the listener is not told about maintenance.
            override fun onMaintenance(maintenanceType: MaintenanceType?) {
                super.onMaintenance(maintenanceType)
            }
        })
    }

    /**
     * Lets callers override the value that startProductPurchase set.
     */
    fun setPaymentInProgressFlag(flag : Boolean) {
        paymentInProgress = flag
    }

    fun dismissPayLoadingDialog() {
        // Does nothing when there is no current activity or no dialog has ever been created.
        val activity = VmApp.getCurrentBaseActivity() ?: return
        if (!::payLoadingDialog.isInitialized) return
        // Dismisses only when the dialog is showing, has a window, and the current activity's
        // decor view exists.
        if (payLoadingDialog.isShowing && payLoadingDialog.window != null && activity.window?.peekDecorView() != null) {
            try {
                payLoadingDialog.dismiss()
            } catch (e: IllegalArgumentException) {
                // ウィンドウから既に外れている場合は無視する
            }
        }
    }
}
