/*
 * Shows one news article. The intent from createIntent carries the article, so onCreate draws it
 * straight away and then requests related news for the article's id and the best known location. A
 * successful response fills a RecyclerView, and tapping an item opens another detail screen and
 * records the tap. The optional button sends its link either to the system browser or through
 * UrlRouter, after openLink has recorded the link if it counts as external. onResume shows a
 * pending rating dialog once and attaches the analytics screen name.
 */
package jp.co.galrevik.vmapp.ui.news;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.UrlRouter;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.ApiEndpoints;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParam;
import unnamed.ArticleType;
import unnamed.BaseActivityTask;
import unnamed.HttpAsyncTask;
import unnamed.ImageLoader;
import unnamed.Logger2;
import unnamed.NewsApi;
import unnamed.RateDialogs;
import unnamed.ApiResponse;
import com.google.gson.Gson;
import com.bumptech.glide.request.RequestOptions;

/**
 * ニュース記事詳細画面アクティビティ
 */
public class NewsDetailActivity extends BaseActivity {

    /**
     * Non-null only between onCreate and the next onResume, which shows it and clears it so it
     * appears at most once.
     */
    public RateDialogs dialogFragment;

    /**
     * 0 when the intent has no "newsId" extra.
     */
    public long newsId;
    public String newsTitle;
    public Location lastLocation;

    /**
     * @param category {@link ArticleType}の要素
     * @param detailsBean {@link V3ArticleDetailVO.DetailsBean}
     */
    @NonNull
    public static Intent createIntent(@Nullable ArticleType category, V3ArticleDetailVO.DetailsBean detailsBean) {

        // Uses the application context, so the intent can be built without an Activity.
        Intent intent = new Intent(VmApp.getAppContext(), NewsDetailActivity.class);
        // Stored as a Long so that onCreate can read it back with getLongExtra.
        intent.putExtra("newsId", Long.valueOf(detailsBean.getId()));
        intent.putExtra("title", detailsBean.getTitle());
        if (category != null) {
            intent.putExtra("from", category.getListName());
        }
        // 初期表示を onCreate で行う為、記事詳細をそのまま渡す
        Bundle mBundle = new Bundle();
        // onCreate casts this extra back and binds it before any network call, so the screen is
        // not empty while related news loads.
        mBundle.putSerializable("articleDetail", detailsBean);
        intent.putExtras(mBundle);

        return intent;
    }

    /**
     * 記事の初期状態 描画
     */
    public final void bindArticle(V3ArticleDetailVO.DetailsBean detailsBean) {
        ImageView image = findViewById(R.id.image);

        String imageUrl = detailsBean.getImageUrl();
        // The image stays hidden for a null or empty URL.
        if (imageUrl != null && !"".equals(imageUrl)) {
            image.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(image, new RequestOptions(), imageUrl, this, getApplicationContext());
        } else {
            image.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.title)).setText(detailsBean.getTitle());
        ((TextView) findViewById(R.id.body)).setText(detailsBean.getBody());

        // Button 関連 処理
        TextView textView = findViewById(R.id.button);
        TouchScaleLayout touchScaleButton = findViewById(R.id.touchScaleButton);

        // Only 0 and 1 are handled. For any other value the button keeps the visibility set in the
        // layout.
        if (detailsBean.getIsButtonFLG() == 0) {
            touchScaleButton.setVisibility(View.GONE);
        } else if (detailsBean.getIsButtonFLG() == 1) {
            textView.setText(detailsBean.getButtonLabel());
            touchScaleButton.setOnClickListener(view-> onButtonClick(detailsBean, view));
            touchScaleButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        //ヘッダ表示
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, null, VmHeaderLayout.RightButton.NONE);

        // Vm Review Fragment追加
        boolean isShow = checkShowVmReviewFragment();
        // The dialog is only built here. Showing it waits for onResume.
        if(isShow){
            dialogFragment = RateDialogs.newInstance();
        }

        this.newsId = getIntent().getLongExtra("newsId", 0);
        this.newsTitle = getIntent().getStringExtra("title");


        //  位置情報を取得 (関連ニュース取得用)
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Must run before loadRelatedNews, which sends lastLocation with the request.
        this.lastLocation = VmApp.getInstance().getBestLocation(locationManager);

        // 記事詳細を描画
        V3ArticleDetailVO.DetailsBean article = (V3ArticleDetailVO.DetailsBean) getIntent().getExtras().getSerializable("articleDetail");
        // Assumes the "articleDetail" extra is present; createIntent always puts it.
        bindArticle(article);

        // 関連ニュースを取得
        loadRelatedNews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Vm Review Fragment追加
        // 表示対象の場合は、show処理を実行する
        if(dialogFragment!=null){
            // Cleared right after showing, so returning to this screen does not show it again.
            dialogFragment.show(getFragmentManager(), RateDialogs.class.getSimpleName());
            dialogFragment= null;
        }


        // タイトルが取得できない場合、タイトルなし
        String screenName;
        // Example: id 123 and title "Foo" give "ニュース詳細_123_Foo". A null title gives only the
        // prefix.
        if(newsTitle != null){
            screenName = "ニュース詳細_" + newsId + "_" + newsTitle;
        } else {
            screenName = "ニュース詳細_";
        }

        VmApp.getInstance().attachDataStore(this, screenName);
    }

    /**
     * 関連ニュースリクエスト
     */
    public final void loadRelatedNews() {
        (new NewsApi()).fetchNewsDetail(this.newsId, lastLocation, new BaseActivityTask(this, this) {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {

                Logger2.info("onResponse. statusCode=" + statusCode + ", response=" + response);

                // Parses the raw body with Gson. The related section is filled only when result is
                // 0 and at least one item came back; otherwise it stays as laid out.
                V3ArticleRelatedNewsVO relatedNews = (new Gson()).fromJson(response.getBody(), V3ArticleRelatedNewsVO.class);
                if (relatedNews.getResult() == 0
                        && relatedNews.getNews() != null
                        && relatedNews.getNews().size() > 0) {
                    showRelatedNews(relatedNews.getNews());
                }
            }


            @Override
            public void onError(int statusCode, HttpAsyncTask task) {
                Logger2.debug("onError. statusCode: " + statusCode);

                // The progress indicator is closed before any error branch.
                NewsDetailActivity.this.finishProgress();

                // 400, 500エラーの場合
                if (statusCode == 400 || statusCode == 500) {
                    // 関連ニュースのエリアを非表示化
                    NewsDetailActivity.this.findViewById(R.id.relatedText).setVisibility(View.GONE);
                    NewsDetailActivity.this.findViewById(R.id.relatedNews).setVisibility(View.GONE);
                } else {
                    // Any other status goes to the base task's default error handling.
                    super.onError(statusCode, task);
                }
            }


            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                super.onMaintenance(maintenanceType);
                Logger2.debug("onMaintenance. maintenanceType: " + maintenanceType);
            }
        });
    }

    /**
     * 関連ニュース表示
     *
     * @param news List<V3ArticleRelatedNewsVO.NewsBean> type
     */
    public final void showRelatedNews(List<V3ArticleRelatedNewsVO.NewsBean> news) {
        findViewById(R.id.relatedText).setVisibility(View.VISIBLE);
        RecyclerView recyclerView = findViewById(R.id.relatedNews);
        // Before this call the related header is made visible here, while the list's own
        // visibility is left unchanged.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The list scrolls with the page instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);

        RelatedNewsAdapter adapter = new RelatedNewsAdapter(this, news);
        recyclerView.setAdapter(adapter);
        // The listener keeps the same list the adapter shows, so the position indexes the tapped
        // item.
        adapter.setOnItemClickListener(position-> onRecommendedNewsTap(news, position));
    }

    /**
     * 関連ニュース 記事タップ時
     *
     * @param news 関連ニュース一覧
     * @param position タップされた位置
     */
    public final void onRecommendedNewsTap(List<V3ArticleRelatedNewsVO.NewsBean> news, int position) {
        // Analytics::ニュースパネルタップ
        V3ArticleRelatedNewsVO.NewsBean item = news.get(position);

        // Opens another detail screen with the recommended-news type.
        this.startNewsDetailActivity(String.valueOf(item.getId()), ArticleType.RECOMMEND_NEWS, false);

        // Example: id 42, title "A", position 0 give the label "news_42_recommend_A" and the value
        // "42_1". The value is 1-based. %1$d needs a numeric id.
        VmApp.getInstance().updateSecureData("news-panel-tap",
                String.format(Locale.JAPAN, "news_%1$d_recommend_%2$s", item.getId(), item.getTitle()),
                String.format(Locale.JAPAN, "%1$d_%2$d", item.getId(), position + 1)
        );
    }

    /**
     * onClickAction
     *
     * @param detailsBean {@link V3ArticleDetailVO.DetailsBean}
     * @param view        {@link TouchScaleLayout}
     */
    public final void onButtonClick(V3ArticleDetailVO.DetailsBean detailsBean, View view) {
        // Runs before the branch, so the link is recorded in either mode.
        openLink(detailsBean.getButtonLinkUrl());

        //  システムブラウザ遷移分岐用
        if (detailsBean.getButtonLinkUrl().contains("cokeonBrowser=1")) {
            // Opening the URL directly; if anything here throws, the catch tries an intent with an
            // empty Uri instead.
            try {
                //  システムブラウザでURLを開く
                Uri importantUrl = Uri.parse(detailsBean.getButtonLinkUrl());
                // パラメータnullの場合空の文字列に置き換え
                if(importantUrl == null){
                    importantUrl = Uri.parse("");
                }

                Logger2.info("ブラウザで以下のURLを開きます：" + importantUrl);

                // ACTION_VIEW lets the system pick a handler outside the app.
                Intent intent = new Intent(Intent.ACTION_VIEW, importantUrl);
                startActivity(intent);
                return;
            } catch (Exception e) {
                // システムブラウザでURLを開く
                Intent intent;
                // The fallback launch is wrapped again, so a second failure is only logged.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
                try {
                    startActivity(intent);
                } catch (Exception e2) {
                    Logger2.info("ブラウザでURLを開けませんでした：" + e2);
                }
            }

        } else {
            Logger2.info("WebViewで以下のURLを開きます：" + detailsBean.getButtonLinkUrl());

            // UrlRouter chooses the target screen for the URL with the NEWS_DETAIL type.
            Intent intent = UrlRouter.buildIntent(getApplicationContext(), detailsBean.getButtonLinkUrl(), UrlRouter.UrlType.NEWS_DETAIL);

            // The id is passed as a String here, unlike the Long used in createIntent.
            intent.putExtra("newsId", String.valueOf(newsId));  // ニュースIDを渡す
            intent.putExtra("title", R.string.titleNewsDetail);
            // Uses the same key as the line above, so the target receives the article title.
            intent.putExtra("title", newsTitle);// タイトルに、記事のタイトルを追加

            // ウォークキャンペーンの対象記事かどうかのフラグ追加
            intent.putExtra("walkCampaign", String.valueOf(detailsBean.getIsWalkCampaignTarget()));

            startActivity(intent);
        }
    }

    /**
     * ボタンタップ時、外部リンクの計測処理
     */
    public void openLink(String url) {
        // Null URLs and ones starting with "app" are never recorded.
        if (url == null || url.startsWith("app")) {
            Logger2.debug("計測対象外。 url=" + url);
            return;
        }

        //  アプリ外のURLか判断 アナリティクス用
        for (String internalUrl : ApiEndpoints.ALLOWED_PATHS) {
            // A URL counts as internal when an allowed path appears after its first character. A
            // match at index 0 does not count.
            if (url.indexOf(internalUrl) > 0) {
                Logger2.debug("計測対象外。 url=" + url);
                // アプリ外URLでない場合は何もしない
                return;
            }
        }


        // Records the external link in two places: the app's secure data store and an analytics
        // event carrying the URL.
        VmApp.getInstance().updateSecureData("external-link",
                url,
                null
        );

        Map<AnalyticsParam, String> params = new HashMap<>();
        params.put(AnalyticsParam.URL, url);
        AnalyticsTracker.logEvent(this, AnalyticsEvent.EXTERNAL_LINK, params);
    }
}
