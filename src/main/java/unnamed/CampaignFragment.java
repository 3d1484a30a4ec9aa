/*
 * Campaign tab of the news list. Its page news and its has-more flag come from the hosting
 * activity through Callback, and each load result clears the inherited loading flag.
 */
package unnamed;

import android.app.Activity;

import java.util.List;

import jp.co.galrevik.vmapp.ui.news.V3NewsVO;

/**
 * ニュース一覧（キャンペーン）タブ。
 */
public class CampaignFragment extends NewsTabFragment implements CampaignCallback, CampaignListener {

    /**
     * キャンペーンのニュースを持つ画面。
     */
    public interface Callback {
        List<V3NewsVO> getCampaignNews();

        boolean isCampaignHasMore();

        void setCampaignHasMore(boolean campaignHasMore);
    }

    public static CampaignFragment newInstance() {
        return new CampaignFragment();
    }

    /**
     * Null when the fragment is not attached or its activity does not implement Callback; the
     * callers then report no news and no further pages.
     */
    public final Callback getCallback() {
        Activity activity = getActivity();
        return activity instanceof Callback ? (Callback) activity : null;
    }

    @Override
    public List<V3NewsVO> getPageNews() {
        return getCallback() == null ? null : getCallback().getCampaignNews();
    }

    @Override
    public boolean hasMore() {
        return getCallback() != null && getCallback().isCampaignHasMore();
    }

    @Override
    public int getNextPageType() {
        // Paging type number and page name that this tab hands to the shared news tab logic.
        return 1;
    }

    @Override
    public String getPageType() {
        return "campaign";
    }

    @Override
    public void onError() {
        loading = false;
        if (adapter != null) {
            // updateEmptyText runs only once the adapter exists.
            updateEmptyText();
        }
    }

    @Override
    public void onResponse() {
        loading = false;
    }
}
