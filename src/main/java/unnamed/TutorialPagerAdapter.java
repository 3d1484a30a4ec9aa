/*
 * Supplies tutorial pages to a ViewPager. instantiateItem inflates start_tutorial_page, adds it to
 * the container and returns the page view itself as the key, which isViewFromObject compares by
 * identity and destroyItem removes. The click listener is read only when a button is pressed, so
 * it may be set after the pages exist.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.cokeon.R;

/**
 * 初回起動チュートリアルのページ（pageCount 枚）。最後のページだけに開始ボタン（R.id.startBtn）があり、
 * 押されたボタンとページ位置をリスナーに渡す。
 */
public class TutorialPagerAdapter extends PagerAdapter {

    public interface OnTutorialItemClickListener {
        void onItemClick(View v, int pos);
    }

    private final Context context;
    private final int pageCount;
    private OnTutorialItemClickListener onItemClickListener;

    public TutorialPagerAdapter(Context context, int pageCount) {
        this.context = context;
        this.pageCount = pageCount;
    }

    public void setOnItemClickListener(OnTutorialItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.start_tutorial_page, container, false);
        View startButton = page.findViewById(R.id.startBtn);
        // Only the last page shows the start button: with pageCount 3, page 2 shows it, while
        // pages 0 and 1 hide it with GONE so that it takes no space.
        startButton.setVisibility(position == pageCount - 1 ? View.VISIBLE : View.GONE);
        // The lambda captures this page's position, so the listener learns which page was tapped;
        // while no listener is set, a tap does nothing.
        startButton.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
