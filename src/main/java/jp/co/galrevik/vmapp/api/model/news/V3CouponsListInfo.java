/*
 * Parcelable coupon item with an ID, an image URL, a title and a channel. The fields are written
 * as a long, two strings and an int, and read back in that order. Only channel has a setter, so it
 * is the one field that can change after the item is built or unparcelled.
 */
package jp.co.galrevik.vmapp.api.model.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * クーポン 1 件: 記事 ID、画像、見出し、経路（channel、-99 は「すべて見る」）。
 */
public class V3CouponsListInfo implements Parcelable {
    private long id;
    private String imageUrl;
    private String title;
    /**
     * Stays 0 until it is set.
     */
    private int channel;

    /**
     * Leaves id and channel at 0 and both strings null.
     */
    public V3CouponsListInfo() {
    }

    protected V3CouponsListInfo(Parcel in) {
        id = in.readLong();
        imageUrl = in.readString();
        title = in.readString();
        channel = in.readInt();
    }

    public static final Creator<V3CouponsListInfo> CREATOR = new Creator<V3CouponsListInfo>() {
        @Override
        public V3CouponsListInfo createFromParcel(Parcel in) {
            return new V3CouponsListInfo(in);
        }

        @Override
        public V3CouponsListInfo[] newArray(int size) {
            return new V3CouponsListInfo[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(imageUrl);
        dest.writeString(title);
        // channel comes last on both sides; a new field must go at the same position in
        // writeToParcel and in the Parcel constructor.
        dest.writeInt(channel);
    }
}
