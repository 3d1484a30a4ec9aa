/*
 * Adapts a single receipt to a ListView with exactly one row. The row shows either point messages
 * or a fixed status message, chosen from orgReceiptStatus. getView reuses a recycled row's binding
 * from its tag, first making visible again the views that bindPointInfo may hide, then binds the
 * row and stretches it to the list height. Until setReceipt is called, receipt is null and
 * bindPointInfo changes nothing.
 */
package jp.co.galrevik.vmapp.ui.support.receiptApply

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView

import com.zaltador.cokeon.R

import unnamed.ListItemReceiptHistoryDetailBinding

class ReceiptHistoryDetailListAdapter(private val context: Context) : BaseAdapter() {
    /**
     * This is null until setReceipt runs. getItem returns it for any position.
     */
    private var receipt: ReceiptHistoryInfoVO.Receipt? = null

    override fun getCount(): Int {
        // The count is fixed at 1 even when no receipt is set. adjustItemHeight therefore divides
        // by 1, so the row always matches the list height.
        return 1
    }

    override fun getItem(position: Int): ReceiptHistoryInfoVO.Receipt? {
        return receipt
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val binding: ListItemReceiptHistoryDetailBinding
        var view = view
        if (view == null) {
            // Inflating against the parent without attaching gives the row layout params, which
            // adjustItemHeight then resizes. The binding is kept in the tag so it can be found
            // when the row is recycled.
            binding = ListItemReceiptHistoryDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            view = binding.root
            view.tag = binding
        } else {
            binding = view.getTag() as ListItemReceiptHistoryDetailBinding
            // These five views are the only ones bindPointInfo sets to GONE. Restoring them here
            // keeps a status hidden in an earlier bind from staying hidden.
            binding.pointMessageText.visibility = View.VISIBLE
            binding.historyMessageText.visibility = View.VISIBLE
            binding.statusMessageText.visibility = View.VISIBLE
            binding.statusMessageFrame.visibility = View.VISIBLE
            binding.usageLabel.visibility = View.VISIBLE
        }

        this.bindPointInfo(binding)
        //set height
        view = adjustItemHeight(view, parent)
        return view
    }

    fun bindPointInfo(binding: ListItemReceiptHistoryDetailBinding) {
        // Only the first wallet point decides whether anything is bound. With a null or empty
        // list, the row keeps its inflated or reset state. The amount shown comes from
        // totalWalletPoints(), while the history message comes from this first point.
        val point = receipt?.walletPointList?.getOrNull(0)
        if (point != null)
            when (receipt?.orgReceiptStatus) {
                // For the got and scheduled states, the status text and its frame are hidden, and
                // the receipt's own helper styles the usage label.
                ReceiptHistoryInfoVO.ReceiptStatus.RECEIPT_GET -> {
                    binding.pointMessageText.text = context.getString(R.string.receiptGetPointMessage, receipt!!.totalWalletPoints())
                    receipt?.setPointStatusReceiptGet(binding.usageLabel)
                    binding.historyMessageText.text = point.historyMessage
                    binding.statusMessageText.visibility = View.GONE
                    binding.statusMessageFrame.visibility = View.GONE
                }
                ReceiptHistoryInfoVO.ReceiptStatus.RECEIPT_SCHEDULED -> {
                    binding.pointMessageText.text = context.getString(R.string.receiptWillGetPointMessage, receipt!!.totalWalletPoints())
                    receipt?.setPointStatusReceiptScheduled(binding.usageLabel)
                    binding.historyMessageText.text = point.historyMessage
                    binding.statusMessageText.visibility = View.GONE
                    binding.statusMessageFrame.visibility = View.GONE
                }
                // Each failure state hides the point and history texts and shows one fixed status
                // string, while the status frame stays visible.
                ReceiptHistoryInfoVO.ReceiptStatus.RECEIPT_LIMIT -> {
                    with(binding) {
                        pointMessageText.visibility = View.GONE
                        historyMessageText.visibility = View.GONE
                        statusMessageText.setText(R.string.receiptPointLimit)
                    }
                }
                ReceiptHistoryInfoVO.ReceiptStatus.RECEIPT_EXPIRED -> {
                    with(binding) {
                        pointMessageText.visibility = View.GONE
                        historyMessageText.visibility = View.GONE
                        statusMessageText.setText(R.string.receiptExpired)
                    }
                }
                ReceiptHistoryInfoVO.ReceiptStatus.RECEIPT_NO_TARGET -> {
                    with(binding) {
                        pointMessageText.visibility = View.GONE
                        historyMessageText.visibility = View.GONE
                        statusMessageText.setText(R.string.receiptNoTarget)
                    }
                }
                ReceiptHistoryInfoVO.ReceiptStatus.RECEIPT_NOT_LOGIN -> {
                    with(binding) {
                        pointMessageText.visibility = View.GONE
                        historyMessageText.visibility = View.GONE
                        statusMessageText.setText(R.string.receiptRequireLogin)
                    }
                }
                ReceiptHistoryInfoVO.ReceiptStatus.RECEIPT_DUPLICATE -> {
                    with(binding) {
                        pointMessageText.visibility = View.GONE
                        historyMessageText.visibility = View.GONE
                        statusMessageText.setText(R.string.receiptDuplicate)
                    }
                }
                ReceiptHistoryInfoVO.ReceiptStatus.RECEIPT_CANNOT_USE -> {
                    with(binding) {
                        pointMessageText.visibility = View.GONE
                        historyMessageText.visibility = View.GONE
                        statusMessageText.setText(R.string.receiptCannotUse)
                    }
                }
                else -> {
                    with(binding) {
                        pointMessageText.visibility = View.GONE
                        historyMessageText.visibility = View.GONE
                        statusMessageText.text = String.format("%s\n%s", context.getString(R.string.analyzeFailed), context.getString(R.string.receiptRetake))
                    }
                }
            }
    }

    fun setReceipt(list: ReceiptHistoryInfoVO.Receipt) {
        this.receipt = list
        // Notifying makes the ListView call getView again, so the new receipt is bound right away.
        this.notifyDataSetChanged()
    }

    /**
     * The parent must be a ListView whose adapter has a nonzero count, or the cast or the division
     * throws. Integer division sets the row height: for example, a 1000-pixel list with 1 row
     * gives 1000, and with 3 rows it would give 333.
     */
    fun adjustItemHeight(view: View, viewGroup: ViewGroup): View {
        val fillHeight = viewGroup.height
        val itemNum = (viewGroup as ListView).adapter.count
        val itemHeight = fillHeight / itemNum
        val params = view.layoutParams
        params.height = itemHeight
        view.setLayoutParams(params)
        return view
    }
}
