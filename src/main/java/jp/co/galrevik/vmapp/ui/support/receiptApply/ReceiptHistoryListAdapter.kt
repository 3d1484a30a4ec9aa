/*
 * Adapts the receipt history list to a ListView, one row per entry in the receiptList set through
 * setReceiptInfo. Each getView reuses the tagged binding and resets every row section to its
 * default visibility. The entry then binds itself through setUpAdapter with its receiptStatus.
 */
package jp.co.galrevik.vmapp.ui.support.receiptApply

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import unnamed.ListItemReceiptHistoryBinding

class ReceiptHistoryListAdapter(private val context: Context) : BaseAdapter() {
    private var receiptInfo: ReceiptHistoryInfoVO? = null

    override fun getCount(): Int {
        // The count is 0 while no info or no list has been set.
        return this.receiptInfo?.receiptList?.size ?: 0
    }

    override fun getItem(position: Int): ReceiptHistoryInfoVO.Receipt? {
        return this.receiptInfo?.receiptList?.let { list -> list.getOrNull(position) }
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val binding: ListItemReceiptHistoryBinding
        if (view == null) {
            binding = ListItemReceiptHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            binding.root.tag = binding
        } else {
            binding = view.tag as ListItemReceiptHistoryBinding
        }
        // Resetting first keeps sections shown for a previous entry from carrying over into a
        // recycled row.
        resetRowVisibility(binding)
        bindReceiptRow(position, binding)

        return binding.root
    }

    fun resetRowVisibility(binding: ListItemReceiptHistoryBinding) {
        with(binding) {
            mainInfoArea.visibility = View.VISIBLE
            extraInfoArea.visibility = View.GONE
            subInfoArea.visibility = View.VISIBLE
            extraMessageText.visibility = View.GONE
            extraNoteText.visibility = View.GONE
            pointArea.visibility = View.GONE
            pointDetailText.visibility = View.GONE
        }
    }

    fun bindReceiptRow(position: Int, binding: ListItemReceiptHistoryBinding) {
        this.receiptInfo?.receiptList?.let { list ->
            list.getOrNull(position)?.apply {
                this.setUpAdapter(binding, this.receiptStatus)
            }
        }
    }

    fun setReceiptInfo(list: ReceiptHistoryInfoVO) {
        this.receiptInfo = list
        this.notifyDataSetChanged()
    }
}
