/*
 * Parcelable news item with an ID, an image URL and a text. The fields are written as a long and
 * then two strings, and read back in that order.
 */
package jp.co.galrevik.vmapp.api.model.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * おトク情報（スタンプボーナスのニュース）1 件: 記事 ID、画像、見出し。
 */
public class V3BargainsListInfo implements Parcelable {
    private long id;
    private String imageUrl;
    private String text;

    /**
     * Leaves id at 0 and both strings null.
     */
    public V3BargainsListInfo() {
    }

    /**
     * Sets all three fields at once, since the class has no setters.
     */
    public V3BargainsListInfo(long id, String imageUrl, String text) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.text = text;
    }

    /**
     * Must mirror writeToParcel; reading the strings in another order would swap the image URL and
     * the text.
     */
    protected V3BargainsListInfo(Parcel in) {
        id = in.readLong();
        imageUrl = in.readString();
        text = in.readString();
    }

    public static final Creator<V3BargainsListInfo> CREATOR = new Creator<V3BargainsListInfo>() {
        @Override
        public V3BargainsListInfo createFromParcel(Parcel in) {
            return new V3BargainsListInfo(in);
        }

        @Override
        public V3BargainsListInfo[] newArray(int size) {
            return new V3BargainsListInfo[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(imageUrl);
        dest.writeString(text);
    }
}
