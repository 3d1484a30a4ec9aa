/*
 * Shows a list of pick-up articles inside a nested scroll view and logs each article's impression
 * once per created view. onCreateView must run first: it finds the views, fills pickUpList and
 * shownPositions, then calls setupScrollListeners, which builds the adapter and hooks three scroll
 * sources. Each source can notify the optional tab listener and re-runs trackVisibleItems, which
 * onResume also calls. shownPositions is the shared record of positions already logged, and
 * setPickUpList swaps the list shown by the adapter.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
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
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.ui.home.HomeFragment;

public class PickUpFragment extends Fragment {
    public HomeNewsAdapter adapter;
    /**
     * Optional; every use checks it for null, so scroll events are simply not forwarded while it
     * is unset.
     */
    public HomeFragment.TabScrollListener listener;
    public List<V3ArticleListInfo> pickUpList;
    public RecyclerView recyclerView;
    public NestedScrollView scrollView;
    /**
     * Positions already logged; reset to empty each time the view is created, so a recreated view
     * logs its articles again.
     */
    public ArrayList<Integer> shownPositions;
    /**
     * Kept so onDestroyView can remove the same listener instance that was added.
     */
    private ViewTreeObserver.OnScrollChangedListener bottomScrollListener;

    /**
     * Builds the adapter from the current pickUpList; onCreateView sets that field to at least an
     * empty list before calling this.
     */
    private void setupScrollListeners() {
        this.adapter = new HomeNewsAdapter(this.pickUpList, ArticleType.PICKUP, getLifecycle(), requireActivity());
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Calls onScrollStarted when a list scroll settles into the idle state; tracking
                // runs on every state change regardless.
                if (PickUpFragment.this.listener != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    PickUpFragment.this.listener.onScrollStarted();
                }
                PickUpFragment.this.trackVisibleItems();
            }
        });
        // Passes the vertical scroll delta; scrolling from y 300 to 340 reports 40, and scrolling
        // back up reports a negative value.
        this.scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view, x, y, oldX, oldY) -> notifyScroll(view, x, y, oldX, oldY));
        // Runs on scroll changes in the view tree; checkAtBottom only acts once nothing more lies
        // below.
        this.bottomScrollListener = () -> checkAtBottom();
        this.scrollView.getViewTreeObserver().addOnScrollChangedListener(this.bottomScrollListener);
    }

    private void notifyScroll(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        HomeFragment.TabScrollListener tabScrollListener = this.listener;
        if (tabScrollListener != null) {
            tabScrollListener.onTabSelected2(scrollY - oldScrollY);
        }
        trackVisibleItems();
    }

    private void checkAtBottom() {
        // canScrollVertically(1) is false when the view cannot move further down, meaning the user
        // has reached the bottom.
        if (!this.scrollView.canScrollVertically(1)) {
            HomeFragment.TabScrollListener tabScrollListener = this.listener;
            if (tabScrollListener != null) {
                tabScrollListener.onScrollStarted();
            }
            trackVisibleItems();
        }
    }

    public static PickUpFragment newInstance(List<V3ArticleListInfo> list) {
        PickUpFragment pickUpFragment = new PickUpFragment();
        Bundle bundle = new Bundle();
        // Sends the list through arguments so onCreateView reads it back under the same key; the
        // given list must be an ArrayList, or the cast throws ClassCastException.
        bundle.putParcelableArrayList("pickUpList", (ArrayList) list);
        pickUpFragment.setArguments(bundle);
        return pickUpFragment;
    }

    /** Logs each article once, the first time at least half of it is on screen. */
    public void trackVisibleItems() {
        if (this.recyclerView != null) {
            // Relies on the LinearLayoutManager that onCreateView installs.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
            if (linearLayoutManager != null) {
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // A negative position means nothing is laid out yet, so nothing is logged.
                if (firstVisibleItemPosition >= 0) {
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    // visibleSpan is the span of visible positions; first 2 and last 5 give 3, so
                    // positions 2 to 5 are checked. A last position of 0 forces 0.
                    int visibleSpan = lastVisibleItemPosition == 0 ? 0 : lastVisibleItemPosition - firstVisibleItemPosition;
                    // A position is marked only when at least half its view shows, so an item
                    // partly in view is checked again on a later scroll.
                    if (visibleSpan != 0) {
                        while (firstVisibleItemPosition <= lastVisibleItemPosition) {
                            if (isViewVisible(linearLayoutManager.findViewByPosition(firstVisibleItemPosition)) && !this.shownPositions.contains(firstVisibleItemPosition)) {
                                this.shownPositions.add(Integer.valueOf(firstVisibleItemPosition));
                                List<V3ArticleListInfo> articles = this.pickUpList;
                                // A position beyond the list is still marked as shown but is not
                                // logged.
                                if (articles != null && articles.size() > firstVisibleItemPosition) {
                                    AnalyticsTracker.logArticleImpression(getActivity(), this.pickUpList.get(firstVisibleItemPosition), ArticleType.PICKUP.getListName());
                                }
                            }
                            firstVisibleItemPosition++;
                        }
                    } else if (!(this.pickUpList == null || this.pickUpList.isEmpty() || !isViewVisible(linearLayoutManager.findViewByPosition(lastVisibleItemPosition)) || this.shownPositions.contains(lastVisibleItemPosition))) {
                        this.shownPositions.add(Integer.valueOf(lastVisibleItemPosition));
                        if (this.pickUpList.size() > lastVisibleItemPosition) {
                            AnalyticsTracker.logArticleImpression(getActivity(), this.pickUpList.get(lastVisibleItemPosition), ArticleType.PICKUP.getListName());
                        }
                    }
                }
            }
        }
    }

    public boolean isViewVisible(View view) {
        Rect rect = new Rect();
        // Counts as visible when the on-screen part is at least half the view's height; a 400 px
        // item with 200 px showing counts, but 199 px does not.
        return view.getGlobalVisibleRect(rect) && rect.bottom - rect.top >= view.getHeight() * 0.5;
    }

    public void setPickUpList(List<V3ArticleListInfo> list) {
        this.pickUpList = list;
        // Before the fragment is added or the adapter exists, only the field changes.
        if (isAdded() && this.adapter != null) {
            this.adapter.setArticles(this.pickUpList);
        }
    }

    public void setListener(HomeFragment.TabScrollListener tabScrollListener) {
        this.listener = tabScrollListener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final FrameLayout frameLayout;
        View rootView = layoutInflater.inflate(R.layout.fragment_home_news, viewGroup, false);
        if (getArguments() != null) {
            // Arguments, when present, replace any list set earlier through setPickUpList.
            this.pickUpList = getArguments().getParcelableArrayList("pickUpList");
        }
        this.scrollView = (NestedScrollView) rootView.findViewById(R.id.newsContainerScrollView);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.pick);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setItemAnimator(null);
        Activity activity = getActivity();
        if (!(activity == null || (frameLayout = (FrameLayout) activity.findViewById(R.id.global_navigation_fragment_container)) == null)) {
            // Keep the list clear of the bottom navigation bar once its size is known.
            frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call so the margin is set once, after the bar has a
                    // measured height.
                    frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
                    int height = frameLayout.getHeight();
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    // Bar height plus its own vertical margins; a 150 px bar with a 10 px top and
                    // 0 px bottom margin gives 160 px. The bar's layout params must be
                    // MarginLayoutParams for this cast.
                    int margin = height + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                    ViewGroup.MarginLayoutParams listParams = (ViewGroup.MarginLayoutParams) PickUpFragment.this.recyclerView.getLayoutParams();
                    listParams.bottomMargin = margin;
                    PickUpFragment.this.recyclerView.setLayoutParams(listParams);
                }
            });
        }
        // Ensures the adapter and the tracking code always get a non-null list.
        if (this.pickUpList == null) {
            this.pickUpList = new ArrayList<>();
        }
        // Set before setupScrollListeners because those listeners call trackVisibleItems, which
        // reads this list.
        this.shownPositions = new ArrayList<>();
        setupScrollListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks visible items when the screen returns; positions already logged are skipped.
        trackVisibleItems();
    }

    @Override
    public void onDestroyView() {
        // The view has already left the window here, so the listener is removed from the window's
        // observer, which took it over when the view was attached.
        if (getActivity() != null && this.bottomScrollListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(this.bottomScrollListener);
        }
        super.onDestroyView();
    }
}
