/*
 * Immutable, serializable value for one playlist song, holding its title, artist, image URL and
 * preview audio URL. Being Serializable it can be put into a Bundle or Intent extra, and toString
 * leaves out imageUrl.
 */
package unnamed;

import java.io.Serializable;

/**
 * プレイリストの1曲（試聴用の音源URLと表示内容）。
 */
public class Track implements Serializable {
    public final String title;
    public final String artist;
    public final String imageUrl;
    /** 試聴用の音源URL。同じ曲かどうかはこの値で判断します。 */
    public final String previewUrl;

    public Track(String title, String artist, String imageUrl, String previewUrl) {
        this.title = title;
        this.artist = artist;
        this.imageUrl = imageUrl;
        this.previewUrl = previewUrl;
    }

    @Override
    public String toString() {
        return "Track{title=" + title + ", artist=" + artist + ", previewUrl=" + previewUrl + "}";
    }
}
