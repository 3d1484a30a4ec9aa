/*
 * Shows the user's usage history in four swipeable tabs: all, purchase, ticket and campaign.
 * onCreate builds the pager and tabs first, then starts an asynchronous history request. Its
 * callback parses each row, sorts the items into per-category lists by historyType and asks every
 * tab fragment to refresh; the public getters expose those lists. The current page index is shared
 * by the page listener and updateTitle, which hands a matching title string to the app's data
 * store.
 */
package jp.co.galrevik.vmapp.ui.support.history;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.AppLog;
import unnamed.HistoryFragment;
import unnamed.HistoryPagerAdapter;
import unnamed.HttpAsyncTask;
import unnamed.UsageHistoryApi;
import unnamed.UsageHistoryItem;

/**
 * 利用画面
 */
public class UtilizationHistoryActivity extends BaseActivity {

    /** ページャ */
    private ViewPager viewPager;

    /** タブ indexに紐づくFragment情報 */
    private Map<CharSequence, Fragment> tabFragments;

    /** 全ての利用履歴リスト */
    private List<UsageHistoryItem> allItems = null;
    /** 利用履歴リスト（チケット）*/
    private List<UsageHistoryItem> ticketItems = null;
    /** 利用履歴リスト（購入）*/
    private List<UsageHistoryItem> purchaseItems = null;
    /** 利用履歴リスト（キャンペーン）*/
    private List<UsageHistoryItem> campaignItems = null;

    /**
     * Index of the current pager page, expected to be 0–3. It is set from the "tabIndex" intent
     * extra in setupTabs and by onPageSelected, and read by updateTitle.
     */
    private int selectedTab = 0;

    /**
     * Lets onPageSelected skip the title update for the first selection event it receives.
     */
    private boolean firstSelection = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vm_history);
        // タイトル
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getResources().getString(R.string.strUsageHistory), VmHeaderLayout.RightButton.NONE);
        // Tabs are built before the request starts, so refreshTabFragments finds fragments to
        // refresh when the response arrives.
        setupTabs();
        loadHistory();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.info("onStart is called.");
        // Publishes the title for the current selectedTab each time the activity comes to the
        // foreground, not only when pages change.
        updateTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.info("onResume is called.");
    }

    /**
     * 利用履歴を読み込みます。
     */
    public void loadHistory() {

        // The progress indicator is dismissed in both callback branches, on error and on response.
        showProgress();

        // リスト初期化
        allItems = new ArrayList<UsageHistoryItem>();
        // Every list is replaced with an empty one before the request. The getters return empty
        // lists until the response is handled, and the lists stay empty if the request fails.
        ticketItems = new ArrayList<UsageHistoryItem>();
        purchaseItems = new ArrayList<UsageHistoryItem>();
        campaignItems = new ArrayList<UsageHistoryItem>();

        // 利用履歴
        UsageHistoryApi usageHist = new UsageHistoryApi();
        usageHist.request(new ApiCallback(this) {
            @Override
            public void onError(final int responseCode, final HttpAsyncTask error) {
                // On error the fragments are not refreshed, so they keep whatever they showed
                // before.
                super.onError(responseCode, error);
                AppLog.debug("usageHist.onError.");
                finishProgress();
            }

            @Override
            public void onResponse(int responseCode, ApiResponse response) {
                AppLog.debug("usageHist.onResponse.");
                // Each row is a string map; the fields historyType, created and usageText are read
                // from it into one item.
                List<Map<String, String>> results = response.getList();
                for (Map<String, String> item : results) {
                    UsageHistoryItem usageHistory = new UsageHistoryItem();
                    usageHistory.setHistoryType(JsonParser.parseNonNullInt("historyType", item).intValue());
                    usageHistory.setCreated(JsonParser.parseNonNullString("created", item));
                    usageHistory.setUsageText(JsonParser.parseNonNullString("usageText", item));
                    // 全ての利用履歴リストへ追加
                    allItems.add(usageHistory);
                }

                // 購入、チケット、キャンペーンリストへ振り分け
                for (UsageHistoryItem item : allItems) {
                    // Type 1 goes to purchase, 2 to ticket and 3 to campaign; any other value
                    // stays only in allItems. For example, types 1, 2, 1, 5 give four items in
                    // all, two in purchase, one in ticket and none in campaign.
                    switch (item.getHistoryType()) {
                        case 2: {
                            ticketItems.add(item);
                            break;
                        }
                        case 1: {
                            purchaseItems.add(item);
                            break;
                        }
                        case 3: {
                            campaignItems.add(item);
                            break;
                        }
                    }
                }

                // Fragments are refreshed only after every list is filled, and progress is
                // dismissed afterwards.
                refreshTabFragments();

                finishProgress();
            }
        });

    }

    /**
     * タブの初期設定
     */
    private void setupTabs() {

        AppLog.trace();

        AppLog.info("setTabLayout start...");

        // タブ用Fragmentを定義
        tabFragments = new LinkedHashMap<CharSequence, Fragment>();
        // The LinkedHashMap keeps insertion order, so pager positions are All 0, Purchase 1,
        // Ticket 2, Campaign 3. This matches the custom tab views below and the cases in
        // updateTitle.
        HistoryFragment tabAll = HistoryFragment.newInstance(0);
        HistoryFragment tabPurchase = HistoryFragment.newInstance(2);
        HistoryFragment tabTicket = HistoryFragment.newInstance(1);
        HistoryFragment tabCampaign = HistoryFragment.newInstance(3);
        tabFragments.put("All", tabAll);
        tabFragments.put("Purchase", tabPurchase);
        tabFragments.put("Ticket", tabTicket);
        tabFragments.put("Campaign", tabCampaign);

        // ページャーアダプタ設定
        HistoryPagerAdapter adapter = new HistoryPagerAdapter(getFragmentManager(), tabFragments);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        // The extra is read as a string and parsed; a non-numeric value makes Integer.parseInt
        // throw NumberFormatException. If the extra is absent, page 0 is kept.
        String tabIndex = getIntent().getStringExtra("tabIndex");
        if (tabIndex != null) {
            selectedTab = Integer.parseInt(tabIndex);
        }

        // The listener is attached after this call, so this initial jump is not reported to
        // onPageSelected.
        viewPager.setCurrentItem(selectedTab);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // A limit of 3 keeps all four pages alive (the current one plus three others), so each
        // fragment stays in memory to receive refresh.
        viewPager.setOffscreenPageLimit(3);

        // タブ切替設定
        TabLayout tabLayout = (TabLayout) findViewById(R.id.historyCategory);
        // setupWithViewPager creates one tab per adapter page, so getTabAt(0) to getTabAt(3) below
        // rely on the adapter having four pages.
        tabLayout.setupWithViewPager(viewPager);

        // 着色処理
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 「利用履歴（全て）」
        TabLayout.Tab allTab = tabLayout.getTabAt(0);
        View allTabView = layoutInflater.inflate(R.layout.tab_history, null);
        TextView allTextView = (TextView) allTabView.findViewById(R.id.tabText);
        allTextView.setText(getString(R.string.strAllUsageHistory));
        // Copies the TabLayout's colour state list so the custom text still changes between the
        // selected and unselected colours.
        allTextView.setTextColor(tabLayout.getTabTextColors());
        allTab.setCustomView(allTabView);
        // 「利用履歴（購入）」
        TabLayout.Tab purchaseTab = tabLayout.getTabAt(1);
        View purchaseTabView = layoutInflater.inflate(R.layout.tab_history, null);
        TextView purchaseTextView = (TextView) purchaseTabView.findViewById(R.id.tabText);
        purchaseTextView.setText(getString(R.string.strBuyUsageHistory));
        purchaseTextView.setTextColor(tabLayout.getTabTextColors());
        purchaseTab.setCustomView(purchaseTabView);
        // 「利用履歴（チケット）」
        TabLayout.Tab ticketTab = tabLayout.getTabAt(2);
        View ticketTabView = layoutInflater.inflate(R.layout.tab_history, null);
        TextView ticketTextView = (TextView) ticketTabView.findViewById(R.id.tabText);
        ticketTextView.setText(getString(R.string.strTicketUsageHistory));
        ticketTextView.setTextColor(tabLayout.getTabTextColors());
        ticketTab.setCustomView(ticketTabView);
        // 「利用履歴（キャンペーン）」
        TabLayout.Tab campaignTab = tabLayout.getTabAt(3);
        View campaignTabView = layoutInflater.inflate(R.layout.tab_history, null);
        TextView campaignTextView = (TextView) campaignTabView.findViewById(R.id.tabText);
        campaignTextView.setText(getString(R.string.strCampaignUsageHistory));
        campaignTextView.setTextColor(tabLayout.getTabTextColors());
        campaignTab.setCustomView(campaignTabView);

        AppLog.trace();

    }

    /**
     * ページ切り替わり時のリスナー定義
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            AppLog.debug("onPageScrolled position=" + position +
                    ", positionOffset=" + positionOffset +
                    ", positionOffsetPixels=" + positionOffsetPixels);
        }

        @Override
        public void onPageSelected(final int position) {

            AppLog.debug("onPageSelected position=" + position);

            // selectedTab is updated on every selection, even when the title update is skipped, so
            // onStart later publishes the right title.
            selectedTab = position;

            // 初回の選択ではタイトルを更新しない
            if (!firstSelection) {
                updateTitle();
            } else {
                firstSelection = false;
            }

        }

        @Override
        public void onPageScrollStateChanged(final int state) {
        }

    };

    /**
     * These return the activity's current list objects. They are null until loadHistory first runs
     * and are replaced by each later call to loadHistory.
     */
    public List<UsageHistoryItem> getAllItems() {
        return allItems;
    }

    public List<UsageHistoryItem> getPurchaseItems() {
        return purchaseItems;
    }

    public List<UsageHistoryItem> getTicketItems() {
        return ticketItems;
    }

    public List<UsageHistoryItem> getCampaignItems() {
        return campaignItems;
    }

    /**
     * タブの Fragment をリフレッシュします。
     */
    private void refreshTabFragments() {
        // Guards the case where the response arrives before setupTabs has created the map.
        if (tabFragments != null) {
            for (CharSequence key : tabFragments.keySet()) {
                // The cast holds because setupTabs puts only HistoryFragment instances into the
                // map.
                HistoryFragment fr = (HistoryFragment) tabFragments.get(key);
                fr.refresh();
            }
        }
    }

    private void updateTitle() {
        // For an index outside 0–3 the title stays empty, and it is still passed on below.
        String title = "";
        switch(selectedTab) {
            case 0:
                title = "利用履歴（全て）";
                break;
            case 1:
                title = "利用履歴（購入）";
                break;
            case 2:
                title = "利用履歴（チケット）";
                break;
            case 3:
                title = "利用履歴（キャンペーン）";
                break;
        }

        // The title is handed to the application singleton rather than set on this screen's
        // header.
        VmApp.getInstance().attachDataStore(title);
    }

}
