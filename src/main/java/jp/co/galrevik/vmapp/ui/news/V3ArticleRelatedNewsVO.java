/*
 * Holds a related-news response: a result code, a reason code and a nullable list of NewsBean
 * items. Each item has an id, type, title, image and detail URLs, a layout number, a start date
 * string and two campaign flags. The two enums attach fixed integer codes to the article type and
 * image size. Nothing here converts between those codes and the int fields, so callers compare
 * against getType or getSize themselves.
 */
package jp.co.galrevik.vmapp.ui.news;

import androidx.annotation.Nullable;

import java.util.List;

public class V3ArticleRelatedNewsVO {

    /**
     * Native 1 and WebView 2 use the same numbers as V3NewsVO's NEWS_TYPE_TEMPLATE and
     * NEWS_TYPE_WEB_VIEW.
     */
    public enum Type {
        Native(1),
        WebView(2);

        private final int type;

        Type(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Codes run from 1 to 4 in declaration order, L through N.
     */
    public enum ImageSize {
        L(1),
        M(2),
        S(3),
        N(4);

        private final int size;

        ImageSize(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    }

    private int result;
    private ReasonBean reason;
    /**
     * Null when the response carries no list, so check it before iterating.
     */
    @Nullable
    private List<NewsBean> news;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public ReasonBean getReason() {
        return reason;
    }

    public void setReason(ReasonBean reason) {
        this.reason = reason;
    }

    @Nullable
    public List<NewsBean> getNews() {
        return news;
    }

    public void setNews(List<NewsBean> news) {
        this.news = news;
    }

    public static class ReasonBean {

        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    /**
     * Unlike DetailsBean, this carries a layout and a start time but no body, button fields or
     * tags, and it is not Serializable.
     */
    public static class NewsBean {

        private int id;
        private int type;
        private String title;
        private String imageUrl;
        private String detailUrl;
        /**
         * A plain int with no enum tied to it in this class.
         */
        private int layout;
        private String startDatetime;
        private int isCampaignKeyTarget;
        private int isWalkCampaignTarget;

        public String getDetailUrl() {
            return detailUrl;
        }

        public int getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getIsCampaignKeyTarget() {
            return isCampaignKeyTarget;
        }

        public int getIsWalkCampaignTarget() {
            return isWalkCampaignTarget;
        }

        public int getLayout() {
            return layout;
        }

        public String getStartDatetime() {
            return startDatetime;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setIsCampaignKeyTarget(int isCampaignKeyTarget) {
            this.isCampaignKeyTarget = isCampaignKeyTarget;
        }

        public void setIsWalkCampaignTarget(int isWalkCampaignTarget) {
            this.isWalkCampaignTarget = isWalkCampaignTarget;
        }

        public void setLayout(int layout) {
            this.layout = layout;
        }

        public void setStartDatetime(String startDatetime) {
            this.startDatetime = startDatetime;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
