// Stand-in for se.emilsjolander flipview, which no registry serves: shows one page of a ListAdapter at a time.
// A vertical swipe turns to the next or previous page (without the paper-flip animation); a swipe past the
// first or last page is reported to the over-flip listener.
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {

    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, long id);
    }

    public interface OnOverFlipListener {
        void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance,
                float flipDistancePerPage);
    }

    private ListAdapter adapter;
    private int currentPage = -1;
    private View currentView;
    private OverFlipMode overFlipMode = OverFlipMode.GLOW;
    private OnFlipListener onFlipListener;
    private OnOverFlipListener onOverFlipListener;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = adapter.getCount();
            currentPage = count == 0 ? -1 : Math.max(0, Math.min(currentPage, count - 1));
            showPage();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public FlipView(Context context) {
        this(context, null);
    }

    /**
     * Attributes reach only FrameLayout: the library's orientation attribute is not read here, so
     * pages always turn by vertical flings even where a layout asks for horizontal ones.
     */
    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                // Only a fling turns a page in this stub, and always by exactly one page. The
                // library also settles a slow drag onto the nearer page when the finger lifts;
                // here such a drag does nothing.
                flipBy(velocityY < 0 ? 1 : -1, e1 == null ? 0 : Math.abs(e2.getY() - e1.getY()));
                return true;
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        currentPage = adapter == null || adapter.getCount() == 0 ? -1 : 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        showPage();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public int getPageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void flipTo(int page) {
        if (page < 0 || page >= getPageCount()) {
            throw new IllegalArgumentException("That page does not exist");
        }
        currentPage = page;
        showPage();
        if (onFlipListener != null) {
            onFlipListener.onFlippedToPage(this, page, adapter.getItemId(page));
        }
    }

    private void flipBy(int delta, float distance) {
        int target = currentPage + delta;
        if (target >= 0 && target < getPageCount()) {
            flipTo(target);
        } else if (onOverFlipListener != null) {
            onOverFlipListener.onOverFlip(this, overFlipMode, delta < 0, distance, getHeight());
        }
    }

    /** The stand-in shows no peek of the neighbouring page: this only accepts the call. */
    public void peakNext(boolean once) {
    }

    public void setOverFlipMode(OverFlipMode overFlipMode) {
        this.overFlipMode = overFlipMode;
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    public void setOnOverFlipListener(OnOverFlipListener onOverFlipListener) {
        this.onOverFlipListener = onOverFlipListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void showPage() {
        View view = currentPage < 0 ? null : adapter.getView(currentPage, currentView, this);
        if (view != currentView) {
            if (currentView != null) {
                removeView(currentView);
            }
            if (view != null) {
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            currentView = view;
        }
    }
}
