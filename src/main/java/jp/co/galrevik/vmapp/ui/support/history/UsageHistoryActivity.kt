/*
 * Shows the user's usage history. Each onResume fetches it through HistoryApiRequest, parses the
 * response body with Gson into UsageHistoryVO and shows the full list under the ALL tab. The three
 * tab buttons filter that cached VO in memory without fetching again. setTabSelect restyles the
 * tabs and removes the selected tab's click listener, and onClick builds the filtered list and
 * hands it to setUsageHistory, which switches between the list and the empty layouts. Adapter
 * callbacks and the purchase empty-state buttons open web views for pack ticket and pass history.
 */
package jp.co.galrevik.vmapp.ui.support.history

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zaltador.cokeon.R
import jp.co.galrevik.vmapp.common.AnalyticsTracker
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity
import jp.co.galrevik.vmapp.ui.WebViewActivity
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout
import jp.co.galrevik.vmapp.ui.home.HomeActivity
import jp.co.galrevik.vmapp.ui.pay.PayWebViewActivity
import unnamed.ActivityUsageHistoryBinding
import unnamed.AnalyticsEvent
import unnamed.ApiEndpoints
import unnamed.ApiResponse
import unnamed.BaseActivityTask
import unnamed.HistoryApiRequest
import unnamed.HttpAsyncTask
import com.google.gson.Gson
import unnamed.Logger

/**
 * 利用履歴画面
 */
class UsageHistoryActivity : BaseActivity(), View.OnClickListener {

    /**
     * リストタブの値
     */
    enum class HistoryTab {
        /**
         * ALL shows every entry, PURCHASE keeps entries whose getFilterCondition() is 1, and
         * NOTICE keeps entries whose getFilterImportantNews() is 1; onClick does this filtering.
         */
        ALL,
        PURCHASE,
        NOTICE
    }

    /**
     * Built in onCreate and filled later by setUsageHistory, which reaches this same instance
     * through binding.historyList.adapter.
     */
    private lateinit var adapter: HistoryListAdapter

    /**
     * レイアウトのバインディング
     */
    private lateinit var binding: ActivityUsageHistoryBinding

    /**
     * 利用履歴VO
     */
    private lateinit var usageHistoryVO: UsageHistoryVO

    /**
     * 利用履歴リスト
     */
    private var list: List<HistoryInfo>? = null

    /**
     * アクティビティ生成時処理
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUsageHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val headerTitle = resources.getString(R.string.strUsageHistory)
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, headerTitle, VmHeaderLayout.RightButton.NONE)

        // list is still null here because no fetch or tab tap has happened yet, so the adapter
        // starts with no data.
        adapter = HistoryListAdapter(this, list)

        adapter.setOnClickListener(object : HistoryListAdapter.OnClickListener {
            /**
             * パスリストタップ時に呼ばれる
             */
            override fun onPassClickListener() {
                showPassHistory()
            }

            /**
             * ティケットリストタップ時に呼ばれる
             */
            override fun onTicketClickListener() {
                showPackTicketHistory()
            }
        })

        binding.historyList.adapter = adapter
    }

    /**
     * 再表示時の処理
     */
    override fun onResume() {
        super.onResume()

        // Fetching here rather than in onCreate reloads the history on every return to this
        // screen, such as after a web view closes, and resets the tab to ALL.
        getHistory()

        VmApp.getInstance().clearTransactionError()
    }

    /**
     * 戻る時の終了処理
     */
    override fun finishAndBack() {
        super.finishAndBack()
        // 通常finish処理実行

        // 呼び出し元の指定があればホーム画面へ戻る
        if (intent.getBooleanExtra("needBackHome", false)) {
            // Runs only when the caller set needBackHome to true; the extra defaults to false.
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing HomeActivity in the
            // task.
            val intent = Intent(this, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
    }

    /**
     * 利用履歴取得
     */
    private fun getHistory() {
        // Both onResponse and onError call finishProgress, so the indicator is dismissed whether
        // the request succeeds or fails.
        showProgress()

        // 利用履歴取得APIを呼び出す
        HistoryApiRequest().execute(object : BaseActivityTask(this, this) {
            /**
             * API正常時の処理
             */
            override fun onResponse(
                resultCode: Int,
                response: ApiResponse
            ) {
                Logger.debug("usageHist.onResponse. $response")
                // This is the only place usageHistoryVO is assigned; onClick checks
                // ::usageHistoryVO.isInitialized before it reads from it. A body that is not valid
                // JSON for UsageHistoryVO makes Gson throw.
                usageHistoryVO = Gson().fromJson(response.body, UsageHistoryVO::class.java)

                // Always shows the unfiltered list under ALL, whichever tab was selected before
                // the reload, to match the setTabSelect(ALL) call in getHistory.
                setUsageHistory(usageHistoryVO.getHistories(), HistoryTab.ALL)

                finishProgress()
            }

            /**
             * API異常時の処理
             */
            override fun onError(
                resultCode: Int,
                httpRequestTask: HttpAsyncTask
            ) {
                super.onError(resultCode, httpRequestTask)
                Logger.debug("usageHist.onError.")
                // Passing null shows the empty state. usageHistoryVO is not cleared, so if an
                // earlier fetch succeeded, later tab taps still filter that earlier data.
                setUsageHistory(null, HistoryTab.ALL)

                finishProgress()
            }
        })

        // Called straight after execute(), not inside a callback, so the ALL styling and its
        // analytics event happen on every fetch whatever the response turns out to be.
        setTabSelect(HistoryTab.ALL)
    }

    /**
     * タブの見た目変更
     *
     * @param historyTab タブの値
     */
    private fun setTabSelect(historyTab: HistoryTab) {
        // The adapter is given the selected tab as well as the header buttons.
        adapter.setTabSelect(historyTab)
        // Each branch logs its own analytics event, including on the automatic ALL call from
        // getHistory. It gives the selected tab the red round background, the primary color and
        // fake bold text, and gives the other two tabs the gray background, tabTextColor and
        // normal weight.
        when (historyTab) {
            HistoryTab.ALL -> {
                // すべてタブ選択時
                AnalyticsTracker.trackEvent(this, AnalyticsEvent.HISTORY_TAP_ALLFILTER)
                binding.allButton.background = getDrawable(R.drawable.button_bg_white_round_red)
                binding.allText.setTextColor(getColor(R.color.colorPrimary))
                binding.allText.paint.isFakeBoldText = true

                binding.purchaseButton.background = getDrawable(R.drawable.button_bg_white_round_gray)
                binding.purchaseText.setTextColor(getColor(R.color.tabTextColor))
                binding.purchaseText.paint.isFakeBoldText = false

                binding.noticeButton.background = getDrawable(R.drawable.button_bg_white_round_gray)
                binding.noticeText.setTextColor(getColor(R.color.tabTextColor))
                binding.noticeText.paint.isFakeBoldText = false

                // In every branch exactly one tab has its listener set to null, so tapping the
                // active tab does nothing and only the other two reach onClick.
                binding.allButton.setOnClickListener(null)
                binding.purchaseButton.setOnClickListener(this)
                binding.noticeButton.setOnClickListener(this)
            }
            HistoryTab.PURCHASE -> {
                // 購入のみタブ選択時
                AnalyticsTracker.trackEvent(this, AnalyticsEvent.HISTORY_TAP_PURCHASEFILTER)
                binding.allButton.background = getDrawable(R.drawable.button_bg_white_round_gray)
                binding.allText.setTextColor(getColor(R.color.tabTextColor))
                binding.allText.paint.isFakeBoldText = false

                binding.purchaseButton.background = getDrawable(R.drawable.button_bg_white_round_red)
                binding.purchaseText.setTextColor(getColor(R.color.colorPrimary))
                binding.purchaseText.paint.isFakeBoldText = true

                binding.noticeButton.background = getDrawable(R.drawable.button_bg_white_round_gray)
                binding.noticeText.setTextColor(getColor(R.color.tabTextColor))
                binding.noticeText.paint.isFakeBoldText = false

                binding.allButton.setOnClickListener(this)
                binding.purchaseButton.setOnClickListener(null)
                binding.noticeButton.setOnClickListener(this)
            }
            HistoryTab.NOTICE -> {
                // お知らせのみタブ選択時
                AnalyticsTracker.trackEvent(this, AnalyticsEvent.HISTORY_TAP_NOTICEFILTER)
                binding.allButton.background = getDrawable(R.drawable.button_bg_white_round_gray)
                binding.allText.setTextColor(getColor(R.color.tabTextColor))
                binding.allText.paint.isFakeBoldText = false

                binding.purchaseButton.background = getDrawable(R.drawable.button_bg_white_round_gray)
                binding.purchaseText.setTextColor(getColor(R.color.tabTextColor))
                binding.purchaseText.paint.isFakeBoldText = false

                binding.noticeButton.background = getDrawable(R.drawable.button_bg_white_round_red)
                binding.noticeText.setTextColor(getColor(R.color.colorPrimary))
                binding.noticeText.paint.isFakeBoldText = true

                binding.allButton.setOnClickListener(this)
                binding.purchaseButton.setOnClickListener(this)
                binding.noticeButton.setOnClickListener(null)
            }
        }
    }

    /**
     * 利用履歴表示
     *
     * @param historyList 利用履歴リスト
     * @param tab         選択タブ
     */
    private fun setUsageHistory(historyList: List<HistoryInfo>?, tab: HistoryTab) {
        // Null and empty lists are handled the same way.
        if (historyList == null || historyList.isEmpty()) {
            // The purchase-specific empty layout appears only on the PURCHASE tab, while
            // emptyHistoryLayout below is shown for every tab.
            binding.purchaseEmptyLayout.visibility = if (tab == HistoryTab.PURCHASE) View.VISIBLE else View.GONE
            binding.historyList.visibility = View.GONE
            // チケット・パス履歴表示ボタン設定
            if (tab == HistoryTab.PURCHASE) {
                // These listeners are set only in the empty PURCHASE state and replace any
                // listener set by an earlier call.
                binding.packTicketButton.setOnClickListener {
                    showPackTicketHistory()
                }
                binding.passHistoryButton.setOnClickListener {
                    showPassHistory()
                }
            }
            binding.emptyHistoryLayout.visibility = View.VISIBLE
            when (tab) {
                // The label passed to attachDataStore depends on both the tab and whether the list
                // is empty, which gives six distinct labels in this method.
                HistoryTab.ALL -> VmApp.getInstance().attachDataStore(this, "利用履歴（全て　履歴0件）")
                HistoryTab.PURCHASE -> VmApp.getInstance()
                        .attachDataStore(this, "利用履歴（購買のみ　履歴0件）")
                HistoryTab.NOTICE -> VmApp.getInstance()
                        .attachDataStore(this, "利用履歴（お知らせのみ　履歴0件）")
            }
        } else {
            // With entries present, both empty layouts are hidden, and the list is pushed to the
            // adapter and refreshed with notifyDataSetChanged.
            binding.purchaseEmptyLayout.visibility = View.GONE
            binding.historyList.visibility = View.VISIBLE
            binding.emptyHistoryLayout.visibility = View.GONE
            when (tab) {
                HistoryTab.ALL -> VmApp.getInstance().attachDataStore(this, "利用履歴（全て）")
                HistoryTab.PURCHASE -> VmApp.getInstance().attachDataStore(this, "利用履歴（購買のみ）")
                HistoryTab.NOTICE -> VmApp.getInstance().attachDataStore(this, "利用履歴（お知らせのみ）")
            }
            (binding.historyList.adapter as HistoryListAdapter).setList(historyList)
            (binding.historyList.adapter as HistoryListAdapter).notifyDataSetChanged()
        }
    }

    /**
     * パックチケット履歴を表示
     */
    private fun showPackTicketHistory() {
        AnalyticsTracker.trackEvent(this, AnalyticsEvent.HISTORY_TAP_PACKTICKET)
        // The intent is built from the application context. The title extra is the string resource
        // id, an Int, not the resolved text.
        val intent = Intent(VmApp.getAppContext(), WebViewActivity::class.java)
        intent.putExtra("url", ApiEndpoints.getPackTicketHistoryWebUrl())
        intent.putExtra("title", R.string.strExchangeableHistoryTitle)
        startActivity(intent)
    }

    /**
     * パス決済履歴を表示
     */
    private fun showPassHistory() {
        AnalyticsTracker.trackEvent(this, AnalyticsEvent.HISTORY_TAP_PASS)
        // Opens PayWebViewActivity instead of the WebViewActivity used for pack tickets.
        val intent = Intent(VmApp.getAppContext(), PayWebViewActivity::class.java)
        intent.putExtra("url", ApiEndpoints.getPassPaymentHistoryWebUrl())
        intent.putExtra("title", R.string.passHistoryWebViewTitle)
        startActivity(intent)
    }

    /**
     * OnCLickイベント
     * @param v クリックされたレイアウト
     */
    override fun onClick(v: View?) {
        // Views with any other id, and a null view, are ignored.
        when (v?.id) {
            R.id.layout_all -> {
                setTabSelect(HistoryTab.ALL)
                // If the user taps before the first successful response, usageHistoryVO is
                // uninitialized, list becomes null and the empty state is shown.
                list = if (::usageHistoryVO.isInitialized) usageHistoryVO.getHistories() else null
                setUsageHistory(list, HistoryTab.ALL)
            }
            R.id.layout_purchase -> {
                setTabSelect(HistoryTab.PURCHASE)
                // The filter always starts from the full VO list, so switching tabs never narrows
                // an already filtered list. For example, entries with filter conditions 1, 0 and 1
                // give a two-item list.
                list = (if (::usageHistoryVO.isInitialized) usageHistoryVO.getHistories() else null)?.filter { item ->
                    item.getFilterCondition() == 1
                }
                setUsageHistory(list, HistoryTab.PURCHASE)
            }
            R.id.layout_notice -> {
                setTabSelect(HistoryTab.NOTICE)
                // Same pattern as the purchase tab but keyed on getFilterImportantNews. A null
                // result from an uninitialized VO stays null through ?.filter.
                list = (if (::usageHistoryVO.isInitialized) usageHistoryVO.getHistories() else null)?.filter { item ->
                    item.getFilterImportantNews() == 1
                }
                setUsageHistory(list, HistoryTab.NOTICE)
            }
        }
    }
}
