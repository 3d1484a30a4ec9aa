/*
 * Shows a paged list of notices. onCreate builds the list view, takes a location and starts the
 * first fetch. Each response is parsed into newsList, which updateNewsList then appends to the
 * adapter's list. Scrolling to the last row calls loadNextPage, which fetches again with the
 * nextKey cursor from the previous response, but only if that page returned exactly ten items and
 * no fetch is running. Tapping a row records a tracking event and opens the detail screen, with a
 * one-second lock against repeated taps. A review prompt created in onCreate waits until onResume
 * to be shown.
 */
package jp.co.galrevik.vmapp.ui.news;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivityTask;
import unnamed.RateDialogs;
import unnamed.NewsApi;
import unnamed.ArticleType;
import unnamed.Logger2;
import unnamed.AppUtils;
import unnamed.ApiResponse;
import unnamed.JsonUtils;
import unnamed.HttpAsyncTask;

/**
 * お知らせ一覧画面
 */
public class NoticeActivity extends BaseActivity implements NewsListAdapter.OnNewsClickListener {
    /**
     * Request codes pass through fetchCategoryNews and come back into handleNoticeResponse, which
     * ignores any other code.
     */
    private final static int FIRST_REQUEST = 0;
    private final static int SECOND_REQUEST = 2;
    /**
     * Holds only the page being fetched: requestNews replaces it before each call, and
     * updateNewsList copies it into the adapter's list.
     */
    public List<V3NewsVO> newsList = null;
    public NewsListAdapter newsAdapter;
    /**
     * Paging cursor from the last parsed response; null means paging starts from the first page.
     */
    public String nextKey = null;
    public Location location;
    /**
     * The same four keys, each set to 1, are sent with the first request and with every later
     * page.
     */
    public HashMap<String, Integer> categoryCounts = new HashMap<>();
    /**
     * Set in loadNextPage and cleared only in updateNewsList, which both the success and error
     * callbacks reach, so repeated scroll callbacks start no second fetch while a page is in
     * flight.
     */
    public boolean isLoading;
    /**
     * Non-null only from onCreate until the next onResume shows it.
     */
    public RateDialogs pendingReviewDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The location is read once here, and every later page request reuses it.
        location = VmApp.getInstance().getBestLocation(locationManager);
        categoryCounts.put("stamp", 1);
        categoryCounts.put("ticket", 1);
        categoryCounts.put("prize", 1);
        categoryCounts.put("other", 1);
        this.initViews();
        // initViews must run first, because the response path uses newsAdapter and the layout
        // fields it sets.
        requestNews(FIRST_REQUEST, categoryCounts);

        // レビュー促進機能表示要求
        if (checkShowVmReviewFragment()) {
            pendingReviewDialog = RateDialogs.newInstance();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreenView();
        // The header is rebuilt on every resume with a back button and the news title.
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.strNews), VmHeaderLayout.RightButton.NONE);

        // 保留中のレビュー促進ダイアログを表示
        if (pendingReviewDialog != null) {
            pendingReviewDialog.show(getFragmentManager(), RateDialogs.class.getSimpleName());
            // Cleared after showing, so a later resume, such as returning from the detail screen,
            // does not show the prompt again.
            pendingReviewDialog = null;
        }
    }

    private void sendScreenView() {
        VmApp.getInstance().attachDataStore(this, "ニュース一覧（お知らせ）");
    }

    @Override
    public void onNewsClicked(int arrayNo, final V3NewsVO newsItem) {
        openNewsDetail(arrayNo, newsItem);
    }

    private final static int WAIT_TIME_MILLIS = 1000;
    public boolean isTapLocked = false;

    /**
     * 単一のお知らせ詳細を開く
     *
     * @param arrayNo      お知らせ一覧でのリスト要素番号
     * @param news お知らせ
     */
    public final void openNewsDetail(int arrayNo, final V3NewsVO news) {

        // While the lock is set, a tap is dropped with no tracking and no navigation.
        if (isTapLocked) {
            return;
        }
        isTapLocked = true;
        // The Handler uses the calling thread's looper, and resetTapLock runs after 1000 ms, so
        // any tap inside that window is ignored.
        new Handler().postDelayed(this::resetTapLock, WAIT_TIME_MILLIS);

        // One-based position plus "S" for top-displayed items and "L" otherwise; for example,
        // arrayNo 0 with isTopDisplay 1 gives "1_S", and arrayNo 4 with 0 gives "5_L".
        String trackingLabel = String.format("%1$d_%2$s", arrayNo + 1, news.isTopDisplay == 1 ? "S" : "L");

        VmApp.getInstance().updateSecureData("news-panel-tap",
                String.format("news_%1$d_information_%2$s", news.id, news.title),
                trackingLabel);

        // The id is passed as a string, and the article is opened as an INFO article.
        startNewsDetailActivity(news.id.toString(), ArticleType.INFO, false);
    }

    public final void resetTapLock() {
        isTapLocked = false;
    }

    /**
     * APIレスポンス
     *
     * @param response サーバーからのレスポンス
     */
    public final void handleNoticeResponse(Map<String, String> response, int requestCode) {
        if (requestCode == FIRST_REQUEST || requestCode == SECOND_REQUEST) {
            try {
                parseNoticeJson(response);
            } catch (JSONException e) {
                // A parse failure only prints the stack trace; newsList keeps the items parsed
                // before the failure, and the caller still appends them.
                e.printStackTrace();
            }
        }
    }

    public boolean hasMorePages;

    /**
     * @param requestCode 0:1回目　2:2回目のリクエスト
     */
    public void requestNews(int requestCode, HashMap<String, Integer> categoryCount) {
        // A fresh list on each call means updateNewsList appends only this page's items.
        newsList = new ArrayList<>();
        showProgress();
        NewsApi mApi = new NewsApi();
        String requestKey;
        // Follow-up pages send the saved cursor, while the first request clears it so paging
        // restarts.
        if (requestCode == SECOND_REQUEST) {
            requestKey = nextKey;
        } else {
            requestKey = null;
            nextKey = null;
        }
        // Cleared before the call, so scrolling cannot request another page until parseNoticeJson
        // sees a full page.
        setHasMorePages(false);
        mApi.fetchCategoryNews(requestCode, requestKey, location, categoryCount, new BaseActivityTask(this, this) {
            @Override
            public void onResponse(int responseCode, ApiResponse response) {
                Logger2.debug("newsLIST.onResponse.");
                // Parsing must fill newsList before updateNewsList copies it into the adapter.
                handleNoticeResponse(response.getMap(), requestCode);
                finishProgress();
                updateNewsList();

            }

            @Override
            public void onError(int errorCode, HttpAsyncTask error) {
                super.onError(errorCode, error);
                Logger2.debug("newsLIST.onError.");
                // On error, newsList is still the empty list created by this call, so nothing is
                // appended, but isLoading is reset and the empty view appears if the adapter has
                // no rows.
                updateNewsList();
                finishProgress();
            }
        });
    }

    public boolean hasMorePages() {
        return hasMorePages;
    }

    public void updateNewsList() {
        // Appends rather than replaces, so earlier pages stay above the new one.
        newsAdapter.getNewsList().addAll(newsList);
        newsAdapter.notifyDataSetChanged();
        // The choice between the list and the empty layout uses the adapter's total row count, not
        // just this page.
        if (newsAdapter.getCount() > 0) {
            newsLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            newsLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.newsEmptyMessage));
        }
        isLoading = false;
    }

    /**
     * お知らせ情報をJSON形式からVOに詰め直す
     */
    public final void parseNoticeJson(Map<String, String> response) throws JSONException {
        // Without a "notice" entry, newsList stays empty and hasMorePages stays false.
        if (response.containsKey("notice")) {
            JSONObject noticeJson = JsonUtils.parse(response.get("notice"));

            List<Map<String, String>> items = AppUtils.jsonArrayToMapList(noticeJson.getJSONArray("news"));

            // Reset first, so a response whose nextKey is null leaves no cursor.
            nextKey = null;
            if (!noticeJson.isNull("nextKey")) {
                nextKey = noticeJson.getString("nextKey");
            }

            for (Map<String, String> items2 : items) {
                V3NewsVO newsItem = NewsApi.parseNews(items2);
                newsList.add(newsItem);
            }
            // Only a page of exactly ten items allows another fetch; for example, 10 items sets
            // the flag and 7 leaves it false, which ends paging.
            if (newsList.size() == 10) {
                setHasMorePages(true);
            }
        }
    }

    public LinearLayout newsLayout, emptyLayout;
    public TextView emptyText;

    public final void initViews() {
        newsList = new ArrayList<>();
        ListView noticeListView = (ListView) findViewById(R.id.noticeList);
        newsAdapter = new NewsListAdapter(newsList, this, "notice");
        noticeListView.setAdapter(newsAdapter);

        noticeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list never triggers paging.
                if (totalItemCount == 0) {
                    return;
                }

                // For example, first 5, visible 5 and total 10 give 10, which equals the total, so
                // the last row is on screen and the next page is requested.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                //リストエンドの表示
                if (totalItemCount == lastVisibleItem) {
                    loadNextPage();
                }
            }
        });
        newsLayout = (LinearLayout) findViewById(R.id.newsLayout);
        emptyLayout = (LinearLayout) findViewById(R.id.noticeEmptyLayout);
        emptyText = (TextView) findViewById(R.id.noticeEmptyText);
    }

    public final synchronized void loadNextPage() {
        // Together with synchronized, this guard makes a call during a running fetch return at
        // once.
        if (isLoading) {
            Logger2.debug("通常ニュースを取得中です。");
            return;
        }
        // Stops once the last page returned fewer than ten items.
        if (newsList != null && !hasMorePages()) {
            Logger2.debug("全ての通常ニュースを取得済みです。");
            return;
        }
        isLoading = true;
        requestNews(SECOND_REQUEST, categoryCounts);
    }

    public void setHasMorePages(boolean hasMorePages) {
        this.hasMorePages = hasMorePages;
    }
}
