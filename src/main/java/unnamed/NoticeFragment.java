/*
 * The notices tab: it reads its page and has-more flag from the host activity's Callback, and
 * requests next pages with load type 2 and adapter page type "notice".
 */
package unnamed;

import android.app.Activity;

import java.util.List;

import jp.co.galrevik.vmapp.ui.news.V3NewsVO;

/**
 * ニュース一覧（お知らせ）タブ。
 */
public class NoticeFragment extends NewsTabFragment {

    /**
     * お知らせのニュースを持つ画面。
     */
    public interface Callback {
        List<V3NewsVO> getNoticeNews();

        boolean isNoticeHasMore();

        void setNoticeHasMore(boolean noticeHasMore);
    }

    public static NoticeFragment newInstance() {
        return new NoticeFragment();
    }

    public final Callback getCallback() {
        Activity activity = getActivity();
        // Looked up on every call. It is null when there is no activity or the activity doesn't
        // implement Callback; getPageNews then returns null and hasMore returns false.
        return activity instanceof Callback ? (Callback) activity : null;
    }

    @Override
    public List<V3NewsVO> getPageNews() {
        return getCallback() == null ? null : getCallback().getNoticeNews();
    }

    @Override
    public boolean hasMore() {
        return getCallback() != null && getCallback().isNoticeHasMore();
    }

    @Override
    public int getNextPageType() {
        return 2;
    }

    @Override
    public String getPageType() {
        return "notice";
    }
}
