/*
 * Shows news in two ViewPager tabs, with campaigns at page 0 and notices at page 1, and loads
 * their lists through NewsApi. onCreate builds the tabs first and then calls loadNews. The API
 * callback parses each category's JSON into its list, paging key and has-more flag, then refreshes
 * the fragments, which read the data back through the getters. A latest publish date newer than
 * the saved read date turns the tab badge and the newly-arrived mark on, and selecting a tab marks
 * its date read and hides the badge. Item taps are held off by a one-second lock before the detail
 * screen opens.
 */
package jp.co.galrevik.vmapp.ui.news;

import androidx.fragment.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.zaltador.cokeon.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CampaignCallback;
import unnamed.CampaignFragment;
import unnamed.CampaignListener;
import unnamed.DateUtils;
import unnamed.JsonUtils;
import unnamed.NewsApi;
import unnamed.NewsItemListener;
import unnamed.NoticeFragment;
import unnamed.ApiResponse;
import unnamed.AppLogger;
import unnamed.RateDialogs;
import unnamed.ApiCallback;
import unnamed.TabPagerAdapter;
import unnamed.NewsSource;
import unnamed.ArticleType;
import unnamed.ViewTouchUtils;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import unnamed.AnalyticsScreen;
import unnamed.HttpAsyncTask;

public class NewsActivity extends BaseActivity implements
		CampaignFragment.Callback, NoticeFragment.Callback, NewsItemListener.Callback, NewsSource {

	// 現在のタブ位置
	public int currentTab = 0;

	/* ================================================================================
	 * 変数定義
	 * ================================================================================ */
	public Map<CharSequence, Fragment> tabFragments;

	/**
	 * Both lists are null until the first load; every loadNews call replaces them with new empty
	 * lists, which parseCampaigns and parseNotices then fill.
	 */
	public List<V3NewsVO> campaignNews = null;  // キャンペーンNEWSアイテムリスト
	public List<V3NewsVO> noticeNews = null;    // お知らせNEWSアイテムリスト

	/**
	 * Set from the response's nextKey, and reset to null when it is absent; loadNews sends it for
	 * a type 1 load and clears it for type 0.
	 */
	public String campaignNextKey = null;       // キャンペーンの次ページ判別用キー
	public String noticeNextKey = null;         // お知らせの次ページ判別キー

	/**
	 * Hold a latest publish date only while it is newer than the saved read date and not yet
	 * marked read; set back to null once it is stored through VmApp.
	 */
	public String campaignLatestDate = null;    // キャンペーン最新公開日時
	public String noticeLatestDate = null;      // お知らせ最新公開日時

	/**
	 * Set by onItemTapped and cleared by a Handler runnable one second later, so taps made in
	 * between are ignored.
	 */
	public boolean itemTapLocked = false; 		 // ニュースアイテムタップ時のロック用

    public CampaignFragment campaignFragment;
	public NoticeFragment noticeFragment;

	/**
	 * True only when the last parsed page held exactly 10 items; loadNews resets the flag of each
	 * category it fetches before it sends the request.
	 */
	public boolean campaignHasMore = false;
	public boolean noticeHasMore = false;

	public ViewPager viewPager;

	/**
	 * Created in onCreate when checkShowVmReviewFragment allows it, then shown and set to null in
	 * onResume.
	 */
	public RateDialogs reminderDialog;

    public Handler handler;

    // ニュース取得時に指定するカテゴリ
    public HashMap<String, Integer> categoryBadges = new HashMap<String, Integer>();
    /**
     * Value stored for each of the four categories that onCreate puts into categoryBadges.
     */
    public Integer defaultBadge = 1;

	/* ================================================================================
	 * 現在地
	 * ================================================================================ */
	public Location currentLocation;

	/* ================================================================================
	 * CampaignFragmentコールバック
	 * ================================================================================ */
	public CampaignCallback campaignCallback = null;              // コールバック
	/**
	 * After setUpTabs, both this field and campaignCallback point to campaignFragment; loadNews
	 * notifies them on error and on response.
	 */
	public CampaignListener campaignListener = null;          // リスナ

	/**
	 * ViewPagerのページ遷移リスナです。
	 * 本アクティビティーより本リスナを ViewPager に登録しています。
	 */
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			AppLogger.debug("onPageScrolled position=" + position + ", positionOffset=" + positionOffset + ", positionOffsetPixels=" + positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			AppLogger.debug("onPageSelected position=" + position);

			// OnTouchListenerの変更
			AppLogger.debug("change OnTouchListener. position=" + position);
			// Every fragment in the adapter must implement View.OnTouchListener or this cast
			// throws; the fragment of the selected page then receives the ViewPager's touches.
			TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
			View.OnTouchListener onTouchListener = (View.OnTouchListener) adapter.getFragment(position);
			viewPager.setOnTouchListener(onTouchListener);

			// 現在位置（タブ位置）更新
			currentTab = position;

			// バッジ表示制御
			VmApp vmApp = VmApp.getInstance();

			// Viewing a tab stores its pending latest date as read and clears it, so a second
			// visit does not store it again.
			if (position == 0 && campaignLatestDate != null) {
				vmApp.markCampaignRead(campaignLatestDate);
				campaignLatestDate = null;

			} else if(position == 1 && noticeLatestDate != null) {
				vmApp.markNoticeRead(noticeLatestDate);
				noticeLatestDate = null;
			}
			// Inside updateTabBadge only position 1 changes a badge; for either page, the
			// newly-arrived mark is turned off if both badges are now gone.
			updateTabBadge(position, View.GONE);

			// ヘッダタイトル更新
			updateHeaderTitle();
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Every key event goes to moveTaskToBackIfBackKeyDown and its result is returned;
	 * super.dispatchKeyEvent is not called here.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return moveTaskToBackIfBackKeyDown(event);
	}

	/* ================================================================================
	 * 画面操作
	 * ================================================================================ */
	/** {@inheritDoc}
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		View popup = findViewById(R.id.closing_popup);
		if(popup != null
				&& popup.isShown()
				&& event.getAction() == MotionEvent.ACTION_DOWN
				&& !ViewTouchUtils.isTouchInside(event, popup)) {
			// ポップアップの外をタッチしたら閉じる
			popup.setVisibility(View.GONE);
		}
		// The event is dispatched in every case, so the touch that hides the popup still reaches
		// the views underneath.
		return super.dispatchTouchEvent(event);
	}

	/* ================================================================================
	 * API
	 * ================================================================================ */
	/* ----------------------------------------
	 * メイン処理
	 * ---------------------------------------- */
	/** {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

        setupHeaderMenu(VmHeaderLayout.LeftButton.MENU, getResources().getString(R.string.strNews), VmHeaderLayout.RightButton.VM);

		// 現在地取得
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Read before loadNews, which sends currentLocation with the request.
		this.currentLocation = VmApp.getInstance().getBestLocation(locationManager);
		AppLogger.trace("現在の位置情報=" + this.currentLocation);

		// タブ設定
		setUpTabs();

        // All four categories are requested, each with defaultBadge 1. setUpTabs has to run before
        // this load, because refreshFragments in the callback uses the fragments it creates.
        categoryBadges.put("stamp", defaultBadge);
        categoryBadges.put("ticket", defaultBadge);
        categoryBadges.put("prize", defaultBadge);
        categoryBadges.put("other", defaultBadge);
		// 0: キャンペーンとお知らせの両方
		loadNews(0, categoryBadges);

		// 告知ダイアログ表示
		if (checkShowVmReviewFragment()) {
			// Created only here; onResume shows it once and then drops the reference.
			this.reminderDialog = RateDialogs.newInstance();
		}


	}

	@Override
	public void onResume() {
		super.onResume();

        // Refreshed on each resume so that the title handed to VmApp matches currentTab again.
        updateHeaderTitle();

		AnalyticsTracker.trackScreen(NewsActivity.this, AnalyticsScreen.SCREEN_VIEW_NEWS);

		// ヘッダーレイアウト
		setupHeaderMenu(VmHeaderLayout.LeftButton.MENU, getResources().getString(R.string.strNews), VmHeaderLayout.RightButton.VM);

		// Shown on the first resume after onCreate created it; setting it to null keeps later
		// resumes from showing it again.
		if (reminderDialog != null) {
			reminderDialog.show(getFragmentManager(),
					RateDialogs.class.getSimpleName());
			this.reminderDialog = null;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// 遷移元から渡された初期表示タブを設定する。
		String strTabIndex = getIntent().getStringExtra("tabIndex");
		if (strTabIndex != null) {
			// parseInt throws NumberFormatException for a non-numeric extra. The extra is removed
			// once applied, so later starts keep the tab the user last selected.
			currentTab = Integer.parseInt(strTabIndex);
			getIntent().removeExtra("tabIndex");
		}
		// Applies the stored tab even when there is no extra, so returning to the activity keeps
		// the last selected tab.
		viewPager.setCurrentItem(currentTab);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    /**
     * Tabs other than 0 and 1 leave the title empty; the title is passed with this activity to
     * VmApp.attachDataStore.
     */
    public final void updateHeaderTitle() {
        String title = "";
        switch (currentTab) {
            case 0:
                title = "ニュース一覧（キャンペーン）";
                break;
            case 1:
                title = "ニュース一覧（お知らせ）";
                break;
        }
        VmApp.getInstance().attachDataStore(this, title);
    }

    /* ================================================================================
     * CampaignFragment.Callback
     * ================================================================================ */

    /**
     * @return キャンペーンのニュース一覧
     */
    @Override
    public List<V3NewsVO> getCampaignNews() {
        // Returns the activity's own list object; the next loadNews replaces it rather than
        // clearing it.
        return this.campaignNews;
    }

    /**
     * @return お知らせのニュース一覧
     */
    @Override
    public List<V3NewsVO> getNoticeNews() {
        return this.noticeNews;
    }

    /**
     * @return キャンペーンに続きがあるか
     */
    @Override
    public boolean isCampaignHasMore() {
        return this.campaignHasMore;
    }

    /**
     * @return お知らせに続きがあるか
     */
    @Override
    public boolean isNoticeHasMore() {
        return this.noticeHasMore;
    }

    /**
     * @param nextKey キャンペーンの次ページ判別用キー
     */
    public void setCampaignNextKey(String nextKey) {
        // Used by the next type 1 load; parseCampaigns also overwrites it.
        this.campaignNextKey = nextKey;
    }

	/* ================================================================================
	 * NewsItemListener.Callback
	 * ================================================================================ */

	/**
	 * アイテム選択イベントのコールバックメソッドです。
	 *
	 * @param position 位置
	 * @param item 選択したアイテム
	 */
	@Override
	public void onItemSelected(int position, @NonNull V3NewsVO item) {
		// Forwards to the tap handler, which applies the tap lock and logs analytics before
		// opening the detail screen.
		onItemTapped(position, item);
	}

	/**
	 * アイテム押下時のイベント処理のコールバックメソッドです。
	 *
	 * @param item 押下したアイテム
	 */
	@Override
	public void onItemTapped(@NonNull V3NewsVO item, @NonNull Location location) {
		// The article type follows currentTab at tap time: NEWS on the campaign tab, INFO on any
		// other tab.
		startNewsDetailActivity(String.valueOf(item.id), currentTab == 0 ? ArticleType.NEWS : ArticleType.INFO, false);
	}

	/* ================================================================================
	 * News処理
	 * ================================================================================ */
    public static void updateTabBadgeOf(NewsActivity activity, int position, int visibility) {
        // Static forwarders like this one let callers reach instance methods through an explicit
        // activity.
        activity.updateTabBadge(position, visibility);
    }

	/**
	 * ニュースを読み込みます。
	 *
	 * @param type 読み込み種別（0: 両方、1: キャンペーン次ページ、2: お知らせ次ページ）
	 * @param badges 取得するカテゴリ
	 */
	public void loadNews(final int type, HashMap<String, Integer> badges) {

		// nextKey stays null for type 0, so the request starts both lists from their first page.
		String nextKey = null;

		// Both lists are replaced before the request whatever the type, so the next fragment
		// refresh sees only what this response fills in.
		this.campaignNews = new ArrayList<V3NewsVO>();
		this.noticeNews = new ArrayList<V3NewsVO>();
		showProgress();

		// A paging load sends the stored key and clears only that category's has-more flag; the
		// flag is set again only if the new page holds 10 items.
		if (type == 1){
			nextKey = campaignNextKey;
			setCampaignHasMore(false);
		} else if (type == 2) {
			nextKey = noticeNextKey;
			setNoticeHasMore(false);
		} else {
			campaignNextKey = null;
			noticeNextKey = null;
			setCampaignHasMore(false);
			setNoticeHasMore(false);
		}

		NewsApi api = new NewsApi();
		api.fetchCategoryNews(type, nextKey, this.currentLocation, badges, new ApiCallback(this, this) {

			// 送信失敗時
			@Override
			public void onError(int statusCode, HttpAsyncTask error) {
				// On failure the fragments are still refreshed and progress is ended, then the
				// campaign callback, if set, is told of the error.
				super.onError(statusCode, error);
				AppLogger.debug("newsLIST.onError.");
				refreshFragmentsOf(NewsActivity.this, type);
				NewsActivity.this.finishProgress();

				if (getCampaignCallback(NewsActivity.this) != null) {
					getCampaignCallback(NewsActivity.this).onError();
				}
			}

			// 受信成功時
			@Override
			public void onResponse(int statusCode, ApiResponse response) {
				AppLogger.debug("newsLIST.onResponse.");
				// The listener hears of the response before parsing; the fragments are refreshed
				// only after parseResponse has filled the lists and flags.
				if (getCampaignListener(NewsActivity.this) != null) {
					getCampaignListener(NewsActivity.this).onResponse();
				}

				// Responseの解析
				Map<String, String> responseMap = response.getMap();
				parseResponseOf(NewsActivity.this, responseMap, type);
				refreshFragmentsOf(NewsActivity.this, type);
				NewsActivity.this.finishProgress();
			}
		});
	}

	public static CampaignCallback getCampaignCallback(NewsActivity activity) {
		return activity.campaignCallback;
	}

	public static CampaignListener getCampaignListener(NewsActivity activity) {
		return activity.campaignListener;
	}

	public static void refreshFragmentsOf(NewsActivity activity, int type) {
		activity.refreshFragments(type);
	}

	public static void parseResponseOf(NewsActivity activity, Map<String, String> responseMap, int type) {
		activity.parseResponse(responseMap, type);
	}

	/* ================================================================================
	 * コントロール
	 * ================================================================================ */
	/* ----------------------------------------
	 * タブ
	 * ---------------------------------------- */
	/**
	 * Viewを作成します。
	 */
	public final void setUpTabs() {

		AppLogger.info();

        AppLogger.trace("setTabLayout start...");

        // A LinkedHashMap keeps insertion order, so Campaign becomes page 0 and Notice page 1, the
        // indices the rest of the activity relies on.
        tabFragments = new LinkedHashMap<CharSequence, Fragment>();

        this.campaignFragment = CampaignFragment.newInstance();
        // The campaign fragment serves as both callback and listener for loadNews results.
        this.campaignCallback = this.campaignFragment;
        this.campaignListener = this.campaignFragment;
		this.noticeFragment = NoticeFragment.newInstance();

		tabFragments.put("Campaign", this.campaignFragment);
		tabFragments.put("Notice", this.noticeFragment);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabFragments);
		this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

		// onStart repeats this on the first start and then removes the extra.
		String strTabIndex = getIntent().getStringExtra("tabIndex");

		if (strTabIndex != null) {
			currentTab = Integer.parseInt(strTabIndex);
		}
		// The page is set before pageChangeListener is added, so this first selection does not run
		// its onPageSelected.
		viewPager.setCurrentItem(currentTab);

        // ページ遷移リスナの指定
		viewPager.addOnPageChangeListener(pageChangeListener);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.newsCategory);
		// Must run before the getTabAt calls below, because it builds the tabs from the adapter's
		// pages.
		tabLayout.setupWithViewPager(viewPager);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TabLayout.Tab tab  = tabLayout.getTabAt(0);
        // カスタムビュー設定
		// カスタムレイアウトを適用
        View view = inflater.inflate(R.layout.tab_news, null);
        
		// テキストを設定
		TextView tabText = (TextView) view.findViewById(R.id.tabText);
		tabText.setText(getString(R.string.titleCampaign));
        // Copying the tab layout's color list lets the custom text follow the selected state; each
        // custom view also holds the tabBadge image that updateTabBadge toggles.
        tabText.setTextColor(tabLayout.getTabTextColors());
        tab.setCustomView(view);

        tab = tabLayout.getTabAt(1);
        // カスタムビュー設定
		// カスタムレイアウトを適用
        view = inflater.inflate(R.layout.tab_news, null);
		// テキストを設定
		tabText = (TextView) view.findViewById(R.id.tabText);
		tabText.setText(getString(R.string.titleNotice));
        tabText.setTextColor(tabLayout.getTabTextColors());
        tab.setCustomView(view);

        AppLogger.info();

	}

	/* ================================================================================
	 * ヘルパーメソッド
	 * ================================================================================ */
	/* ----------------------------------------
	 * 画面設定
	 * ---------------------------------------- */

	public final void refreshFragments(int type) {

		// Does nothing before setUpTabs has built the fragments; type 0 refreshes both, 1 the
		// campaign list only, 2 the notice list only, and any other value neither.
		if (this.tabFragments != null) {
			if (type == 1) {
				this.campaignFragment.refresh();
			} else if (type == 2) {
				this.noticeFragment.refresh();
			} else if (type == 0) {
				this.campaignFragment.refresh();
				this.noticeFragment.refresh();
			}
		}
	}
	@Override
	public void setCampaignHasMore(boolean campaignHasMore) {
		this.campaignHasMore = campaignHasMore;
	}

	@Override
	public void setNoticeHasMore(boolean noticeHasMore) {
		this.noticeHasMore = noticeHasMore;
	}

	/**
	 * レスポンスのパースを行います。
	 * @param responseMap ResponseのMap
	 * @param type タブ表示種類
	 */
	public final void parseResponse(Map<String, String> responseMap, int type) {

		// Each type catches its own JSONException; for type 0, a failure in parseCampaigns also
		// skips parseNotices, so the notice list stays as loadNews left it.
		if (type == 0) {
			try {
				// 「キャンペーン」を解析
				parseCampaigns(responseMap);
				// 「お知らせ」を解析
				parseNotices(responseMap);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type == 1){
			try {
				// 「キャンペーン」を解析
				parseCampaigns(responseMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type == 2) {
			try {
				// 「お知らせ」を解析
				parseNotices(responseMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * アイテム押下時のイベント処理のコールバックメソッドです。
	 *
	 * @param position 押下したアイテムの位置
	 * @param item 押下したアイテム
	 */
	public final void onItemTapped(int position, @NonNull V3NewsVO item) {
		// 静止時間
		final int WAITING_TIME = 1000;

		// タップのロック（タップ処理中はタップさせない）
		if (itemTapLocked) {
			return;
		}
		// The lock is taken before the tab check, so even a tap that returns early below blocks
		// taps for a second.
		itemTapLocked = true;

		// 指定秒後にロック解除
		handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				itemTapLocked = false;
			}
		};
		// The runnable clears the lock after WAITING_TIME, which is 1000 ms; each accepted tap
		// creates a new Handler.
		handler.postDelayed(runnable, WAITING_TIME);

		String analyticsLabel = "";
		if (currentTab == 0) {
			// タブ:キャンペーン
			analyticsLabel = "news_%1$d_campaign_%2$s";
		} else if (currentTab == 1) {
			// タブ:お知らせ
			analyticsLabel = "news_%1$d_information_%2$s";
		} else {
			return;
		}

		// 現在地取得
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A fresh location is read for each tap and passed on to the detail handler.
		Location location = VmApp.getInstance().getBestLocation(locationManager);

		// Example: on the campaign tab, position 2 and a top-display item with id 57 and title
		// Sale give column 3_S and label news_57_campaign_Sale; an isTopDisplay value other than 1
		// gives L.
		String column =  String.format("%1$d_%2$s", position + 1, item.isTopDisplay == 1 ? "S" : "L") ;
        analyticsLabel = String.format(analyticsLabel, item.id, item.title);
		VmApp.getInstance().updateSecureData("news-panel-tap", analyticsLabel, column);

		onItemTapped(item, location);
	}



	public final void parseCampaigns(Map<String, String> responseMap) throws JSONException {

		// カテゴリ別のレスポンスを取得
		if (responseMap.containsKey("campaign")) {
			String campaignText = responseMap.get("campaign");
			JSONObject campaignJson = JsonUtils.parse(campaignText);
			// getJSONArray throws JSONException when news is missing; parseResponse catches it,
			// and the campaign list stays empty.
			JSONArray campaignJsonNews = campaignJson.getJSONArray("news");
			List<Map<String, String>> campaignList = DateUtils.toMapList(campaignJsonNews);
			// Reset first, so a response without nextKey ends paging for campaigns.
			this.campaignNextKey = null;

			if (!campaignJson.isNull("nextKey")) {
				this.campaignNextKey = campaignJson.getString("nextKey");
			}

			String seconds = null;

			if (!campaignJson.isNull("latestDate")) {
				seconds = campaignJson.getString("latestDate");
			}
			// A newer campaign date is saved as read right away instead of waiting for the tab to
			// be opened; applyLatestDate has already turned the newly-arrived mark on.
			boolean isApply = applyLatestDate(0, seconds);

			// 新着がある場合は、その公開日時を閲覧済みとして保存する
			if (isApply) {
				VmApp.getInstance().markCampaignRead(campaignLatestDate);
				campaignLatestDate = null;
			}

			// キャンペーンNEWSの作成
			for (Map<String, String> cMap : campaignList){
				V3NewsVO newsItem = NewsApi.parseNews(cMap);
				this.campaignNews.add(newsItem);
			}

			// Exactly 10 parsed items means another page is expected; 9 or fewer leaves the flag
			// false, as loadNews set it.
			if (campaignNews.size() == 10){
				setCampaignHasMore(true);
			}
		}

	}

	public final void parseNotices(Map<String, String> responseMap) throws JSONException {

		// カテゴリ別のレスポンスを取得
		if (responseMap.containsKey("notice")) {
			String noticeText = responseMap.get("notice");
			JSONObject noticeJson = JsonUtils.parse(noticeText);
			JSONArray noticeJsonNews = noticeJson.getJSONArray("news");
			List<Map<String, String>> noticeList = DateUtils.toMapList(noticeJsonNews);
			this.noticeNextKey = null;

			if (!noticeJson.isNull("nextKey")) {
				this.noticeNextKey = noticeJson.getString("nextKey");
            }

			String seconds = null;

			if (!noticeJson.isNull("latestDate")) {
				seconds = noticeJson.getString("latestDate");
			}
			// Notices keep a newer date in noticeLatestDate until the notice tab is selected,
			// where onPageSelected marks it read.
			applyLatestDate(1, seconds);

			// お知らせNEWSの作成
			for (Map<String, String> cMap : noticeList){
				V3NewsVO newsItem = NewsApi.parseNews(cMap);
				this.noticeNews.add(newsItem);
			}

			// Same 10-item rule as for campaigns.
			if (noticeNews.size() == 10){
				setNoticeHasMore(true);
			}
		}
	}

	/**
	 * タブのバッジの表示制御を行います。
	 *
	 * @param position タブの位置
	 * @param visibility ViewのvisibilityのConstants
	 */
	public final void updateTabBadge(int position, int visibility) {

		TabLayout tabLayout = (TabLayout) findViewById(R.id.newsCategory);

		TabLayout.Tab notice = tabLayout.getTabAt(1);
		View customView = notice.getCustomView();
		// Returns without any change if either tab has no custom view.
		if (customView == null) return;

		ImageView noticeNewsBadge = (ImageView) customView.findViewById(R.id.tabBadge);
		TabLayout.Tab campaign = tabLayout.getTabAt(0);
		customView = campaign.getCustomView();
        if (customView == null) return;

        ImageView campaignNewsBadge = (ImageView) customView.findViewById(R.id.tabBadge);

		// Only the notice badge is set here; position 0 changes no badge and can only switch the
		// newly-arrived mark.
		if(position == 1){
			noticeNewsBadge.setVisibility(visibility);
		}

		// The mark goes off only when hiding and both badges are already gone; showing always
		// turns it on.
		if (visibility == View.GONE && noticeNewsBadge.getVisibility() == View.GONE && campaignNewsBadge.getVisibility() == View.GONE) {
            setNewlyArrivedMarkOff();
		}

		if (visibility == View.VISIBLE) {
            setNewlyArrivedMarkOn();
		}
	}

	/**
	 * 前回閲覧日付と最新公開日かを比較して、「NEW」表示にするかのフラグを設定します。
	 *
	 * @param newsType ニュース種別（0: キャンペーン、1: お知らせ）
	 * @param latestDate 最新公開日
	 * @return 日付適用処理を行ったか
	 */
	public final synchronized boolean applyLatestDate(int newsType, String latestDate) {

		// A null or empty date ends here with false and changes no badge.
		if (latestDate == null || "".equals(latestDate)) {
			return false;
		}

		VmApp app = VmApp.getInstance();
		String readDate;

		if (newsType == 0) {
			readDate = app.getSavedCampaignDate();

		} else if (newsType == 1) {
			readDate = app.getSavedNoticeDate();

		} else {
			return false;
		}

		AppLogger.debug("新着ニュースの公開日時：" + latestDate + ", 保存してある公開日時：" + readDate);

		// If the latest date is newer than the saved one, it is stored in the matching field, the
		// mark is shown and true is returned. If it is not newer, false is returned, and for
		// notices the notice badge is also hidden.
		if (DateUtils.compare(latestDate, readDate) > 0) {
			boolean applied = true;
			if (newsType == 0) {
				campaignLatestDate = latestDate;

			} else if (newsType == 1) {
				noticeLatestDate = latestDate;

			} else {
				applied = false;
			}

			updateTabBadge(newsType, View.VISIBLE);
			return applied;
		} else if (newsType == 1) {
			// 新着お知らせなし時はお知らせバッチを消す
			AppLogger.debug("新着お知らせなし。ニュースボタンのバッチ消去");
			updateTabBadge(newsType, View.GONE);
		}
		return false;
	}

}
