/*
 * Tracks a horizontally scrolling RecyclerView as a paged card carousel and scales the cards
 * around the current one. attachToRecyclerView registers the scroll listener and posts
 * measureAndSnap, which measures itemWidth from the first child and scrolls to currentPosition.
 * Each scroll event adds dx to scrollOffset, then recomputes currentPosition from the visible
 * range and reports it through onPageScrolling. It then rescales up to five cards. When scrolling
 * goes idle, scrollState.atEdge is updated and onPageSelected reports the settled position.
 * setListener must be called before the first scroll event, because listener is invoked without a
 * null check.
 */
package jp.co.galrevik.vmapp.ui.cokecard;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.DpUtil;
import unnamed.ScrollFlag;

public class CardCarousel {
    public RecyclerView recyclerView;
    /**
     * Sum of every horizontal dx seen since attach, so it counts pixels from wherever the list
     * stood at attach time rather than reading a position from the RecyclerView.
     */
    public int scrollOffset = 0;
    public int currentPosition = 0;
    /**
     * Stays 0 until measureAndSnap finds a child; while it is 0, applyCardScales falls back to its
     * minimum factor.
     */
    public int itemWidth = 0;
    public PageChangeListener  listener;
    public final ScrollFlag scrollState = new ScrollFlag();

    public interface PageChangeListener {
        void onPageSelected(int position);

        void onPageScrolling(int position);
    }

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Exact equality against 0 or the last item's start offset, so an idle position
                // even one pixel short of either end does not count as an edge.
                scrollState.atEdge = scrollOffset == 0
                        || scrollOffset == computeOffset(CardCarousel.this.recyclerView.getAdapter().getItemCount() - 1);
                listener.onPageSelected(currentPosition);
            } else {
                scrollState.atEdge = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Events with no horizontal movement leave position and scales untouched.
            if (dx == 0) return;
            // Offset and position are both updated before applyCardScales, which measures progress
            // from the two of them.
            scrollOffset += dx;
            updateCurrentPosition(dx, recyclerView);
            applyCardScales();
        }


    };

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        scheduleMeasure();
        recyclerView.setOnFlingListener(null);
        scrollState.attachToRecyclerView(recyclerView);
    }

    /**
     * Picks the middle of the visible range with integer division: items 3 to 5 visible gives 4,
     * and items 3 to 4 gives 3. When exactly the last two items are visible, a rightward scroll
     * jumps to the last item. A leftward one keeps the midpoint, or gives 0 when the first visible
     * item is 0.
     */
    public final void updateCurrentPosition(int dx, RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (firstVisibleItemPosition == layoutManager.getItemCount() - 2
                && lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
            if (dx > 0) {
                currentPosition = layoutManager.getItemCount() - 1;
            } else if (dx < 0) {
                if (firstVisibleItemPosition == 0) {
                    currentPosition = 0;
                } else {
                    currentPosition = (firstVisibleItemPosition + lastVisibleItemPosition) / 2;
                }
            }
        } else {
            currentPosition = (firstVisibleItemPosition + lastVisibleItemPosition) / 2;
        }
        listener.onPageScrolling(currentPosition);
    }

    /**
     * Removes only the scroll listener, so later scrolling no longer updates position, scales or
     * listener callbacks.
     */
    public void detach() {
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * Start offset of an item in scrollOffset pixels, assuming every card is itemWidth wide; item
     * 3 with itemWidth 200 gives 600.
     */
    public final int computeOffset(int currentPosition) {
        return itemWidth * currentPosition;
    }

    public final void scheduleMeasure() {
        // Posting defers measurement to a later UI-thread message, after attachToRecyclerView has
        // returned.
        recyclerView.post(this::measureAndSnap);
    }

    public final void measureAndSnap() {
        if (recyclerView.getChildAt(0) == null) {
            return;
        }

        // The (int) cast applies to the dpToPx result before doubling: if dpToPx(-20) returned
        // -52.5, the cast gives -52, and a 300-pixel child yields 300 - 104 = 196.
        itemWidth = recyclerView.getChildAt(0).getWidth() + (int) DpUtil.dpToPx(-20.0F) * 2;
        recyclerView.smoothScrollToPosition(currentPosition);
        applyCardScales();

    }

    public final void applyCardScales() {
        // Fraction of one item width scrolled away from the current position
        double progress = Math.abs(scrollOffset - currentPosition * itemWidth) * 1.0 / itemWidth;
        // A zero itemWidth makes the division NaN or infinite, and Math.max passes NaN through,
        // hence the check below; progress is not capped at 1.
        float scale = (float) Math.max(progress, 0.0001);

        if (Float.isNaN(scale) || Float.isInfinite(scale)) {
            scale = 0.0001f;
        }

        // Example: itemWidth 200, currentPosition 2 and scrollOffset 450 give progress 0.25. The
        // current and second-neighbour cards then scale to 0.95 and the direct neighbours to 0.85.
        // At progress near 0 they sit near 1.0 and 0.8.
        float currentScale = 1.0F - 0.19999999F * scale;
        float adjacentScale = 0.8F + 0.19999999F * scale;
        float reciprocalScale = 1.0F - 0.19999999F * scale;

        View secondPrevView;
        View nextView;
        View prevView;
        View secondNextView;

        // Neighbours are looked up only inside 0..itemCount-1, and findViewByPosition returns null
        // for items not laid out, so missing cards are skipped below.
        if (currentPosition > 1) {
            secondPrevView = recyclerView.getLayoutManager().findViewByPosition(currentPosition - 2);
        } else {
            secondPrevView = null;
        }

        if (currentPosition > 0) {
            prevView = recyclerView.getLayoutManager().findViewByPosition(currentPosition - 1);
        } else {
            prevView = null;
        }

        View currentView = recyclerView.getLayoutManager().findViewByPosition(currentPosition);
        if (currentPosition < recyclerView.getAdapter().getItemCount() - 1) {
            nextView = recyclerView.getLayoutManager().findViewByPosition(currentPosition + 1);
        } else {
            nextView = null;
        }

        if (currentPosition < recyclerView.getAdapter().getItemCount() - 2) {
            secondNextView = recyclerView.getLayoutManager().findViewByPosition(currentPosition + 2);
        } else {
            secondNextView = null;
        }

        if (secondPrevView != null) {
            // Putting the pivot on the bottom edge keeps scaled cards aligned along their base.
            secondPrevView.setPivotY(secondPrevView.getHeight());
            secondPrevView.setScaleX(reciprocalScale);
            secondPrevView.setScaleY(reciprocalScale);
        }

        if (prevView != null) {
            prevView.setPivotY(prevView.getHeight());
            prevView.setScaleX(adjacentScale);
            prevView.setScaleY(adjacentScale);
        }

        if (currentView != null) {
            currentView.setPivotY(currentView.getHeight());
            currentView.setScaleX(currentScale);
            currentView.setScaleY(currentScale);
        }

        if (nextView != null) {
            nextView.setPivotY(nextView.getHeight());
            nextView.setScaleX(adjacentScale);
            nextView.setScaleY(adjacentScale);
        }


        if (secondNextView != null) {
            secondNextView.setPivotY(secondNextView.getHeight());
            secondNextView.setScaleX(reciprocalScale);
            secondNextView.setScaleY(reciprocalScale);
        }

    }

    public void setListener(PageChangeListener listener) {
        this.listener = listener;
    }
}
