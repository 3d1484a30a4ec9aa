/*
 * Reports to one listener whenever a scroll change leaves the view at the bottom of its first
 * child, or within a set margin of it. The check runs in onScrollChanged on every scroll step.
 * Because of that, the listener can be called many times in a row while the view stays near the
 * bottom.
 */
package jp.co.galrevik.vmapp.ui.news;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import unnamed.AppLog;

/**
 * 最下部までスクロールされたことを検知するScrollViewの実装
 */
public class NewsScrollView extends ScrollView {
    /**
     * 最下部までスクロールされた時に呼ばれるListener
     */
    private ScrollToBottomListener scrollToBottomListener;
    /**
     * 最下部とみなすために許容する誤差(pixel)
     */
    private int scrollBottomMargin = 0;

    public NewsScrollView(Context context) {
        super(context);
    }

    public NewsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NewsScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 最下部までスクロールされた時に呼ばれるListenerを設定します。
     * @param listener 最下部までスクロールされたことを通知するListener
     */
    public void setScrollToBottomListener(ScrollToBottomListener listener) {
        scrollToBottomListener = listener;
    }

    /**
     * 最下部とみなす余裕を設定します。
     * @param px 最下部とみなす余裕(pixel)
     */
    public void setScrollBottomMargin(int px) {
        scrollBottomMargin = px;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        String localLog = String.format("onScrollChange.(left, top)=(%d, %d), (oldLeft, oldTop)=(%d, %d)", l, t, oldl, oldt);
        AppLog.debug(localLog);

        // 最下部までスクロールされたかチェック
        if (scrollToBottomListener == null) {
            AppLog.debug("scrollToBottomListener is null.");
            return;
        }
        // Only the first child is measured, because a ScrollView holds a single content view; with
        // no child there is nothing to compare against.
        View content = getChildAt(0);
        if (content == null) {
            AppLog.debug("content is null.");
            return;
        }
        // The visible bottom edge is getHeight() + t. Example: with height 800, content 2000 and
        // margin 100, this fires once t reaches 1100. With the default margin 0 it fires only at
        // the full scroll, t = 1200.
        if (getHeight() + t >= content.getHeight() - scrollBottomMargin) {
            // 最下部に達しているとみなす
            AppLog.info("Finish Scrolling to bottom.");
            scrollToBottomListener.onScrolledToBottom(this);
        }
    }

    /**
     * 最下部までスクロールされた時に呼ばれるListener
     */
    public interface ScrollToBottomListener {
        void onScrolledToBottom(NewsScrollView view);
    }
}
