/*
 * Holds one article entry of the home-screen list: id, type code, title, image, start time text,
 * video URL, layout code, detail URL and three int flags, plus two optional nested entries for a
 * side-by-side pair. Getters and setters expose each field. Parcelable support lets the entry
 * cross Android component boundaries: writeToParcel writes eleven number and string fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package jp.co.galrevik.vmapp.api.model.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ホーム画面で表示される記事一覧のデータ
 */

public class V3ArticleListInfo implements Parcelable{


    /** キャンペーンキー対象 */
    public static final int ARTICLE_CAMPAIGN_KEY_TARGET_ON = 1;

    /** テンプレート型 */
    public static final int ARTICLE_TYPE_TEMPLATE = 1;

    /** WebView型 */
    public static final int ARTICLE_TYPE_WEB_VIEW = 2;

    private long id;

    /**
     * A plain int code with no range check; the ARTICLE_TYPE_ constants above give the values 1
     * and 2.
     */
    private int type;

    private String title;

    private String imageUrl;

    /**
     * Kept as the raw string; nothing here parses or checks its format.
     */
    private String startDatetime;

    private String videoUrl;

    private int layout;

    private String detailUrl;

    /**
     * An int flag rather than a boolean; ARTICLE_CAMPAIGN_KEY_TARGET_ON, with value 1, is the
     * constant declared for its on state.
     */
    private int isCampaignKeyTarget;

    private int isWalkCampaignTarget;

    private int isSideBySide;

    /**
     * sideFirst and sideSecond are not written to the parcel, so an entry rebuilt from a parcel
     * has both null even though isSideBySide is carried over.
     */
    private V3ArticleListInfo sideFirst;

    private V3ArticleListInfo sideSecond;

    /**
     * Leaves every field at its default: 0 for numbers and null for strings and side entries.
     */
    public V3ArticleListInfo() {
    }

    /**
     * The read order must match writeToParcel field for field; a mismatch in one place misreads
     * every later value.
     */
    public V3ArticleListInfo(Parcel in) {
        this.id = in.readLong();
        this.type = in.readInt();
        this.title = in.readString();
        this.imageUrl = in.readString();
        this.startDatetime = in.readString();
        this.videoUrl = in.readString();
        this.layout = in.readInt();
        this.detailUrl = in.readString();
        this.isCampaignKeyTarget = in.readInt();
        this.isWalkCampaignTarget = in.readInt();
        this.isSideBySide = in.readInt();
    }

    /**
     * id is a boxed Long that is unboxed on assignment, so passing null throws
     * NullPointerException; videoUrl, isSideBySide and both side entries keep their defaults.
     */
    public V3ArticleListInfo(Long id, int type, String title, String imageUrl, String startDatetime, String detailUrl, int layout, int isCampaignKeyTarget, int isWalkCampaignTarget) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.imageUrl = imageUrl;
        this.layout = layout;
        this.startDatetime = startDatetime;
        this.detailUrl = detailUrl;
        this.isCampaignKeyTarget = isCampaignKeyTarget;
        this.isWalkCampaignTarget = isWalkCampaignTarget;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getLayout() {
        return layout;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public int getIsCampaignKeyTarget() {
        return isCampaignKeyTarget;
    }

    public int getIsWalkCampaignTarget() {
        return isWalkCampaignTarget;
    }

    public int getIsSideBySide() {
        return isSideBySide;
    }

    public V3ArticleListInfo getSideFirst() {
        return sideFirst;
    }

    public V3ArticleListInfo getSideSecond() {
        return sideSecond;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setIsCampaignKeyTarget(int isCampaignKeyTarget) {
        this.isCampaignKeyTarget = isCampaignKeyTarget;
    }

    public void setIsWalkCampaignTarget(int isWalkCampaignTarget) {
        this.isWalkCampaignTarget = isWalkCampaignTarget;
    }

    public void setIsSideBySide(int isSideBySide) {
        this.isSideBySide = isSideBySide;
    }

    public void setSideFirst(V3ArticleListInfo sideFirst) {
        this.sideFirst = sideFirst;
    }

    public void setSideSecond(V3ArticleListInfo sideSecond) {
        this.sideSecond = sideSecond;
    }

    /**
     * createFromParcel rebuilds through the Parcel constructor; newArray returns an array whose
     * slots are null.
     */
    public static final Parcelable.Creator<V3ArticleListInfo> CREATOR = new Parcelable.Creator<V3ArticleListInfo>() {
        @Override
        public V3ArticleListInfo createFromParcel(Parcel in) {
            return new V3ArticleListInfo(in);
        }

        @Override
        public V3ArticleListInfo[] newArray(int size) {
            return new V3ArticleListInfo[size];
        }
    };

    /**
     * parcelにデータを書き込む
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes eleven values in the order the Parcel constructor reads them; the nested side
        // entries are omitted.
        out.writeLong(this.id);
        out.writeInt(this.type);
        out.writeString(this.title);
        out.writeString(this.imageUrl);
        out.writeString(this.startDatetime);
        out.writeString(this.videoUrl);
        out.writeInt(this.layout);
        out.writeString(this.detailUrl);
        out.writeInt(this.isCampaignKeyTarget);
        out.writeInt(this.isWalkCampaignTarget);
        out.writeInt(this.isSideBySide);
    }


    @Override
    public int describeContents() {
        return 0;
    }
}
