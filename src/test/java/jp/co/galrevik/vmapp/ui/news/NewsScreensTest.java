/*
 * Opens the news screens through SignedInScreens against the stub backend and checks the lists and
 * articles they show. Titles are read from the list adapters as V3NewsVO items. The campaign list
 * depends on the phone's location, set through the shadow location manager before the list opens,
 * and on the backend's article list, which a test may extend before opening. Articles are opened
 * by a tap, by an in-app message deep link, or by startNewsDetailActivity with an id, and the
 * screen each one leads to is checked.
 */
package jp.co.galrevik.vmapp.ui.news;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static jp.co.galrevik.vmapp.ui.SignedInScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.ui.SignedInScreens;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.support.SupportActivity;
import jp.co.galrevik.vmapp.ui.support.announce.AnnounceActivity;
import stubs.backend.Backend;
import unnamed.ApiEndpoints;
import unnamed.NoticeItem;

/**
 * The news screens against the backend stand-in: the campaign list opens an article with its related
 * news, an in-app message link opens its article, the notices and the announcements list the backend's notices; then the rules they rest on
 * (a full page brings the next on scrolling to its end, the regional campaigns only near their place, an article of the web type opens in the news web
 * view, an unknown or ended article opens the ended-campaign page).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {

    /**
     * The signed-in session with its stub backend, fresh for each test.
     */
    private SignedInScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new SignedInScreens();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    /**
     * Collects each item's title in adapter order. Every item must be a V3NewsVO, or the cast
     * fails.
     */
    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((V3NewsVO) adapter.getItem(i)).title);
        }
        return titles;
    }

    private NewsActivity newsList() {
        return screens.open(NewsActivity.class, new Intent(screens.app, NewsActivity.class));
    }

    @Test
    public void campaignListOpensAnArticleWithItsRelatedNews() {
        // the phone is in Osaka, where the regional campaign runs
        shadowOf(screens.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) screens.app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.70);
        here.setLongitude(135.50);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        NewsActivity news = newsList();
        ListView list = news.campaignFragment.getView().findViewById(R.id.newsList);
        // Four campaigns come back, with the regional one first among them.
        await("campaigns", () -> list.getCount() == 4);
        assertEquals(List.of("関西限定キャンペーン", "ドリンクチケットが当たる", "新商品のお知らせ", "スタンプ2倍キャンペーン"),
                titles(list.getAdapter()));

        // Tapping the first row opens its article.
        list.getChildAt(0).findViewById(R.id.newsLayout).performClick();

        NewsDetailActivity article = screens.open(NewsDetailActivity.class);
        assertEquals("関西限定キャンペーン", text(article.findViewById(R.id.title)));
        assertEquals("関西の自販機限定のキャンペーンです。", text(article.findViewById(R.id.body)));
        RecyclerView related = article.findViewById(R.id.relatedNews);
        await("related news", () -> related.getAdapter() != null);
        // The article has exactly one related news item.
        assertEquals(1, related.getAdapter().getItemCount());
    }

    @Test
    public void inAppMessageLinkOpensItsNews() {
        // The message link names article 102 in its newsId parameter.
        screens.open(jp.co.galrevik.vmapp.ui.common.DeeplinkActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("com.zaltador.cokeon.inapp://messaging?newsId=102")));

        NewsDetailActivity article = screens.open(NewsDetailActivity.class);
        assertEquals("新商品のお知らせ", text(article.findViewById(R.id.title)));
    }

    @Test
    public void noticesAndAnnouncementsListTheBackendsNotices() {
        NoticeActivity notices = screens.open(NoticeActivity.class, new Intent(screens.app, NoticeActivity.class));
        // The backend holds two notices, listed in the order asserted below.
        await("notices", () -> notices.newsAdapter.getCount() == 2);
        assertEquals(List.of("利用規約改定のお知らせ", "メンテナンスのお知らせ"), titles(notices.newsAdapter));

        SupportActivity support = screens.open(SupportActivity.class, new Intent(screens.app, SupportActivity.class));
        support.findViewById(R.id.layoutAnnounceOfSupport).performClick();
        AnnounceActivity announce = screens.open(AnnounceActivity.class);
        await("announcements", () -> announce.adapter.getCount() == 2);
        NoticeItem newest = announce.adapter.getItem(0);
        // Announcements show a formatted date, with the title and body joined by a newline.
        assertEquals("2024年 4月 6日  10:00", newest.date);
        assertEquals("利用規約改定のお知らせ\n利用規約を改定しました。", newest.text);
    }

    // ------------------------------------------------------------ rules

    @Test
    public void fullPageBringsTheNextOnScrollingToItsEnd() {
        // Eight more campaign articles, with ids 200 to 207 and titles ending 0 to 7, make the
        // list longer than one page.
        for (int i = 0; i < 8; i++) {
            screens.backend.articles.add(new Backend.Article(200 + i, 2, "キャンペーン" + i, "本文",
                    "2024/03/0" + (i + 1) + " 10:00:00", false, false, true, false, 0, null));
        }
        NewsActivity news = newsList();
        ListView list = news.campaignFragment.getView().findViewById(R.id.newsList);
        // A first page of 10 plus the has-more flag means a next page can be requested.
        await("first page", () -> list.getCount() == 10);
        assertTrue(news.isCampaignHasMore());

        // Selecting row 9, the last one on the page, counts as scrolling to its end.
        list.setSelection(9);
        // no place is known: the regional campaign is not among them
        await("next page", () -> list.getCount() == 11);
        // The next page adds one item, and the eleventh title is キャンペーン0.
        assertEquals("キャンペーン0", titles(list.getAdapter()).get(10));
        assertTrue(!titles(list.getAdapter()).contains("関西限定キャンペーン"));
    }

    @Test
    public void webArticleOpensItsPageInTheNewsWebView() {
        NewsActivity news = newsList();

        // Article 103 is of the web type.
        news.startNewsDetailActivity("103");

        NewsDetailWebViewActivity page = screens.open(NewsDetailWebViewActivity.class);
        WebView web = page.findViewById(R.id.webView);
        await("page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // Checked with startsWith, because the loaded URL may carry more after the page path.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(screens.backend.getBaseUrl() + "campaign/web/news/103.html"));
    }

    @Test
    public void endedArticleOpensTheEndedCampaignPage() {
        NewsActivity news = newsList();
        // The backend has no article with id 999.
        news.startNewsDetailActivity("999");

        // The generic web view screen is started on the ended-campaign URL.
        assertEquals(ApiEndpoints.getCpEndWebUrl(), screens.started(WebViewActivity.class).getStringExtra("url"));
    }
}
