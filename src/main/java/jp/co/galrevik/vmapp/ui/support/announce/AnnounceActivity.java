/*
 * Shows a paged list of notices from NoticeApi and loads further pages as the user scrolls to the
 * bottom. onStart resets to page 1 and fetches it, and the scroll listener calls requestNextPage,
 * which increments page and calls fetchPage unless loading is set. fetchPage builds notices from
 * each response row, formatting the publish time, and then showPage either appends them to the
 * adapter or shows the empty view for an empty first page. The page counter and the loading flag
 * are shared by these paths: fetchPage sets loading, and only a nonempty page or an error clears
 * it.
 */
package jp.co.galrevik.vmapp.ui.support.announce;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.ApiCallback;
import unnamed.AnnounceAdapter;
import unnamed.AppLog;
import unnamed.NoticeApi;
import unnamed.NoticeItem;
import unnamed.AsyncRequestTask;
import unnamed.ApiResponse;

/**
 * お知らせのAct
 * 
 */
public class AnnounceActivity extends BaseActivity {

	/** 現在取得しているページ番号 (1ベース) */
	public int page;

	/** ロード中かどうか. */
	public boolean loading = false;

	/** アダプター. */
	public AnnounceAdapter adapter;

	/**
	 * Holds only the items of the most recent fetch, since fetchPage replaces it on every call;
	 * showPage reads it to decide what to display.
	 */
	public List<NoticeItem> notices;

	/** ユーザー操作のページングかどうか */

	public boolean userScrolled = false;

	public ProgressBar progressBar;

	/**
	 * Placeholder layout added for an empty first page, kept here so a later page 1 load can
	 * remove it.
	 */
	private View emptyView;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウトをセットします。
		setContentView(R.layout.activity_announce);

		// ヘッダレイアウト
		setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, "お知らせ", VmHeaderLayout.RightButton.NONE);
	}

	@Override
	public void onResume() {
		super.onResume();

		VmApp vmApp = VmApp.getInstance();
		vmApp.attachDataStore(this, "お知らせ一覧");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();

		// ProgressBar
		progressBar = (ProgressBar) this.findViewById(R.id.announceListProgressBar);
		progressBar.setVisibility(View.GONE);

		// 1ページ目を読み込み
		page = 1;
		AppLog.info("お知らせ情報の取得。 page=" + page);
		this.fetchPage(page);

		// リストビューの取得
		ListView view = (ListView) findViewById(R.id.announceList);
		adapter = new AnnounceAdapter(AnnounceActivity.this, 0, new ArrayList<NoticeItem>());
		view.setAdapter(adapter);
		// userScrolled turns true on any scroll state change, so onScroll calls during the initial
		// layout never request a page.
		view.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// ユーザー操作ありのフラグを立てる
				userScrolled = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				AppLog.debug("totalItemCount = " + totalItemCount + "firstVisibleItem = " + firstVisibleItem + "visibleItemCount = " + visibleItemCount);
				// True when the last row is visible. For example, with 20 items, first visible 15
				// and 5 visible, 15 + 5 = 20, so the next page is requested.
				if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
					// ユーザー操作によるスクロールかチェック
					if (userScrolled) {
						requestNextPage();
					}
				}
			}
		});

	}

	/**
	 * 次のページを読み込みます。
	 */
	public final synchronized void requestNextPage() {
		// ロード中の場合は処理なし
		if (loading) {
			return;
		}
		// 次のページを取得
		page++;
		AppLog.info("お知らせ情報の取得。 page=" + page);
		fetchPage(page);

	}

	/**
	 * @param pageNumber
	 *            取得するページ番号
	 */
	public final synchronized void fetchPage(final int pageNumber) {
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
		notices = new ArrayList<NoticeItem>();
		// おしらせ情報をAPIから取得
		NoticeApi noticeApi = new NoticeApi();
		// Requests 20 notices per page for the given page number.
		noticeApi.fetchNotices(null, pageNumber, 20, new ApiCallback(AnnounceActivity.this, AnnounceActivity.this) {

			@Override
			public void onResponse(int status, ApiResponse response) {
				for (Map<String, String> data : response.getList()) {

					AppLog.debug(data.toString());
					String published = data.get("published");
					String noticeText = data.get("noticeText");


					String date = formatPublished(published);
					notices.add(new NoticeItem(date, noticeText));

				}
				showPage(pageNumber);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError(int status, int errorCode, AsyncRequestTask apiEerror) {
				super.onError(status, errorCode, apiEerror);
				progressBar.setVisibility(View.GONE);
				// Rolls the counter back so the next requestNextPage asks for the same page again;
				// a failed page 3 sets page to 2, and the next call increments it back to 3.
				AnnounceActivity.this.page = pageNumber - 1;
				AnnounceActivity.this.loading = false;
			}
		});
	}

	/**
	 * 以下のようにフォーマットします。 2013年 2月 8日  10:30
	 * 
	 * @param published
	 *            フォーマット前の日時データ (yyyy/MM/dd hh:mm)
	 * @return フォーマット後の日時データ
	 */
	public static String formatPublished(String published) {
		String date;
		String time;
		// Expects a date and a time separated by a single space; the time part is passed through
		// unchanged.
		String[] dateTime = published.split(" ");
		date = dateTime[0];
		time = dateTime[1];

		// 年月日を分解
		String[] ymd = date.split("/");

		// 年から先頭の0を除去
		int year = Integer.valueOf(ymd[0]);

		// 月から先頭の0を除去
		int month = Integer.valueOf(ymd[1]);

		// 日から先頭の0を除去
		int day = Integer.valueOf(ymd[2]);

		// 各値を結合してフォーマット
		String formatedDate = year + "年 " + month + "月 " + day + "日  " + time;
		return formatedDate;
	}

	public final void showPage(int pageNumber) {
		RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.layoutAnnounceListView);
		// The empty view is removed only when page 1 is shown again, for example after onStart
		// runs once more.
		if (emptyView != null && pageNumber == 1) {
			layout.removeView(emptyView);
			emptyView = null;
		}
		if (notices.isEmpty() && pageNumber == 1) {// データ空！
			emptyView = getLayoutInflater().inflate(R.layout.list_item_announce_empty, layout, false);
			layout.addView(emptyView);
		}

		else if (notices.isEmpty() && pageNumber > 1) {// 次のデータがありません！
			AppLog.debug("次のデータがありません！");
		} else {// お知らせを追加します。
			adapter.addAll(notices);
			adapter.notifyDataSetChanged();
			// loading is cleared when a page adds items or a fetch fails, so after an empty page
			// requestNextPage stops asking for more.
			loading = false;
		}
	}
}
