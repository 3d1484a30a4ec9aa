/*
 * Shows a user's purchase history and ticket-use history as two pages of rows in one ListView,
 * with two toggle buttons that swap which adapter is bound. onStart requests the first page of
 * each history, and each request's callback turns the response's row maps into items, appends them
 * to an adapter and saves the response's "sinceId" as the cursor for the next page. A scroll
 * listener asks for the next page of the visible history when the last row comes into view. The
 * showingPurchases flag, the in-progress flags and the all-loaded flags are shared by the buttons,
 * the scroll listener and the callbacks, and they decide which requests go out and which views a
 * response may change.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.AppLog;
import unnamed.HistoryApi;
import unnamed.PurchaseHistoryAdapter;
import unnamed.PurchaseHistoryItem;
import unnamed.TicketHistoryAdapter;
import unnamed.TicketHistoryItem;
import unnamed.AsyncRequestTask;

public class VmHistoryActivity extends BaseActivity {

    /**
     * The two button handlers set this. The scroll listener reads it to choose which history to
     * extend, and both callbacks read it to decide whether they may change the shared empty
     * message and list visibility.
     */
    private boolean showingPurchases = true; // 今表示されているのが購入履歴ならtrue

    private ListView historyListView;

    private PurchaseHistoryAdapter purchaseAdapter;
    private TicketHistoryAdapter ticketAdapter;
    /**
     * Each flag is set when a request starts and cleared on every response and on error. The
     * loadMore methods skip while it is true, so repeated onScroll calls at the bottom of the list
     * do not send a second request with the same cursor.
     */
    private boolean purchaseRequestInProgress = false;
    private boolean ticketRequestInProgress = false;

    /**
     * These are the lists the adapters are built on. The empty checks in onStart and in the button
     * handlers read these lists, not the adapters.
     */
    private final List<PurchaseHistoryItem> purchaseHistoryItems
            = new ArrayList<>();
    private final List<TicketHistoryItem> ticketHistoryItems
            = new ArrayList<>();

    private TextView emptyMessageView;
    private ProgressBar progressBar;

    /**
     * Each flag is set only when a response carries no next cursor. Nothing shown resets it, so
     * later scrolls to the bottom only log a message.
     */
    private boolean allPurchasesLoaded;
    private boolean allTicketsLoaded;
    /**
     * Each cursor is sent as sinceId with the next request. It starts at 0 for the first page and
     * is replaced by the "sinceId" of each response that has one.
     */
    private long purchaseSinceId; // 次の購入履歴データの取得位置用
    private long ticketSinceId; // 次のチケット利用履歴データの取得位置用
    /**
     * This becomes true on the first scroll-state change and is never set back. onScroll can also
     * fire while the list is first laid out, and a short list already shows its last row then, so
     * this flag stops paging until the user has scrolled at least once.
     */
    private boolean userScrolled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated here, because onStart looks up its views by id.
        setContentView(R.layout.activity_vm_history);
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK,
                "購入履歴・チケット利用履歴",
                VmHeaderLayout.RightButton.NONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        VmApp.getInstance().attachDataStore("購入履歴");

        final ImageButton purchaseButton
                = (ImageButton) findViewById(R.id.vmPurchaseHistoryButton);
        final ImageButton ticketButton
                = (ImageButton) findViewById(R.id.vmTicketHistoryButton);

        // The callbacks use these views when responses arrive, so the lookups happen before the
        // first requests are made.
        historyListView = (ListView) findViewById(R.id.vmHistoryListView);
        emptyMessageView = (TextView) findViewById(R.id.historyEmptyMsg); // 履歴がないときのメッセージ
        progressBar = (ProgressBar) findViewById(R.id.historyEmptyProgress);

        // Both histories are requested at once, each with its own saved cursor, so both tabs can
        // be filled. The empty check below reads the lists as they stand when it runs. Rows from
        // these requests are added later, by the callbacks.
        loadPurchaseHistory(purchaseSinceId); // 購入履歴
        loadTicketHistory(ticketSinceId); // チケット利用履歴

        purchaseAdapter = new PurchaseHistoryAdapter(this, 0,
                purchaseHistoryItems);
        ticketAdapter = new TicketHistoryAdapter(this, 0,
                ticketHistoryItems);

        // The purchase tab starts selected, which matches the initial true value of
        // showingPurchases and the activated states set below.
        historyListView.setAdapter(purchaseAdapter);

        // An empty purchase list hides the ListView and shows the purchase-empty text in its
        // place. Otherwise the message is hidden and the list is shown.
        if (purchaseHistoryItems == null || purchaseHistoryItems.size()
                == 0) {

            historyListView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.VISIBLE);
            emptyMessageView.setText(R.string.purchaseHistoryEmptyMsg);

            AppLog.debug("purchaseHistoryItems nothing");
        } else {

            emptyMessageView.setVisibility(View.GONE);
            historyListView.setVisibility(View.VISIBLE);

            AppLog.debug("purchaseHistoryItems == " + purchaseHistoryItems);
        }

        purchaseButton.setActivated(true);
        ticketButton.setActivated(false);
        // Selecting a tab rebinds the adapter, recomputes the empty-message state from that tab's
        // backing list and swaps the two buttons' activated states.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flag must change with the adapter, so that later responses and scroll
                // events target the history now on screen.
                showingPurchases = true;

                historyListView.setAdapter(purchaseAdapter);

                if (purchaseHistoryItems == null
                        || purchaseHistoryItems.size() == 0) {

                    historyListView.setVisibility(View.GONE);
                    emptyMessageView.setVisibility(View.VISIBLE);
                    emptyMessageView.setText(R.string.purchaseHistoryEmptyMsg);

                    AppLog.debug("purchaseHistoryItems nothing");
                } else {

                    emptyMessageView.setVisibility(View.GONE);
                    historyListView.setVisibility(View.VISIBLE);

                    AppLog.debug("purchaseHistoryItems = " + purchaseHistoryItems);
                }

                purchaseButton.setActivated(true);
                ticketButton.setActivated(false);
            }
        });
        ticketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From here on, ticket responses update the visible views and bottom-of-list
                // scrolls page the ticket history.
                showingPurchases = false;

                historyListView.setAdapter(ticketAdapter);

                if (ticketHistoryItems == null || ticketHistoryItems.size()
                        == 0) {

                    historyListView.setVisibility(View.GONE);
                    emptyMessageView.setVisibility(View.VISIBLE);
                    // The ticket tab uses its own empty text, which replaces the purchase text the
                    // shared view may still hold.
                    emptyMessageView.setText(R.string.ticketHistoryEmptyMsg);

                    AppLog.debug("usedTicketHistoryItems nothing");
                } else {

                    emptyMessageView.setVisibility(View.GONE);
                    historyListView.setVisibility(View.VISIBLE);

                    AppLog.debug("usedTicketHistoryItems == " + ticketHistoryItems);
                }

                purchaseButton.setActivated(false);
                ticketButton.setActivated(true);
            }
        });

        // This listener triggers paging. It is attached to the single ListView, so it serves
        // whichever adapter is bound at the time.
        historyListView.setOnScrollListener(
                new AbsListView.OnScrollListener() {
                    @Override public void onScrollStateChanged(AbsListView view,
                            int scrollState) {
                        userScrolled = true;
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisible,
                            int visibleCount,
                            int totalCount) {

                        AppLog.debug("totalItemCount = " + totalCount
                                + ", firstVisibleItem = " + firstVisible
                                + ", visibleItemCount = " + visibleCount);

                        // The last row is visible when the first visible position plus the visible
                        // count reaches the total. For example, with 20 rows, first visible 14 and
                        // 6 visible, 14 + 6 = 20, so the next page is requested.
                        if (totalCount == (firstVisible + visibleCount)) {
                            if (userScrolled) {
                                if (showingPurchases) {
                                    // 見えていたものが購入履歴ならば
                                    AppLog.debug("addPurchaseHists...");
                                    loadMorePurchases();
                                } else {
                                    // チケット利用履歴ならば
                                    AppLog.debug("addTicketHists...");
                                    loadMoreTickets();
                                }
                            }
                        }
                    }
                });
    }

    // 購入履歴をさらに取得
    private synchronized void loadMorePurchases() {

        AppLog.debug("inProcessOfGettingPurchaseHist=" + purchaseRequestInProgress);

        // The method is synchronized on the activity, and together with the flag it starts a
        // request only when none is in flight and the end of the history has not been reached. In
        // every other case it only logs.
        if (!purchaseRequestInProgress) {

            if (allPurchasesLoaded) {
                AppLog.debug("全ての購入履歴を取得済みです。");
            } else {
                // Paging continues from the cursor saved by the last successful response.
                loadPurchaseHistory(purchaseSinceId);
            }
        }
    }

    // 購入履歴の取得
    public void loadPurchaseHistory(long sinceId) {

        // The flag and the spinner are set before the request goes out, and both callback paths
        // clear them.
        purchaseRequestInProgress = true;
        progressBar.setVisibility(View.VISIBLE);

        HistoryApi api = new HistoryApi();
        // Each request asks for a page of 20 rows, starting after the given cursor.
        api.fetchPurchaseHistory(
                sinceId,
                20,
                new ApiCallback(this) {
                    @Override
                    public void onError(int code,
                            int count,
                            AsyncRequestTask err) {
                        super.onError(code, count, err);
                        // After an error only the spinner and the flag are reset. purchaseSinceId
                        // keeps its value, so the next scroll to the bottom asks for the same page
                        // again.
                        progressBar.setVisibility(View.GONE);
                        purchaseRequestInProgress = false;
                    }

                    @Override
                    public void onResponse(
                            int code,
                            ApiResponse res) {

                        AppLog.debug("getPurchaseHist.onResponse.");

                        // The response carries the rows as a list of string maps, and the
                        // next-page cursor in its top-level map.
                        List<Map<String, String>> purchaseHists = res.getList();
                        String sinceIdOfVmHistory
                                = res.getMap().get("sinceId");

                        // A missing key and the literal string "null" both mean there is no next
                        // page. In that case the rows in this response are not converted.
                        if ((sinceIdOfVmHistory != null) && (!sinceIdOfVmHistory
                                .equals("null"))) {
                            // The cursor is stored before the rows are built. Long.parseLong
                            // throws NumberFormatException if the value is not a decimal long.
                            purchaseSinceId
                                    = Long.parseLong(sinceIdOfVmHistory);
                            AppLog.debug("sinceIdOfVmHistory==" + purchaseSinceId);

                            List<PurchaseHistoryItem> additionalItems
                                    = new ArrayList<>();

                            // Each row becomes one item. The description joins product name and
                            // volume with a space, so "Cola" and "500ml" give "Cola 500ml". A
                            // missing key shows up as the text "null", because of string
                            // concatenation.
                            for (Map<String, String> purchase : purchaseHists) {
                                PurchaseHistoryItem purchaseItem
                                        = new PurchaseHistoryItem();
                                purchaseItem.setDatetime(

                                        purchase.get("purchaseDatetime")
                                );

                                purchaseItem.setDescription(
                                        purchase.get("productName")
                                                + " "
                                                + purchase.get("productVolume")

                                );
                                additionalItems.add(purchaseItem);
                            }


                            // adapterに要素を追加

                            if (showingPurchases) {
                                // 購入履歴表示中に新たな購入履歴の取得が完了したら、その場でlistを更新
                                if (additionalItems.isEmpty()) {
                                    // 一件も履歴が存在しない場合
                                    emptyMessageView
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    // 表示する内容に何か含まれていれば
                                    emptyMessageView.setVisibility(View.GONE);
                                    historyListView
                                            .setVisibility(View.VISIBLE);

                                    // Rows are appended only when the purchase tab is on screen.
                                    // An empty page only shows the empty message and leaves the
                                    // list's visibility as it was.
                                    purchaseAdapter.addAll(
                                            additionalItems); // 購入履歴リストの最後にadditionalItemsの中身をすべて追加
                                    purchaseAdapter
                                            .notifyDataSetChanged(); // adapterのデータ更新完了を知らせる。

                                    AppLog.debug(
                                            "purchaseItems.addAll(additionalItems) "
                                                    + "finish. liseSize="
                                                    + additionalItems.size());
                                }
                            }

                            // The flag is cleared only after the rows are appended, so a scroll
                            // event that arrives in between cannot request the next page early.
                            purchaseRequestInProgress = false;
                            progressBar.setVisibility(View.GONE);

                        } else {
                            // sinceId が null であれば
                            // 最後の購入履歴まで取得したということ

                            AppLog.debug("次のデータがありません！");

                            purchaseRequestInProgress = false;
                            // Once this is set, loadMorePurchases stops issuing requests for the
                            // rest of this activity's life.
                            allPurchasesLoaded = true;
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                }
        );
    }

    // チケット利用履歴をさらに取得
    synchronized public void loadMoreTickets() {

        AppLog.debug("inProcessOfGettingTicketHist=" + ticketRequestInProgress);

        // This follows the same guard as loadMorePurchases: no request while one is in flight or
        // after the last page.
        if (!ticketRequestInProgress) {
            if (allTicketsLoaded) {
                AppLog.debug("全てのチケット利用履歴を取得済みです。");
            } else {
                loadTicketHistory(ticketSinceId);
            }
        }
    }

    // チケット利用履歴を取得する
    public void loadTicketHistory(long sinceId) {

        // The flag is set before the request, and both callback paths clear it again.
        ticketRequestInProgress = true;
        progressBar.setVisibility(View.VISIBLE);

        HistoryApi api = new HistoryApi();
        // Ticket history is paged in the same way as purchases, 20 rows per request from the saved
        // ticket cursor.
        api.fetchTicketHistory(
                sinceId,
                20,
                new ApiCallback(this) {

                    @Override
                    public void onError(int code,
                            int count,
                            AsyncRequestTask err) {
                        super.onError(code, count, err);
                        progressBar.setVisibility(View.GONE);
                        // ticketSinceId is unchanged after an error, so the next scroll to the
                        // bottom retries the same page.
                        ticketRequestInProgress = false;
                    }

                    @Override
                    public void onResponse(int code,
                            ApiResponse res) {

                        AppLog.debug("getTicketHist.onResponse.");

                        List<Map<String, String>> ticketHists = res.getList();
                        String sinceIdOfTicketHistory
                                = res.getMap().get("sinceId");

                        // The same end-of-history rule applies: a missing or "null" cursor stops
                        // paging without reading this response's rows.
                        if ((sinceIdOfTicketHistory != null)
                                && (!sinceIdOfTicketHistory.equals("null"))) {

                            ticketSinceId
                                    = Long.parseLong(sinceIdOfTicketHistory);
                            AppLog.debug("sinceIdOfTicketHistory=" + ticketSinceId);

                            List<TicketHistoryItem> additionalTicketHistItems
                                    = new ArrayList<>();

                            for (Map<String, String> p : ticketHists) {
                                TicketHistoryItem ticketHistoryItem
                                        = new TicketHistoryItem();
                                ticketHistoryItem
                                        .setUseDatetime(p.get("useDatetime"));

                                // Integer.valueOf throws NumberFormatException if "type" is
                                // missing or not a number.
                                int type = Integer
                                        .valueOf(p.get("type"));

                                // Type 0 gets the trial-drink-ticket wording, and any other value
                                // gets the regular drink-ticket wording. Both add product name and
                                // volume.
                                if (type == 0) {
                                    ticketHistoryItem.setDescription(
                                            "お試しドリンクチケットを"
                                                    + p.get("productName")
                                                    + " "
                                                    + p.get("productVolume")
                                                    + " と交換しました。"
                                    );
                                } else {
                                    ticketHistoryItem.setDescription(
                                            "ドリンクチケットを"
                                                    + p.get("productName")
                                                    + " "
                                                    + p.get("productVolume")
                                                    + " と交換しました。"
                                    );
                                }

                                additionalTicketHistItems
                                        .add(ticketHistoryItem);
                            }


                            // adapterに要素を追加
                            // チケット利用履歴表示中に新たなチケット利用履歴の取得が完了したら、その場でlistを更新

                            if (!showingPurchases) {
                                // While the ticket tab is on screen, this response may change the
                                // shared empty message and list visibility, just as the purchase
                                // callback does for its own tab.
                                if (additionalTicketHistItems.isEmpty()) {
                                    // 一件も履歴が存在しない場合
                                    emptyMessageView
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    // 表示する内容に何か含まれていれば
                                    emptyMessageView.setVisibility(View.GONE);
                                    historyListView
                                            .setVisibility(View.VISIBLE);

                                    ticketAdapter.addAll(
                                            additionalTicketHistItems); // チケット利用履歴リストの最後にadditionalTicketHistItemsの中身をすべて追加
                                    ticketAdapter
                                            .notifyDataSetChanged(); // adapterのデータ更新完了を知らせる。

                                    AppLog.debug(
                                            "setTicketHists.addAll(additionalTicketHistItems) "
                                                    + "finish. liseSize="
                                                    + additionalTicketHistItems
                                                    .size());
                                }
                            }

                            // 購入履歴を表示中でもチケット利用履歴は追加しておく
                            if (showingPurchases) {

                                // While the purchase tab is on screen, ticket rows are still
                                // appended, so they are present when the user switches tabs. The
                                // shared empty message is left alone here, because the purchase
                                // tab owns it at that moment.
                                ticketAdapter.addAll(
                                        additionalTicketHistItems); // チケット利用履歴リストの最後にadditionalTicketHistItemsの中身をすべて追加
                                ticketAdapter
                                        .notifyDataSetChanged(); // adapterのデータ更新完了を知らせる。
                            }

                            // The flag is cleared after both branches have appended, and only then
                            // can the next ticket page be requested.
                            ticketRequestInProgress = false;
                            progressBar.setVisibility(View.GONE);

                        } else {
                            // sinceId が null であれば
                            // 最後のチケット利用履歴まで取得したということ

                            AppLog.debug("次のデータがありません！");

                            ticketRequestInProgress = false;
                            // Once this is set, loadMoreTickets stops issuing requests for the
                            // rest of this activity's life.
                            allTicketsLoaded = true;
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                }
        );
    }
}
