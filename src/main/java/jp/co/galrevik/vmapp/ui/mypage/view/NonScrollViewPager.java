/*
 * A ViewPager whose height follows the page on screen. Pages are registered by position with
 * addPageView. onMeasure measures the current page at its natural height and then measures the
 * pager at exactly that height. updateLayoutHeight switches the current page and applies the last
 * measured height to the layout params.
 */
package jp.co.galrevik.vmapp.ui.mypage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

// 表示中ページの高さに合わせるViewPager

public class NonScrollViewPager extends ViewPager {
    /**
     * Keyed by page position. The size checks below assume positions 0..n-1 are all registered.
     */
    public final HashMap<Integer, View> pageViews = new LinkedHashMap<>();
    public int currentPage;
    /**
     * Holds the last measured page height, which is reused when the current page has no registered
     * view.
     */
    public int pageHeight = 0;

    // コンストラクタ（コード）
    public NonScrollViewPager(Context context) {
        super(context);
    }

    // コンストラクタ（レイアウト）
    public NonScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ビューページャー用のページView追加
     *
     * @param pageView ページView
     * @param position ポジション
     */
    public void addPageView(View pageView, int position) {
        // Registering the same position again replaces the earlier view.
        pageViews.put(position, pageView);
    }

    /**
     * レイアウトの高さを調整
     *
     * @param position ポジション
     */
    public void updateLayoutHeight(int position){
        // ページが変更された場合
        this.currentPage = position;

        // ページViewが登録済みの場合
        if (pageViews.size() > position) {
            // The cast requires the parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();

            if (params == null) {
                // paramsがnullの場合は新しく生成
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pageHeight);
            } else {
                // paramsの高さを変更
                params.height = pageHeight;
            }
            // setLayoutParams requests a new layout, so onMeasure runs again with the new
            // currentPage and refreshes pageHeight.
            setLayoutParams(params);
        }
    }

    // 表示中ページの高さで測定する
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ページViewが登録済みの場合
        if (pageViews.size() > currentPage) {
            View view = pageViews.get(currentPage);
            // An UNSPECIFIED height lets the page report its full content height rather than a
            // size limited by the pager.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pageHeight = view.getMeasuredHeight();
        }
        // EXACTLY forces the pager to the page's height. Example: a page measuring 640px makes the
        // pager 640px tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
    }

}
