/*
 * Turns a horizontal RecyclerView into a paged carousel. It adds up pixel scroll, works out the
 * centred page from the visible range, reports page changes and idle settling to a listener, and
 * anchors nearby items' vertical pivot at their bottom edge. attachToRecyclerView must run first,
 * because every other method reads the stored RecyclerView and asserts it is non-null. setListener
 * must be called before any scroll, because both scroll callbacks assert a listener. Page width
 * stays 0, and so do page offsets, until the posted setup measures the first child.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class CarouselScrollController {

    /**
     * Driven by the scroll listener: onPageChanged fires on every horizontal scroll step and
     * onPageSettled fires each time scrolling goes idle, both with the current page index.
     */
    public interface OnPageChangeListener {
        void onPageSettled(int page);

        void onPageChanged(int page);
    }

    public RecyclerView recyclerView;
    public OnPageChangeListener listener;
    /**
     * Zero-based index of the page treated as centred; starts at 0 and is recomputed only by
     * updateCurrentPage.
     */
    public int currentPage;
    /**
     * Running sum of horizontal scroll deltas since attaching, so it is the pixel distance from
     * the start; nothing here resets it.
     */
    public int totalScrolled;
    /**
     * Pixel distance between page starts, 0 until setupCarousel measures a child.
     */
    public int pageWidth;
    /**
     * Its settled flag is cleared whenever scrolling is not idle; when idle it is set only at
     * either end of the list.
     */
    public final CarouselSnapHelper snapHelper = new CarouselSnapHelper();

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
            super.onScrollStateChanged(recyclerView, newState);
            // On idle, settled is true when nothing has been scrolled or when the scroll equals
            // the last item's offset. For example, 5 items with pageWidth 300 give an offset of
            // 1200, so settled is true only at 0 or 1200.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                CarouselSnapHelper helper = CarouselScrollController.this.snapHelper;
                boolean settled;
                if (CarouselScrollController.this.totalScrolled != 0) {
                    int scrolled = CarouselScrollController.this.totalScrolled;
                    RecyclerView attached = CarouselScrollController.this.recyclerView;
                    Intrinsics.checkNotNull(attached);
                    RecyclerView.Adapter adapter = attached.getAdapter();
                    Intrinsics.checkNotNull(adapter);
                    if (scrolled == CarouselScrollController.this.getPageOffset(adapter.getItemCount() - 1)) {
                        settled = true;
                    } else {
                        settled = false;
                    }
                } else {
                    settled = true;
                }

                helper.settled = settled;
                OnPageChangeListener pageListener = CarouselScrollController.this.listener;
                Intrinsics.checkNotNull(pageListener);
                pageListener.onPageSettled(CarouselScrollController.this.currentPage);
            } else {
                CarouselScrollController.this.snapHelper.settled = false;

            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
            // Vertical-only movement is ignored, so page state changes only with horizontal
            // scroll.
            if (dx != 0) {
                CarouselScrollController.this.totalScrolled = CarouselScrollController.this.totalScrolled + dx;
                CarouselScrollController.this.updateCurrentPage(dx, recyclerView);
                CarouselScrollController.this.applyPivots();
            }

        }
    };


    public final void attachToRecyclerView(RecyclerView mRecyclerView) {
        Intrinsics.checkNotNullParameter(mRecyclerView, "mRecyclerView");
        // Stored before scheduleSetup, which asserts this field is non-null.
        this.recyclerView = mRecyclerView;
        mRecyclerView.addOnScrollListener(this.scrollListener);
        this.scheduleSetup();

        // Any existing fling listener is cleared so the snap helper attaches to a view that has
        // none set.
        mRecyclerView.setOnFlingListener(null);
        this.snapHelper.attachToRecyclerView(mRecyclerView);

    }

    /**
     * Uses the midpoint of the first and last visible positions, e.g. 2 to 4 gives page 3. When
     * exactly the last two items are visible, the midpoint would give the second-to-last page, so
     * direction decides. With 6 items and 4 to 5 visible, a positive dx gives 5 and a negative dx
     * gives (4+5)/2 = 4. A zero dx in that case keeps the old page. A layout manager that is not a
     * LinearLayoutManager fails the cast; a missing one returns without notifying.
     */
    public final void updateCurrentPage(int dx, RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();

        if (start != layoutManager.getItemCount() - 2 || end != layoutManager.getItemCount() - 1) {
            currentPage = (start + end) / 2;
        } else if (dx > 0) {
            currentPage = layoutManager.getItemCount() - 1;
        } else if (dx < 0) {
            currentPage = start == 0 ? 0 : (start + end) / 2;
        }

        OnPageChangeListener listener = this.listener;
        Intrinsics.checkNotNull(listener);
        listener.onPageChanged(currentPage);
    }

    /**
     * Plain multiple with no gap term: position 4 at pageWidth 300 is 1200 px.
     */
    public final int getPageOffset(final int position) {
        return pageWidth * position;
    }

    /**
     * Defers setupCarousel through post on the view's message queue, so it runs after the current
     * work instead of inside attach.
     */
    public final void scheduleSetup() {
        RecyclerView view = this.recyclerView;
        Intrinsics.checkNotNull(view);
        Runnable setupTask = new Runnable() {
            @Override
            public final void run() {
                CarouselScrollController.this.setupCarousel();
            }
        };
        view.post(setupTask);
    }

    public final void setupCarousel() {
        RecyclerView parent = this.recyclerView;
        Intrinsics.checkNotNull(parent);
        // With no child present yet, setup is skipped and is not retried here, leaving pageWidth
        // at 0.
        if (parent.getChildAt(0) != null) {
            RecyclerView view = this.recyclerView;
            Intrinsics.checkNotNull(view);
            View firstChild = view.getChildAt(0);
            // Child width plus twice the pixel value of -20 dp, truncated to int; e.g. a 400 px
            // child where that converts to -40 gives 320.
            this.pageWidth = firstChild.getWidth() + 2 * (int) DpUtil.dpToPx((float) -20);
            RecyclerView target = this.recyclerView;
            Intrinsics.checkNotNull(target);
            target.smoothScrollToPosition(this.currentPage);
            this.applyPivots();
        }
    }

    /**
     * Sets pivotY to the view's own height for each view from currentPage-2 through currentPage+2,
     * so scaling or rotation anchors at the bottom edge. A neighbour is skipped when its index
     * falls outside the adapter's range. findViewByPosition also yields null for items not laid
     * out, so only attached views change.
     */
    public final void applyPivots() {
        double offsetRatio = Math.abs(this.totalScrolled - this.currentPage * this.pageWidth) * 1.0D / (double) this.pageWidth;
        double error = 1.0E-4D;
        RangesKt.coerceAtLeast(offsetRatio, error);


        View prevPrevView;
        if (this.currentPage > 1) {
            RecyclerView prevPrevParent = this.recyclerView;
            Intrinsics.checkNotNull(prevPrevParent);
            RecyclerView.LayoutManager prevPrevLayoutManager = prevPrevParent.getLayoutManager();
            Intrinsics.checkNotNull(prevPrevLayoutManager);
            prevPrevView = prevPrevLayoutManager.findViewByPosition(this.currentPage - 2);
        } else {
            prevPrevView = null;
        }

        View prevView;
        if (this.currentPage > 0) {
            RecyclerView prevParent = this.recyclerView;
            Intrinsics.checkNotNull(prevParent);
            RecyclerView.LayoutManager prevLayoutManager = prevParent.getLayoutManager();
            Intrinsics.checkNotNull(prevLayoutManager);
            prevView = prevLayoutManager.findViewByPosition(this.currentPage - 1);
        } else {
            prevView = null;
        }

        RecyclerView currentParent = this.recyclerView;
        Intrinsics.checkNotNull(currentParent);
        RecyclerView.LayoutManager currentLayoutManager = currentParent.getLayoutManager();
        Intrinsics.checkNotNull(currentLayoutManager);
        View currentView = currentLayoutManager.findViewByPosition(this.currentPage);
        int nextCheckPage = this.currentPage;
        RecyclerView nextParent = this.recyclerView;
        Intrinsics.checkNotNull(nextParent);
        RecyclerView.Adapter nextAdapter = nextParent.getAdapter();
        Intrinsics.checkNotNull(nextAdapter);
        View nextView;
        // With 5 items, page 3 has a next view but none two ahead, and page 4 has neither.
        if (nextCheckPage < nextAdapter.getItemCount() - 1) {
            RecyclerView nextViewParent = this.recyclerView;
            Intrinsics.checkNotNull(nextViewParent);
            RecyclerView.LayoutManager nextLayoutManager = nextViewParent.getLayoutManager();
            Intrinsics.checkNotNull(nextLayoutManager);
            nextView = nextLayoutManager.findViewByPosition(this.currentPage + 1);
        } else {
            nextView = null;
        }

        int nextNextCheckPage = this.currentPage;
        RecyclerView nextNextParent = this.recyclerView;
        Intrinsics.checkNotNull(nextNextParent);
        RecyclerView.Adapter nextNextAdapter = nextNextParent.getAdapter();
        Intrinsics.checkNotNull(nextNextAdapter);
        View nextNextView;
        if (nextNextCheckPage < nextNextAdapter.getItemCount() - 2) {
            RecyclerView nextNextViewParent = this.recyclerView;
            Intrinsics.checkNotNull(nextNextViewParent);
            RecyclerView.LayoutManager nextNextLayoutManager = nextNextViewParent.getLayoutManager();
            Intrinsics.checkNotNull(nextNextLayoutManager);
            nextNextView = nextNextLayoutManager.findViewByPosition(this.currentPage + 2);
        } else {
            nextNextView = null;
        }

        View pivotView;
        if (prevPrevView != null) {
            pivotView = prevPrevView;
            pivotView.setPivotY(pivotView.getHeight());
        }

        if (prevView != null) {
            pivotView = prevView;
            pivotView.setPivotY(pivotView.getHeight());
        }

        if (currentView != null) {
            pivotView = currentView;
            pivotView.setPivotY(pivotView.getHeight());
        }

        if (nextView != null) {
            pivotView = nextView;
            pivotView.setPivotY(pivotView.getHeight());
        }

        if (nextNextView != null) {
            pivotView = nextNextView;
            pivotView.setPivotY(pivotView.getHeight());
        }

    }

    /**
     * Must be called before scrolling begins; a null listener fails the non-null assertions in
     * both scroll callbacks.
     */
    public final void setListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

}
