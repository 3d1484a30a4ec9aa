/*
 * Holds one home-screen article response: a result code, a reason, and lists of articles, pickup
 * articles, good-news items, stamp-bonus bargains, coupons, start-up popups and banners, with
 * plain getters and setters over them. It also implements Parcelable so the object can move
 * between Android components. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The nested
 * HomePopupInfoBean is a Serializable holder for one popup's title, image URL and article id.
 */
package jp.co.galrevik.vmapp.api.model.news;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.api.model.general.Reason;
import jp.co.galrevik.vmapp.ui.home.model.BannerItemsData;

/**
 * V3の記事一覧を表すクラス
 */

public class V3ArticleList implements Parcelable {
    /**
     * Hands back the same CREATOR instance that the Android framework looks up by field name.
     */
    public static Parcelable.Creator<V3ArticleList> getCREATOR() {
        return CREATOR;
    }

    //結果
    private int result;

    @Nullable
    private List<V3ArticleListInfo> news;

    @Nullable
    private List<V3ArticleListInfo> pickupNews;

    /**
     * Neither writeToParcel nor the Parcel constructor handles this field, so an object rebuilt
     * from a parcel has it null.
     */
    @Nullable
    private List<V3GoodNewsListInfo> goodNews;

    //スタンプボーナス関連
    private List<V3BargainsListInfo> stampBonusNews;

    //理由
    private Reason reason;

    private List<V3CouponsListInfo> coupons;

    // アプリ起動時の特定日ポップアップ情報
    private List<HomePopupInfoBean> homePopupInfos;
    // ホーム画面のバナー表示情報
    private List<BannerItemsData> homeBannerInfos;


    /**
     * Reads in exactly the order writeToParcel writes: result, reason, then the six lists news,
     * pickupNews, stampBonusNews, coupons, homePopupInfos and homeBannerInfos. Adding, removing or
     * reordering a field on one side but not the other shifts every later read onto the wrong
     * data.
     */
    public V3ArticleList(Parcel in) {
        result = in.readInt();
        // Uses Reason's own class loader so the parcel can rebuild the Reason that writeParcelable
        // stored, or give null if null was written.
        reason = in.readParcelable(Reason.class.getClassLoader());
        // Each list is created fresh before readList fills it, so after unparceling these six
        // fields hold list objects rather than null.
        news = new ArrayList<>();
        in.readList(news, V3ArticleListInfo.class.getClassLoader());
        pickupNews = new ArrayList<>();
        in.readList(pickupNews, V3ArticleListInfo.class.getClassLoader());
        stampBonusNews = new ArrayList<>();
        in.readList(stampBonusNews, V3BargainsListInfo.class.getClassLoader());
        coupons = new ArrayList<>();
        in.readList(coupons, V3CouponsListInfo.class.getClassLoader());
        homePopupInfos = new ArrayList<>();
        // HomePopupInfoBean does not implement Parcelable, so its elements pass through Parcel's
        // generic value handling as Serializable objects.
        in.readList(homePopupInfos, HomePopupInfoBean.class.getClassLoader());
        homeBannerInfos = new ArrayList<>();
        in.readList(homeBannerInfos, BannerItemsData.class.getClassLoader());
    }

    /**
     * createFromParcel rebuilds through the Parcel constructor; newArray only allocates an array
     * whose slots are null.
     */
    public static final Parcelable.Creator<V3ArticleList> CREATOR = new Parcelable.Creator<V3ArticleList>() {
        @Override
        public V3ArticleList createFromParcel(Parcel in) {
            return new V3ArticleList(in);
        }

        @Override
        public V3ArticleList[] newArray(int size) {
            return new V3ArticleList[size];
        }
    };

    /**
     * アプリ起動時の特定日ポップアップ情報取得
     *
     * @return アプリ起動時の特定日ポップアップ情報
     */
    @Nullable
    public List<HomePopupInfoBean> getHomePopupInfos() {
        return homePopupInfos;
    }

    /**
     * ホーム画面のバナー情報を取得
     *
     * @return ホーム画面のバナー情報
     */
    @Nullable
    public List<BannerItemsData> getHomeBannerInfos() {
        return homeBannerInfos;
    }

    /**
     * 理由取得
     *
     * @return 理由
     */
    public Reason getReason() {
        return reason;
    }

    /**
     * 結果取得
     *
     * @return 結果
     */
    public int getResult() {
        return result;
    }

    /**
     * 記事リスト取得
     *
     * @return 記事リスト
     */
    @Nullable
    public List<V3ArticleListInfo> getNews() {
        return news;
    }

    /**
     * 記事リスト取得
     *
     * @return 記事リスト
     */
    @Nullable
    public List<V3ArticleListInfo> getPickupNews() {
        return pickupNews;
    }

    /**
     * G For GOODおすすめ記事リスト取得
     *
     * @return G For GOODおすすめ記事リスト
     */
    public List<V3GoodNewsListInfo> getGoodNews() {
        return goodNews;
    }

    /**
     * 特売リスト取得
     *
     * @return 特売リスト
     */
    public List<V3BargainsListInfo> getStampBonusNews() {
        return stampBonusNews;
    }

    public List<V3CouponsListInfo> getCoupons() {
        return coupons;
    }

    /**
     * アプリ起動時の特定日ポップアップ情報候補セット
     *
     * @param homePopupInfos アプリ起動時の特定日ポップアップ情報候補
     */
    public void setHomePopupInfos(List<HomePopupInfoBean> homePopupInfos) {
        this.homePopupInfos = homePopupInfos;
    }

    /**
     * ホーム画面のバナー情報をセット
     *
     * @param homeBannerInfos ホーム画面のバナー情報
     */
    public void setHomeBannerInfos(List<BannerItemsData> homeBannerInfos) {
        this.homeBannerInfos = homeBannerInfos;
    }

    /**
     * 理由セット
     *
     * @param reason 理由情報
     */
    public void setReason(Reason reason) {
        this.reason = reason;
    }

    /**
     * 結果セット
     *
     * @param result int型の結果情報
     */
    public void setResult(int result) {
        this.result = result;
    }

    /**
     * 記事リストセット
     *
     * @param news リスト
     */
    public void setNews(List<V3ArticleListInfo> news) {
        this.news = news;
    }

    /**
     * 記事リストセット
     *
     * @param pickupNews リスト
     */
    public void setPickupNews(List<V3ArticleListInfo> pickupNews) {
        this.pickupNews = pickupNews;
    }

    /**
     * G For GOODおすすめ記事リストセット
     *
     * @param goodNews G For GOODおすすめ記事リスト
     */
    public void setGoodNews(List<V3GoodNewsListInfo> goodNews) {
        this.goodNews = goodNews;
    }

    /**
     * 特売リストセット
     *
     * @param stampBonusNews リスト
     */
    public void setStampBonusNews(List<V3BargainsListInfo> stampBonusNews) {
        this.stampBonusNews = stampBonusNews;
    }

    public void setCoupons(List<V3CouponsListInfo> coupons) {
        this.coupons = coupons;
    }

    /**
     * parcelにデータを書き込む
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order is the contract with the Parcel constructor; goodNews is left out, and
        // flags is passed on only to the nested Reason.
        out.writeInt(result);
        out.writeParcelable(reason, flags);
        out.writeList(news);
        out.writeList(pickupNews);
        out.writeList(stampBonusNews);
        out.writeList(coupons);
        out.writeList(homePopupInfos);
        out.writeList(homeBannerInfos);
    }

    @Override
    public int describeContents() {
        // Zero reports no special contents, such as file descriptors, in the parcel.
        return 0;
    }

    /**
     * アプリ起動時の特定日ポップアップ情報候補詳細
     */
    public static class HomePopupInfoBean implements Serializable {
        // 文字列
        private String title;
        // 画像URL
        private String imageUrl;
        // 記事ID
        private long newsId;

        /**
         * get画像URL
         *
         * @return 画像URL
         */
        public String getImageUrl() {
            return imageUrl;
        }

        /**
         * get記事ID
         *
         * @return 記事ID
         */
        public long getNewsId() {
            // newsId is a primitive long, so it reads 0 when never set, while title and imageUrl
            // read null.
            return newsId;
        }

        /**
         * get文字列
         *
         * @return 文字列
         */
        public String getTitle() {
            return title;
        }

        /**
         * set画像URL
         *
         * @param imageUrl 画像URL
         */
        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * set記事ID
         *
         * @param newsId 記事ID
         */
        public void setNewsId(long newsId) {
            this.newsId = newsId;
        }

        /**
         * set文字列
         *
         * @param title 文字列
         */
        public void setTitle(String title) {
            this.title = title;
        }
    }
}
