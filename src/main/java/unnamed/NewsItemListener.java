/*
 * Adapts the news list adapter's click callback to a Callback, forwarding the position and the
 * item unchanged.
 */
package unnamed;

import jp.co.galrevik.vmapp.ui.news.NewsListAdapter;
import jp.co.galrevik.vmapp.ui.news.V3NewsVO;

/**
 * ニュースリストの項目クリックを {@link Callback} に渡すリスナ。
 */
public class NewsItemListener implements NewsListAdapter.OnNewsClickListener {

    /**
     * アイテム選択イベントのコールバック。
     */
    public interface Callback {
        /**
         * @param position 位置
         * @param item 選択したアイテム
         */
        void onItemSelected(int position, V3NewsVO item);
    }

    /**
     * May be null, in which case clicks are dropped.
     */
    public final Callback callback;

    public NewsItemListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onNewsClicked(int position, V3NewsVO selectedItem) {
        // A null callback turns the click into a no-op instead of a crash.
        if (callback != null) {
            callback.onItemSelected(position, selectedItem);
        }
    }
}
