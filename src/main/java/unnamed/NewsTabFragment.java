/*
 * Base for one tab of the news list: subclasses say where the host activity keeps the latest page,
 * whether more pages exist, and which load type requests the next one. onCreateView seeds a
 * NewsListAdapter with the current page. Scrolling to the last row calls loadNextPage, which asks
 * the host activity, as a NewsSource, to load. refresh appends whatever page the host then holds,
 * clears the loading flag and toggles the empty-state text. Between a request and the next
 * refresh, further loadNextPage calls do nothing.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.ui.news.NewsListAdapter;
import jp.co.galrevik.vmapp.ui.news.V3NewsVO;

/**
 * ニュース一覧画面の1タブ分のリスト。表示するニュースは画面（{@link NewsSource}）が持ち、
 * {@link #refresh()} の度に最新のページをリストの後ろに追加します。
 */
public abstract class NewsTabFragment extends Fragment implements View.OnTouchListener {

    public NewsListAdapter adapter;
    public TextView emptyText;

    /** 次ページ取得中か */
    public boolean loading = false;

    /** @return 画面が持つ最新ページのニュース（未取得時は null） */
    public abstract List<V3NewsVO> getPageNews();

    /** @return 続きのページがあるか */
    public abstract boolean hasMore();

    /** @return 次ページ取得時の読み込み種別（1: キャンペーン、2: お知らせ） */
    public abstract int getNextPageType();

    /** @return NewsListAdapter のページタイプ */
    public abstract String getPageType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_tab, container, false);
        // The adapter gets its own new list seeded with the current page, not the host's list; a
        // null page leaves it empty.
        List<V3NewsVO> items = new ArrayList<>();
        if (getPageNews() != null) {
            items.addAll(getPageNews());
        }
        adapter = new NewsListAdapter(items, requireActivity(), getPageType());
        // Item clicks are wired only when the activity implements the callback; otherwise the
        // adapter's listener is left untouched.
        if (getActivity() instanceof NewsItemListener.Callback) {
            adapter.listener = new NewsItemListener((NewsItemListener.Callback) getActivity());
        }
        ListView listView = view.findViewById(R.id.newsList);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible. For example, with 20 items and rows 10–19 on
                // screen, 10 + 10 == 20. It can fire on every scroll callback at the bottom, so
                // loadNextPage guards against repeats. The totalItemCount > 0 check keeps an empty
                // list from triggering a load.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadNextPage();
                }
            }
        });
        emptyText = view.findViewById(R.id.newsEmptyText);
        updateEmptyText();
        return view;
    }

    /**
     * 画面が取得した最新のページをリストに追加します。
     */
    public void refresh() {
        // The flag is cleared before the adapter check, so a refresh that arrives before the view
        // exists still re-enables paging.
        loading = false;
        if (adapter == null) {
            return;
        }
        if (getPageNews() != null) {
            // Appends rather than replaces, because the host holds only the latest page.
            adapter.getNewsList().addAll(getPageNews());
        }
        adapter.notifyDataSetChanged();
        updateEmptyText();
    }

    public final void loadNextPage() {
        // Skips when a load is pending, when the host reports no more pages, or when the activity
        // is not a NewsSource.
        if (loading || !hasMore() || !(getActivity() instanceof NewsSource)) {
            return;
        }
        // Set before the request so that a scroll during loading doesn't send another one. The
        // null badges ask for every category.
        loading = true;
        ((NewsSource) getActivity()).loadNews(getNextPageType(), null);
    }

    public final void updateEmptyText() {
        if (emptyText != null) {
            // onCreateView sets adapter before emptyText, so a non-null emptyText means the
            // adapter exists.
            emptyText.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed.
        return false;
    }
}
