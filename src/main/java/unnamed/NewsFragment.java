/*
 * Shows news, bargain and coupon items in a RecyclerView inside a NestedScrollView and sends an
 * analytics impression for a news position the first time it is at least half on screen. The three
 * lists arrive either through the argument bundle written by newInstance and read in onCreateView,
 * or later through setNews, which also pushes them into the adapter once it exists. onCreateView
 * must run first: it finds both views, replaces null lists with empty ones, resets shownPositions
 * and calls setUpList, which creates the adapter and registers the scroll listeners. Scroll-state
 * changes, scroll offsets, reaching the bottom and onResume all call reportVisibleItems, and an
 * optional TabScrollListener hears of scroll deltas and idle or bottom events.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.api.model.news.V3ArticleListInfo;
import jp.co.galrevik.vmapp.api.model.news.V3BargainsListInfo;
import jp.co.galrevik.vmapp.api.model.news.V3CouponsListInfo;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.ui.home.HomeFragment;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsFragment extends Fragment {

    public RecyclerView recyclerView;
    public List<V3ArticleListInfo> newsItems;
    public List<V3BargainsListInfo> bargainItems;
    public List<V3CouponsListInfo> couponItems;
    /**
     * Adapter positions already found at least half visible; a position in this list is never
     * checked again.
     */
    public ArrayList<Integer> shownPositions;
    /**
     * Optional; each call to it is guarded by a null check, so scrolling works without one.
     */
    public HomeFragment.TabScrollListener listener;
    public NestedScrollView scrollContainer;
    public HomeNewsAdapter adapter;
    private ViewTreeObserver.OnScrollChangedListener bottomScrollListener;

    public NewsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param newsItem
     * @return A new instance of fragment NewsFragment.
     */
    public static NewsFragment newInstance(List<V3ArticleListInfo> newsItem,
                                           List<V3BargainsListInfo> bargainItems,
                                           List<V3CouponsListInfo> couponItems) {
        // Each list is cast to ArrayList, so callers must pass ArrayList instances of Parcelable
        // items.
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("newsList", (ArrayList<? extends Parcelable>) newsItem);
        args.putParcelableArrayList("bargainsList", (ArrayList<? extends Parcelable>) bargainItems);
        args.putParcelableArrayList("couponsList", (ArrayList<? extends Parcelable>) couponItems);
        fragment.setArguments(args);
        return fragment;
    }

    public void reportVisibleItems() {
        // Before onCreateView has run there is no list to inspect.
        if (recyclerView == null)
            return;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linearLayoutManager != null) {
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // A negative first position means no item is laid out yet, so nothing is reported.
            if (firstVisibleItemPosition < 0) return;
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            int visibleSpan;
            // A last position of 0 forces the span to zero, as does a single visible item, and
            // both cases check only lastVisibleItemPosition; for example first 2 and last 5 walk
            // positions 2 to 5, while first 3 and last 3 check position 3 alone.
            if (lastVisibleItemPosition == 0) {
                visibleSpan = 0;
            } else {
                visibleSpan = lastVisibleItemPosition - firstVisibleItemPosition;
            }
            if (visibleSpan != 0) {
                for (; firstVisibleItemPosition <= lastVisibleItemPosition; firstVisibleItemPosition++) {
                    View view = linearLayoutManager.findViewByPosition(firstVisibleItemPosition);
                    if (isViewVisible(view) && !shownPositions.contains(firstVisibleItemPosition)) {
                        // The position is recorded before the size check, so a visible position
                        // past the end of newsItems is marked as seen without ever sending an
                        // impression.
                        shownPositions.add(firstVisibleItemPosition);
                        if (newsItems != null && newsItems.size() > firstVisibleItemPosition) {
                            AnalyticsTracker.sendImpression(getActivity(), newsItems.get(firstVisibleItemPosition), ArticleType.NEWS.getListName());
                        }
                    }
                }
            } else {
                // In this branch nothing is checked or recorded while newsItems is empty.
                if (newsItems != null && !newsItems.isEmpty()) {
                    View view = linearLayoutManager.findViewByPosition(lastVisibleItemPosition);
                    if (isViewVisible(view) && !shownPositions.contains(lastVisibleItemPosition)) {
                        shownPositions.add(lastVisibleItemPosition);
                        if (newsItems.size() > lastVisibleItemPosition) {
                            AnalyticsTracker.sendImpression(getActivity(), newsItems.get(lastVisibleItemPosition), ArticleType.NEWS.getListName());
                        }
                    }
                }
            }
        }
    }

    public final void setUpList() {
        // Bargains and coupons are handed to the adapter separately, after it is built with the
        // news list.
        adapter = new HomeNewsAdapter(newsItems, ArticleType.NEWS, getLifecycle(), requireActivity());
        adapter.addBargains(bargainItems);
        adapter.addCoupons(couponItems);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // listener.onScrollStarted runs only on the transition to SCROLL_STATE_IDLE, while
                // reportVisibleItems runs on every state change.
                if (listener != null) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        listener.onScrollStarted();
                    }
                }

                reportVisibleItems();
            }
        });
        // Offset changes of the outer NestedScrollView go to onScrollChanged, and every scroll
        // change its view-tree observer sees goes to onBottomReached.
        scrollContainer.setOnScrollChangeListener(this::onScrollChanged);

        // The listener is kept in a field before it is registered so that onDestroyView can
        // unregister the same object.
        bottomScrollListener = this::onBottomReached;
        scrollContainer.getViewTreeObserver().addOnScrollChangedListener(bottomScrollListener);
    }

    public boolean isViewVisible(View view) {
        Rect rect = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is on screen; otherwise the
        // visible height must be at least half the full height, so for a 300-pixel item 160
        // visible pixels pass (160 >= 150) and 140 do not.
        return view.getGlobalVisibleRect(rect) && (rect.bottom - rect.top) >= view.getHeight() * 0.5;
    }

    public final void onScrollChanged(
            NestedScrollView v,
            int scrollX,
            int scrollY,
            int oldScrollX,
            int oldScrollY
    ) {
        if (listener != null) {
            // The vertical delta is positive when scrollY grows; scrolling from 120 to 150 passes
            // 30.
            listener.onTabSelected2(scrollY - oldScrollY);
        }
        reportVisibleItems();
    }

    public final void onBottomReached() {
        // canScrollVertically(1) is false once the container cannot move further down, including
        // when its content fits; since this runs on every observed scroll change, the listener can
        // be called repeatedly while at the bottom.
        if (!scrollContainer.canScrollVertically(1)) {
            if (listener != null) {
                listener.onScrollStarted();
            }

            reportVisibleItems();
        }
    }

    public static HomeFragment.TabScrollListener getListener(NewsFragment newsFragment) {
        return newsFragment.listener;
    }

    public void setNews(List<V3ArticleListInfo> articleListInfos, List<V3BargainsListInfo> bargainItems, List<V3CouponsListInfo> couponItems) {
        newsItems = articleListInfos;
        this.bargainItems = bargainItems;
        this.couponItems = couponItems;

        // Before the fragment is added or the adapter exists the lists are only stored, and
        // onCreateView then replaces them from the arguments whenever an argument bundle is set.
        if (this.isAdded() && adapter != null) {
            adapter.setArticles(newsItems);
            adapter.addBargains(bargainItems);
            adapter.addCoupons(couponItems);
        }

    }

    public void setListener(HomeFragment.TabScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_news, container, false);

        if (getArguments() != null) {
            newsItems = getArguments().getParcelableArrayList("newsList");
            bargainItems = getArguments().getParcelableArrayList("bargainsList");
            couponItems = getArguments().getParcelableArrayList("couponsList");
        }
        scrollContainer = v.findViewById(R.id.newsContainerScrollView);
        recyclerView = v.findViewById(R.id.pick);
        // reportVisibleItems casts the layout manager to LinearLayoutManager, so it must stay one.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        recyclerView.setItemAnimator(null);
        Activity activity = getActivity();
        if (activity != null) {
            FrameLayout navigationContainer = activity.findViewById(R.id.global_navigation_fragment_container);
            if (null != navigationContainer) {
                navigationContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so the margin is computed
                        // once, after the container has been laid out and has a real height.
                        navigationContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ViewGroup.LayoutParams layoutParams = navigationContainer.getLayoutParams();
                        // The container's height plus its vertical margins becomes the list's
                        // bottom margin, so a 56-pixel container with an 8-pixel bottom margin
                        // gives 64; both layout params must be MarginLayoutParams for the casts to
                        // hold.
                        int height = navigationContainer.getHeight() + ((ViewGroup.MarginLayoutParams) layoutParams).topMargin + ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
                        ViewGroup.MarginLayoutParams recyclerViewLayoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                        recyclerViewLayoutParams.bottomMargin = height;
                        recyclerView.setLayoutParams(recyclerViewLayoutParams);
                    }
                });
            }
        }
        // Null lists become empty ones before setUpList hands them to the adapter.
        if (newsItems == null) newsItems = new ArrayList<>();
        if (bargainItems == null) bargainItems = new ArrayList<>();
        if (couponItems == null) couponItems = new ArrayList<>();
        // A fresh list for each created view, so items are reported again after the view is
        // rebuilt.
        shownPositions = new ArrayList<>();

        setUpList();
        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Items already visible when the fragment resumes are reported without waiting for a
        // scroll.
        reportVisibleItems();
    }

    @Override
    public void onDestroyView() {
        // The view has already left the window here, so the listener is removed from the window's
        // observer, which took it over when the view was attached.
        if (getActivity() != null && bottomScrollListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(bottomScrollListener);
        }
        super.onDestroyView();
    }
}
