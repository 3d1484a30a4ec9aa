/*
 * Serializable response model for the receipt history, with every property given a default, plus
 * the code that fills one history row. Each Receipt keeps its raw int status. ReceiptStatus.of
 * maps that status to an enum, and setUpAdapter picks the row's texts and visible areas from the
 * result. Points shown in a row are the sum of the wallet point list.
 */
package jp.co.galrevik.vmapp.ui.support.receiptApply

import android.view.View
import android.widget.TextView

import com.zaltador.cokeon.R

import java.io.Serializable

import unnamed.ListItemReceiptHistoryBinding

/**
 * レシート応募履歴（receipt_info/history）の応答。
 */
data class ReceiptHistoryInfoVO(
    val result: Int = 0,
    val receiptList: List<Receipt> = emptyList()
) : Serializable {

    /**
     * 応募レシートの状態。40以上が解析の終わった状態で、履歴から詳細を開けます。
     */
    enum class ReceiptStatus(val code: Int) {
        RECEIPT_APPLIED(10),
        RECEIPT_ANALYZING(20),
        RECEIPT_GET(40),
        RECEIPT_SCHEDULED(41),
        RECEIPT_LIMIT(42),
        RECEIPT_EXPIRED(43),
        RECEIPT_NO_TARGET(44),
        RECEIPT_NOT_LOGIN(45),
        RECEIPT_DUPLICATE(46),
        RECEIPT_CANNOT_USE(47),
        RECEIPT_ANALYZE_FAILED(90);

        /**
         * firstOrNull checks the values in order, so 41 maps to RECEIPT_SCHEDULED, while 0, the
         * Receipt default, maps to RECEIPT_ANALYZE_FAILED.
         */
        companion object {
            /** 知らないコードは解析失敗として扱います。 */
            fun of(code: Int): ReceiptStatus = values().firstOrNull { it.code == code } ?: RECEIPT_ANALYZE_FAILED
        }
    }

    /**
     * 応募した1枚のレシート。
     */
    data class Receipt(
        val userReceiptId: String = "",
        val applyDate: String = "",
        val storeName: String = "",
        val storeTel: String = "",
        val purchaseDate: String = "",
        val usageText: String = "",
        val totalAmount: String = "",
        val reScanFlag: Boolean = false,
        val receiptStatus: Int = 0,
        val walletPointList: List<WalletPoint>? = null
    ) : Serializable {

        /**
         * Worked out again on every read from receiptStatus, so it always matches the raw code.
         */
        val orgReceiptStatus: ReceiptStatus
            get() = ReceiptStatus.of(receiptStatus)

        /**
         * A null list gives 0; for example, points of 50 and 30 give 80.
         */
        fun totalWalletPoints(): Int = walletPointList?.sumOf { it.point } ?: 0

        fun setPointStatusReceiptGet(label: TextView) {
            label.setText(R.string.miscReceiptPointGranted)
        }

        fun setPointStatusReceiptScheduled(label: TextView) {
            label.setText(R.string.miscReceiptPointScheduled)
        }

        /**
         * 履歴の1行を状態に合わせて表示します。解析中は状態だけ、ポイントの付く状態はポイントを、
         * それ以外は理由を表示します。
         */
        fun setUpAdapter(binding: ListItemReceiptHistoryBinding, status: Int) {
            val context = binding.root.context
            binding.applyDateText.text = applyDate
            binding.storeNameText.text = storeName
            // The row is decided by the status argument, not the receiptStatus property, so the
            // caller must pass the code it wants shown.
            when (val receiptStatus = ReceiptStatus.of(status)) {
                ReceiptStatus.RECEIPT_APPLIED, ReceiptStatus.RECEIPT_ANALYZING -> {
                    binding.statusText.setText(R.string.miscReceiptAnalyzing)
                }
                // Both point states show the summed points; only the status label differs.
                ReceiptStatus.RECEIPT_GET, ReceiptStatus.RECEIPT_SCHEDULED -> {
                    if (receiptStatus == ReceiptStatus.RECEIPT_GET) {
                        setPointStatusReceiptGet(binding.statusText)
                    } else {
                        setPointStatusReceiptScheduled(binding.statusText)
                    }
                    binding.pointArea.visibility = View.VISIBLE
                    binding.pointDetailText.visibility = View.VISIBLE
                    binding.pointDetailText.text = context.getString(R.string.miscReceiptPoints, totalWalletPoints())
                }
                else -> {
                    // Every other code, including 42 to 47, 90 and unknown codes, shows not
                    // granted together with a reason text.
                    binding.statusText.setText(R.string.miscReceiptNotGranted)
                    binding.extraInfoArea.visibility = View.VISIBLE
                    binding.extraMessageText.visibility = View.VISIBLE
                    binding.extraMessageText.setText(
                        when (receiptStatus) {
                            // Codes without a reason of their own, RECEIPT_ANALYZE_FAILED among
                            // them, fall to the analysis failed text; 10, 20, 40 and 41 never
                            // reach this inner when.
                            ReceiptStatus.RECEIPT_LIMIT -> R.string.receiptPointLimit
                            ReceiptStatus.RECEIPT_EXPIRED -> R.string.receiptExpired
                            ReceiptStatus.RECEIPT_NO_TARGET -> R.string.receiptNoTarget
                            ReceiptStatus.RECEIPT_NOT_LOGIN -> R.string.receiptRequireLogin
                            ReceiptStatus.RECEIPT_DUPLICATE -> R.string.receiptDuplicate
                            ReceiptStatus.RECEIPT_CANNOT_USE -> R.string.receiptCannotUse
                            else -> R.string.analyzeFailed
                        }
                    )
                    // The retake note appears only on non-granted rows whose reScanFlag is true.
                    if (reScanFlag) {
                        binding.extraNoteText.visibility = View.VISIBLE
                        binding.extraNoteText.setText(R.string.receiptRetake)
                    }
                }
            }
        }
    }
}
