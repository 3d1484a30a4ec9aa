/*
 * Holds an article detail response: a result code, a reason carrying a string code, and a nullable
 * list of DetailsBean entries. Each DetailsBean carries one article's display fields and can
 * become a V3ArticleListInfo through convertV3ArticleListInfo, which keeps only the list-level
 * fields. The two URL getters return an empty string for null or empty values, while the other
 * getters return fields unchanged.
 */
package jp.co.galrevik.vmapp.ui.news;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

import jp.co.galrevik.vmapp.api.model.news.V3ArticleListInfo;

public class V3ArticleDetailVO {

    /**
     * Static but not final, so an assignment anywhere changes the value for every reader.
     */
    public static String REASON_CODE = "101";

    private int result;
    private ReasonsBean reason;
    /**
     * May be null, so callers must check getDetails before iterating over it.
     */
    @Nullable
    private List<DetailsBean> details;

    @Nullable
    public List<DetailsBean> getDetails() {
        return details;
    }

    public ReasonsBean getReason() {
        return reason;
    }

    public int getResult() {
        return result;
    }

    public void setDetails(List<DetailsBean> details) {
        this.details = details;
    }

    public void setReason(ReasonsBean reason) {
        this.reason = reason;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Carries only the reason code string, with no other detail.
     */
    public static class ReasonsBean {

        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    /**
     * Serializable, unlike the outer class, so a single entry can be serialized without its
     * response wrapper.
     */
    public static class DetailsBean implements Serializable {

        private int id;
        private int displayOrder;
        private int type;
        private String title;
        private String imageUrl;
        private String detailUrl;
        private int isButtonFLG;
        private String buttonLabel;
        private String buttonLinkUrl;
        private String body;
        private List<String> tags;
        private int isCampaignKeyTarget;
        private int isWalkCampaignTarget;

        /**
         * Follows V3NewsVO.convertV3ArticleListInfo: the int id becomes a Long through its decimal
         * string (id 42 gives 42L), and an empty start date and image size 0 fill fields this bean
         * lacks. Display order, button fields, body and tags are dropped.
         */
        public V3ArticleListInfo convertV3ArticleListInfo(){
            return new V3ArticleListInfo(
                    Long.parseLong(String.valueOf(this.id)),
                    this.type,
                    this.title,
                    this.imageUrl,
                    "",
                    this.detailUrl,
                    0,
                    this.isCampaignKeyTarget,
                    this.isWalkCampaignTarget
            );
        }

        public String getBody() {
            return body;
        }

        public String getButtonLabel() {
            return buttonLabel;
        }

        public String getButtonLinkUrl() {
            // TextUtils.isEmpty is true for both null and "", so either one comes back as "" and
            // never as null.
            if (TextUtils.isEmpty(buttonLinkUrl)) {
                return "";
            }
            return buttonLinkUrl;
        }

        public String getDetailUrl() {
            // Same rule as getButtonLinkUrl: a null or empty detail URL is returned as "".
            if (TextUtils.isEmpty(detailUrl)) {
                return "";
            }
            return detailUrl;
        }

        public int getDisplayOrder() {
            return displayOrder;
        }

        public int getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getIsButtonFLG() {
            return isButtonFLG;
        }

        public int getIsCampaignKeyTarget() {
            return isCampaignKeyTarget;
        }

        public int getIsWalkCampaignTarget() {
            return isWalkCampaignTarget;
        }

        /**
         * Null whenever tags were never set.
         */
        @Nullable
        public List<String> getTags() {
            return tags;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setButtonLabel(String buttonLabel) {
            this.buttonLabel = buttonLabel;
        }

        public void setButtonLinkUrl(String buttonLinkUrl) {
            this.buttonLinkUrl = buttonLinkUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public void setDisplayOrder(int displayOrder) {
            this.displayOrder = displayOrder;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setIsButtonFLG(int isButtonFLG) {
            this.isButtonFLG = isButtonFLG;
        }

        public void setIsCampaignKeyTarget(int isCampaignKeyTarget) {
            this.isCampaignKeyTarget = isCampaignKeyTarget;
        }

        public void setIsWalkCampaignTarget(int isWalkCampaignTarget) {
            this.isWalkCampaignTarget = isWalkCampaignTarget;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
