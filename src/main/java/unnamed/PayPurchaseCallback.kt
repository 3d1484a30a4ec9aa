/*
 * Handles the result of the Pay temporary-registration API call by recording a reason code on the
 * app singleton, giving haptic or vibration feedback and, for a parsed response, showing an error
 * dialog. A parsed result other than 1, a JSON parse failure and any maintenance type other than
 * ALL all end in onError, which stores "101" and then delegates to the base task. Otherwise the
 * response's reason code selects which dialog the activity shows, passing the card type and brand
 * image URL along with a listener whose results are ignored.
 */
package unnamed

import android.os.Build
import android.view.HapticFeedbackConstants
import com.zaltador.cokeon.R
import jp.co.galrevik.vmapp.api.model.MaintenanceType
import jp.co.galrevik.vmapp.api.model.VmCommonVO
import jp.co.galrevik.vmapp.api.model.VmVOFactory
import jp.co.galrevik.vmapp.api.model.pay.PayTempVO
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity
import org.json.JSONException

/**
 * Pay！仮登録APIのコールバック。
 */
open class PayPurchaseCallback(activity: BaseActivity, listener: PayListener,
                          private val payLoadingDialog: LoadingDialog) : BaseActivityTask(activity, listener) {
    /**
     * Kept for window access and for showing dialogs in onResponse; the same activity is also
     * handed to the base task.
     */
    private val activity: BaseActivity

    /**
     * Receives the outcome of every dialog shown in onResponse through the listener built there,
     * so a dialog's result never changes state here.
     */
    private fun handleDialogResult(dialog: BaseDialogFragment3, resultCode: Int) {
        // ダイアログの結果では何もしない
    }

    /**
     * コンストラクタ。
     * @param activity アクティビティ
     * @param listener Pay！機能用リスナー
     */
    init {
        this.activity = activity
    }

    /**
     * エラーが発生した場合のコールバック。
     * @param errorCode エラーコード
     * @param response API レスポンス
     */
    override fun onError(errorCode: Int, response: HttpAsyncTask?) {
        Logger.info("Pay仮登録失敗。 statusCode=$errorCode")
        payLoadingDialog.dismiss()
        // Stored before the base handler runs, so after any failure path here, including a non-1
        // result or a parse error, the recorded reason is "101".
        VmApp.getInstance().setPayTempReason("101")
        // On API 30 and above the feedback goes through the root view of the activity window and
        // is skipped if there is no window; older versions use VibrateUtil with type 2, no pause
        // and a single play.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val window = activity.getWindow()
            val dispatcher = window?.getDecorView()?.getRootView()
            if (dispatcher != null) {
                dispatcher.performHapticWhenAttached(
                    HapticFeedbackConstants.REJECT
                )
            }
        } else {
            VibrateUtil.vibrateOrHaptic(VmApp.getAppContext(), 2, 0, 0)
        }
        // The base handler receives null, not the response argument.
        super.onError(errorCode, null)
    }

    /**
     * メンテナンスの場合のコールバック。
     */
    override fun onMaintenance(type: MaintenanceType?) {
        Logger.info("onMaintenance, type: " + type!!.name)
        // Only ALL records "101" and defers to the base maintenance handling; every other type is
        // treated as an error with code -1.
        when (type) {
            MaintenanceType.ALL -> {
                VmApp.getInstance().setPayTempReason("101")
                super.onMaintenance(type)
            }
            else -> onError(-1, null)
        }
    }

    /**
     * API が成功した場合のコールバック。
     * @param statusCode HTTP ステータス
     * @param response APIレスポンス
     */
    override fun onResponse(statusCode: Int, response: ApiResponse?) {
        Logger.info("onResponse. statusCode=$statusCode")

        // Only JSONException is caught, so other failures during conversion or dialog display
        // propagate.
        try {
            payLoadingDialog.dismiss()
            // The cast below assumes the factory returns a PayTempVO for the PAY_TEMP type.
            val model = VmVOFactory.getInstance().convertDto(response, VmCommonVO.Type.PAY_TEMP)
            val payTemp = model as PayTempVO
            // A result other than 1 goes to onError with the HTTP status, so no dialog is shown
            // and the reason becomes "101".
            if (payTemp.result != 1) {
                onError(statusCode, null)
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val window = activity.getWindow()
                val dispatcher = window?.getDecorView()?.getRootView()
                if (dispatcher != null) {
                    dispatcher.performHapticWhenAttached(
                        HapticFeedbackConstants.REJECT
                    )
                }
            } else {
                VibrateUtil.vibrateOrHaptic(VmApp.getAppContext(), 2, 0, 0)
            }
            // The server's reason code is stored before any dialog is shown.
            val reason =payTemp.reason.code
            VmApp.getInstance().setPayTempReason(reason)
            val payReason = payTemp.reason
            val cardType = payReason.cardType
            val imageUrl = payReason.cardBrandImageUrl
            val listener =
                BaseDialogFragment3.ResultListener { dialog: BaseDialogFragment3, resultCode: Int ->
                    handleDialogResult(dialog, resultCode)
                }
            // For example, "201" shows the invalid-card dialog and also sets the
            // location-requested flag, while "101" and any unlisted code share the same dialog
            // with a link.
            when (reason) {
                "100" -> activity.showPayPurchaseErrorDialog(
                    activity.getString(R.string.payTempPurchaseErrorDialogTitle),
                    activity.getString(R.string.payTempPurchaseErrorDialogMessage), cardType, imageUrl, listener)
                "200" -> activity.showPayPurchaseErrorDialog(
                    activity.getString(R.string.payTempLimitErrorDialogTitle),
                    activity.getString(R.string.payTempLimitErrorDialogMessage), cardType, imageUrl, listener)
                "201" -> {
                    activity.showPayPurchaseErrorDialog(
                        activity.getString(R.string.payTempInvalidErrorDialogTitle),
                        activity.getString(R.string.payTempInvalidErrorDialogMessage), cardType, imageUrl, listener)
                    VmApp.getInstance().setLocationRequested(true)
                }
                "202" -> activity.showPayPurchaseErrorDialog(
                    activity.getString(R.string.payTempBalanceErrorDialogTitle),
                    activity.getString(R.string.payTempBalanceErrorDialogMessage), cardType, imageUrl, listener)
                "102" -> activity.showPayPurchaseErrorDialog(
                    activity.getString(R.string.payProductTamperingErrorDialogTitle),
                    activity.getString(R.string.payProductTamperingErrorDialogMessage), cardType, imageUrl, listener)
                "101" -> activity.showPayPurchaseErrorWithLinkDialog(
                    activity.getString(R.string.payTempStatusErrorDialogTitle),
                    activity.getString(R.string.payTempStatusErrorDialogMessage),
                    activity.getString(R.string.payTempStatusErrorDialogLink), cardType, imageUrl, listener)
                else -> activity.showPayPurchaseErrorWithLinkDialog(
                    activity.getString(R.string.payTempStatusErrorDialogTitle),
                    activity.getString(R.string.payTempStatusErrorDialogMessage),
                    activity.getString(R.string.payTempStatusErrorDialogLink), cardType, imageUrl, listener)
            }
        } catch (e: JSONException) {
            Logger.error("Error: failed to parse JSON $e")
            onError(statusCode, null)
        }
    }
}
