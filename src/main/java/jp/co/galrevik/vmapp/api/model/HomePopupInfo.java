/*
 * Carries one home popup item as a Parcelable. The Parcel constructor reads a long and then two
 * strings, the same order writeToParcel writes them. Changing one side alone shifts every later
 * field.
 */
package jp.co.galrevik.vmapp.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ホーム画面の起動時ポップアップ（お知らせ1件）。ダイアログへは Bundle の "homePopupInfo" で渡す。
 */
public class HomePopupInfo implements Parcelable {

    private final long newsId;
    private final String imageUrl;
    private final String title;

    public HomePopupInfo(long newsId, String imageUrl, String title) {
        this.newsId = newsId;
        this.imageUrl = imageUrl;
        this.title = title;
    }

    protected HomePopupInfo(Parcel in) {
        newsId = in.readLong();
        imageUrl = in.readString();
        title = in.readString();
    }

    /**
     * The platform calls this to rebuild the object, e.g. when the dialog reads it back from its
     * Bundle.
     */
    public static final Creator<HomePopupInfo> CREATOR = new Creator<HomePopupInfo>() {
        @Override
        public HomePopupInfo createFromParcel(Parcel in) {
            return new HomePopupInfo(in);
        }

        @Override
        public HomePopupInfo[] newArray(int size) {
            return new HomePopupInfo[size];
        }
    };

    public long getNewsId() {
        return newsId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(newsId);
        // writeString accepts null, so a null URL or title comes back as null.
        dest.writeString(imageUrl);
        dest.writeString(title);
    }
}
