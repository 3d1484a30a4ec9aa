/*
 * Shows the details of one receipt history entry that arrives as a serializable intent extra. It
 * binds the entry's store, date, usage and total fields to the screen and gives the same entry to
 * a one-row list adapter. Tapping retake opens the receipt camera screen and closes both this
 * screen and the history list. Tapping the sent-receipt action fetches the uploaded image through
 * the receipt API while a loading dialog is shown. onCreate has to set historyInfo and binding
 * before any other method reads them.
 */
package jp.co.galrevik.vmapp.ui.support.receiptApply

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View

import com.zaltador.cokeon.R

import jp.co.galrevik.vmapp.api.model.MaintenanceType
import jp.co.galrevik.vmapp.ar.internal.ui.ReceiptApplicationCameraActivity
import jp.co.galrevik.vmapp.ar.internal.ui.ReceiptMaintenanceActivity
import jp.co.galrevik.vmapp.common.AnalyticsTracker
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity

import unnamed.ActivityReceiptHistoryDetailBinding
import unnamed.AnalyticsEvent
import unnamed.ActivityCallback
import unnamed.LoadingDialog
import unnamed.Logger2
import unnamed.ReceiptApiClient
import unnamed.ReceiptImageErrorDialog
import unnamed.SentReceiptImageDialog
import unnamed.HttpAsyncTask

class ReceiptHistoryDetailActivity : BaseActivity() {
    private lateinit var binding: ActivityReceiptHistoryDetailBinding;
    /**
     * Both lateinit fields are set only in onCreate, so calling onClick, fetchSentImage or
     * bindReceiptDetails earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var historyInfo: ReceiptHistoryInfoVO.Receipt;

    fun onClick(view: View?) {
        when (view?.id) {
            R.id.actionRetake -> {
                AnalyticsTracker.logEvent(this, AnalyticsEvent.RECEIPT_TAP_RETRY, null)

                val intent = Intent(this, ReceiptApplicationCameraActivity::class.java)
                // With CLEAR_TOP and SINGLE_TOP, an existing camera activity in the task is
                // brought forward and the activities above it are cleared, instead of a second
                // copy being stacked.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                this.finish()
                // The history list screen is finished too, if an instance is currently held, so
                // neither history screen stays behind the camera.
                ReceiptHistoryActivity.currentInstance()?.finish()
            }
            R.id.show_sent_receipt -> {
                this.fetchSentImage()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra, or one of another type, becomes null through the safe cast, and !! then
        // throws a NullPointerException.
        historyInfo = (intent.getSerializableExtra("history_info") as? ReceiptHistoryInfoVO.Receipt)!!
        binding = ActivityReceiptHistoryDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The adapter has to be installed before bindReceiptDetails, because that method casts
        // historyDetailList.adapter back to ReceiptHistoryDetailListAdapter.
        binding.historyDetailList.adapter = ReceiptHistoryDetailListAdapter(this)
        this.bindReceiptDetails()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the screen label is registered each time the screen
        // returns to the front.
        VmApp.getInstance().attachDataStore(this@ReceiptHistoryDetailActivity,
                "\u30ec\u30b7\u30fc\u30c8\u5fdc\u52df - \u30ec\u30b7\u30fc\u30c8\u5fdc\u52df\u5c65\u6b74\u8a73\u7d30")
    }

    fun fetchSentImage() {
        val dialog = LoadingDialog(this)
        dialog.setMode(4)
        dialog.show()

        val request = ReceiptApiClient()
        // The image is requested by the entry's userReceiptId. Each callback path below dismisses
        // the loading dialog first.
        request.getSentImage(historyInfo.userReceiptId, object : ActivityCallback<Bitmap>(this, this) {
            override fun onResponse(code: Int, result: Bitmap?) {
                dialog.dismiss()
                Logger2.debug("getSentImage.onResponse. ${result}")
                if (result == null) {
                    // Calling super goes straight to the base onError, not the override below, so
                    // a null bitmap never reaches the code-400 branch.
                    super.onError(code, null)
                    return
                }
                val receipt = historyInfo
                val bf = SentReceiptImageDialog.newInstance(receipt, result)
                bf.show(this@ReceiptHistoryDetailActivity.fragmentManager, bf.javaClass.simpleName)
            }
            override fun onError(code: Int, error: HttpAsyncTask?) {
                dialog.dismiss()
                // Code 400 shows the receipt-image error dialog, and every other code goes to the
                // base error handling. The debug log runs in both cases.
                if (code == 400) {
                    ReceiptImageErrorDialog().show(this@ReceiptHistoryDetailActivity.fragmentManager, dialog.javaClass.simpleName)
                } else {
                    super.onError(code, error)
                }
                Logger2.debug("getSentImage.onError.")
            }
            override fun onMaintenance(type: MaintenanceType?) {
                dialog.dismiss()
                when (type) {
                    // Only receipt maintenance opens the receipt maintenance screen. Every other
                    // maintenance type, including null, goes to the base handling.
                    MaintenanceType.RECEIPT -> transitionActivity(ReceiptMaintenanceActivity::class.java)
                    else -> super.onMaintenance(type)
                }
            }
        })
    }

    fun bindReceiptDetails() {
        binding?.run {
            this.storeNameText.text = this@ReceiptHistoryDetailActivity.historyInfo.storeName
            this.storeTelText.text = this@ReceiptHistoryDetailActivity.historyInfo.storeTel
            this.purchaseDateText.text = this@ReceiptHistoryDetailActivity.historyInfo.purchaseDate
            this.usageText.text = this@ReceiptHistoryDetailActivity.historyInfo.usageText

            this.totalAmountText.text = this@ReceiptHistoryDetailActivity.historyInfo.totalAmount
            // The rescan area is shown only when reScanFlag is true. Otherwise it is GONE and
            // takes no space.
            this.reScanArea.visibility = if (this@ReceiptHistoryDetailActivity.historyInfo.reScanFlag) View.VISIBLE else View.GONE

            val adapter = this.historyDetailList.adapter as ReceiptHistoryDetailListAdapter
            adapter.setReceipt(this@ReceiptHistoryDetailActivity.historyInfo)
        }
    }
}
