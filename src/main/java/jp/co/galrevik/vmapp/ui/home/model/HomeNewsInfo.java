/*
 * Holds the home screen's news data, which is two latest-date strings, a list of popup entries and
 * three lists of pickup-style items, and carries it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in the same order, and PickupListBean
 * does the same for its own fields, so a field added to either class must be written and read at
 * the same position on both sides. HomePopupInfosBean goes through the parcel as a Serializable,
 * while PickupListBean is rebuilt through its own CREATOR. A PickupListBean can also be built with
 * only the more-news flag set.
 */
package jp.co.galrevik.vmapp.ui.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeNewsInfo implements Parcelable {

    public String campaignLatestDate;
    public String noticeLatestDate;
    public List<HomePopupInfosBean> homePopupInfos;
    public List<PickupListBean> pickupList;
    public List<PickupListBean> stampList;
    public List<PickupListBean> otherList;

    public HomeNewsInfo() {
    }

    /**
     * Reads the six fields in the order writeToParcel writes them. Each list is allocated here
     * before readList fills it, so the lists read back are new ArrayList instances, separate from
     * the sender's.
     */
    public HomeNewsInfo(Parcel in) {
        campaignLatestDate = in.readString();
        noticeLatestDate = in.readString();
        homePopupInfos = new ArrayList<HomePopupInfosBean>();
        // Passing the element class's loader lets readList find that class when it rebuilds each
        // stored element.
        in.readList(homePopupInfos, HomePopupInfosBean.class.getClassLoader());
        pickupList = new ArrayList<PickupListBean>();
        in.readList(pickupList, PickupListBean.class.getClassLoader());
        stampList = new ArrayList<PickupListBean>();
        in.readList(stampList, PickupListBean.class.getClassLoader());
        otherList = new ArrayList<PickupListBean>();
        in.readList(otherList, PickupListBean.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild the object from a parcel; newArray only allocates a typed array
     * of nulls.
     */
    public static final Creator<HomeNewsInfo> CREATOR = new Creator<HomeNewsInfo>() {
        @Override
        public HomeNewsInfo createFromParcel(Parcel in) {
            return new HomeNewsInfo(in);
        }

        @Override
        public HomeNewsInfo[] newArray(int size) {
            return new HomeNewsInfo[size];
        }
    };

    public String getCampaignLatestDate() {
        return campaignLatestDate;
    }

    public void setCampaignLatestDate(String campaignLatestDate) {
        this.campaignLatestDate = campaignLatestDate;
    }

    public String getNoticeLatestDate() {
        return noticeLatestDate;
    }

    public void setNoticeLatestDate(String noticeLatestDate) {
        this.noticeLatestDate = noticeLatestDate;
    }

    /**
     * Null when the object was built with the no-argument constructor and the list was never set.
     */
    @Nullable
    public List<PickupListBean> getPickupList() {
        return pickupList;
    }

    public void setPickupList(final List<PickupListBean> pickupList) {
        this.pickupList = pickupList;
    }

    @Nullable
    public List<PickupListBean> getStampList() {
        return stampList;
    }

    public void setStampList(final List<PickupListBean> stampList) {
        this.stampList = stampList;
    }

    @Nullable
    public List<PickupListBean> getOtherList() {
        return otherList;
    }

    public void setOtherList(final List<PickupListBean> otherList) {
        this.otherList = otherList;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes also change this object.
     */
    public List<HomePopupInfosBean> getHomePopupInfos() {
        return homePopupInfos;
    }

    public void setHomePopupInfos(List<HomePopupInfosBean> homePopupInfos) {
        this.homePopupInfos = homePopupInfos;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the written contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(campaignLatestDate);
        dest.writeString(noticeLatestDate);
        // writeList records each element's type, so these beans go as Serializable and the pickup
        // beans below go through their Parcelable form.
        dest.writeList(homePopupInfos);
        dest.writeList(pickupList);
        dest.writeList(stampList);
        dest.writeList(otherList);
    }

    /**
     * Entry shown as a home popup; default Java serialization carries both newsId and imageUrl.
     */
    public static class HomePopupInfosBean implements Serializable {
        /**
         * newsId : 1
         * imageUrl
         */

        public long newsId;
        public String imageUrl;

        public long getNewsId() {
            return newsId;
        }

        public void setNewsId(long newsId) {
            this.newsId = newsId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    /**
     * DTO of pick up news.
     */
    public static class PickupListBean implements Parcelable {
        /**
         * Also used by readList in the outer class when it rebuilds pickup, stamp and other list
         * elements.
         */
        public static final Creator<PickupListBean> CREATOR = new Creator<PickupListBean>() {
            @Override
            public PickupListBean createFromParcel(final Parcel in) {
                return new PickupListBean(in);
            }

            @Override
            public PickupListBean[] newArray(final int size) {
                return new PickupListBean[size];
            }
        };
        /**
         * id : 1
         * type : 1
         * title
         * is_stamp_label : 1
         * is_ticket_label : 1
         * is_prize_label : 1
         * is_other_label : 1
         * image_url
         * image_size : 1
         * start_datetime : 2019-04-10T10:28:15.000Z
         * body
         * is_button_display : 1
         * button_label : 詳しくはこちら
         * button_link_url
         * is_comment_display : 1
         * comment
         * detail_url
         * is_top_display : 1
         * is_new_arrival_display : 1
         * is_campaign_key_target : 0
         * is_walk_campaign_target : 0
         * 追加 isMoreNewsButtonView
         */

        public long id;
        /**
         * Numeric code kept as received; its meaning is decided by the code that reads it.
         */
        public int type;
        public String title;
        /**
         * The four label flags are ints, while the button, comment, new-arrival and campaign flags
         * below are Strings, so each must be compared with a value of its own type.
         */
        public int isStampLabel;
        public int isTicketLabel;
        public int isPrizeLabel;
        public int isOtherLabel;
        public String imageUrl;
        public int imageSize;
        /**
         * Kept as raw text; nothing in this class parses it.
         */
        public String startDatetime;
        public String body;
        public String isButtonDisplay;
        public String buttonLabel;
        public String buttonLinkUrl;
        public String isCommentDisplay;
        public String comment;
        public String detailUrl;
        /**
         * Unlike the String display flags around it, this one is an int.
         */
        public int isTopDisplay;
        public String isNewArrivalDisplay;
        public String isCampaignKeyTarget;
        public String isWalkCampaignTarget;
        public boolean isMoreNewsButtonView;

        /**
         * Leaves every field at its default, 0, null or false, until setters fill it.
         */
        public PickupListBean() {
        }

        /**
         * もっと見るボタンを表示するためにFrgment側でModelに値をセットするためのContructor。
         * @param isMoreNewsButtonView もっと見るボタンとして表示するか
         */
        public PickupListBean(final boolean isMoreNewsButtonView) {
            // Goes through the setter; all other fields keep their defaults of 0, null or false.
            setMoreNewsButtonView(isMoreNewsButtonView);
        }

        /**
         * Reads the 21 values in the exact order and with the exact types writeToParcel uses;
         * reading one with the wrong type or in the wrong place shifts every field after it.
         */
        public PickupListBean(Parcel in) {
            id = in.readLong();
            type = in.readInt();
            title = in.readString();
            isStampLabel = in.readInt();
            isTicketLabel = in.readInt();
            isPrizeLabel = in.readInt();
            isOtherLabel = in.readInt();
            imageUrl = in.readString();
            imageSize = in.readInt();
            startDatetime = in.readString();
            body = in.readString();
            isButtonDisplay = in.readString();
            buttonLabel = in.readString();
            buttonLinkUrl = in.readString();
            isCommentDisplay = in.readString();
            comment = in.readString();
            detailUrl = in.readString();
            isTopDisplay = in.readInt();
            isNewArrivalDisplay = in.readString();
            isCampaignKeyTarget = in.readString();
            isWalkCampaignTarget = in.readString();
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIsStampLabel() {
            return isStampLabel;
        }

        public void setIsStampLabel(int isStampLabel) {
            this.isStampLabel = isStampLabel;
        }

        public int getIsTicketLabel() {
            return isTicketLabel;
        }

        public void setIsTicketLabel(int isTicketLabel) {
            this.isTicketLabel = isTicketLabel;
        }

        public int getIsPrizeLabel() {
            return isPrizeLabel;
        }

        public void setIsPrizeLabel(int isPrizeLabel) {
            this.isPrizeLabel = isPrizeLabel;
        }

        public int getIsOtherLabel() {
            return isOtherLabel;
        }

        public void setIsOtherLabel(int isOtherLabel) {
            this.isOtherLabel = isOtherLabel;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getImageSize() {
            return imageSize;
        }

        public void setImageSize(int imageSize) {
            this.imageSize = imageSize;
        }

        public String getStartDatetime() {
            return startDatetime;
        }

        public void setStartDatetime(String startDatetime) {
            this.startDatetime = startDatetime;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        /**
         * Returned as text, not as a boolean or int.
         */
        public String getIsButtonDisplay() {
            return isButtonDisplay;
        }

        public void setIsButtonDisplay(String isButtonDisplay) {
            this.isButtonDisplay = isButtonDisplay;
        }

        public String getButtonLabel() {
            return buttonLabel;
        }

        public void setButtonLabel(String buttonLabel) {
            this.buttonLabel = buttonLabel;
        }

        public String getButtonLinkUrl() {
            return buttonLinkUrl;
        }

        public void setButtonLinkUrl(String buttonLinkUrl) {
            this.buttonLinkUrl = buttonLinkUrl;
        }

        public String getIsCommentDisplay() {
            return isCommentDisplay;
        }

        public void setIsCommentDisplay(String isCommentDisplay) {
            this.isCommentDisplay = isCommentDisplay;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public int getIsTopDisplay() {
            return isTopDisplay;
        }

        public void setIsTopDisplay(int isTopDisplay) {
            this.isTopDisplay = isTopDisplay;
        }

        public String getIsNewArrivalDisplay() {
            return isNewArrivalDisplay;
        }

        public void setIsNewArrivalDisplay(String isNewArrivalDisplay) {
            this.isNewArrivalDisplay = isNewArrivalDisplay;
        }

        public String getIsCampaignKeyTarget() {
            return isCampaignKeyTarget;
        }

        public void setIsCampaignKeyTarget(String isCampaignKeyTarget) {
            this.isCampaignKeyTarget = isCampaignKeyTarget;
        }

        public String getIsWalkCampaignTarget() {
            return isWalkCampaignTarget;
        }

        public void setIsWalkCampaignTarget(String isWalkCampaignTarget) {
            this.isWalkCampaignTarget = isWalkCampaignTarget;
        }

        public boolean isMoreNewsButtonView() {
            return isMoreNewsButtonView;
        }

        /**
         * The setter name drops the "is" prefix that the field and its getter carry.
         */
        public void setMoreNewsButtonView(final boolean moreNewsButtonView) {
            isMoreNewsButtonView = moreNewsButtonView;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes 21 values, longs, ints and Strings mixed, and each must match the read call
            // at the same position in the Parcel constructor.
            dest.writeLong(id);
            dest.writeInt(type);
            dest.writeString(title);
            dest.writeInt(isStampLabel);
            dest.writeInt(isTicketLabel);
            dest.writeInt(isPrizeLabel);
            dest.writeInt(isOtherLabel);
            dest.writeString(imageUrl);
            dest.writeInt(imageSize);
            dest.writeString(startDatetime);
            dest.writeString(body);
            dest.writeString(isButtonDisplay);
            dest.writeString(buttonLabel);
            dest.writeString(buttonLinkUrl);
            dest.writeString(isCommentDisplay);
            dest.writeString(comment);
            dest.writeString(detailUrl);
            dest.writeInt(isTopDisplay);
            dest.writeString(isNewArrivalDisplay);
            dest.writeString(isCampaignKeyTarget);
            dest.writeString(isWalkCampaignTarget);
        }
    }
}
