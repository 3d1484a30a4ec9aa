/*
 * Holds one music playlist for the playlist screens. The id, image, name, code and color fields
 * are fixed in the constructor, while spotifyUrl and tracks stay null until
 * PlaylistManager.getMusicList fills them from the track-list response.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * 音楽のプレイリスト。曲の一覧（tracks）は詳細を読み込んだ後に入ります。
 */
public class Playlist implements Serializable {
    public final Long id;
    public final String imageUrl;
    public final String name;
    /** 作成種別（ラベル） */
    public final Integer createType;
    public final String timePeriodColorCode;
    public final String titleColorCode;
    public final String occasionCode;
    public final String brandCode;
    /** 詳細画面の背景グラデーションの上端と下端の色 */
    public final String topColor;
    public final String bottomColor;
    /** Spotify のプレイリストURL */
    public String spotifyUrl;
    /**
     * Null until loaded; an empty list means the load finished but returned no tracks.
     */
    public List<Track> tracks;

    public Playlist(Long id, String imageUrl, String name, Integer createType, String timePeriodColorCode,
                    String titleColorCode, String occasionCode, String brandCode) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.name = name;
        this.createType = createType;
        this.timePeriodColorCode = timePeriodColorCode;
        this.titleColorCode = titleColorCode;
        this.occasionCode = occasionCode;
        this.brandCode = brandCode;
        // The gradient colors reuse the two color codes: topColor is the time-period color and
        // bottomColor is the title color.
        this.topColor = timePeriodColorCode;
        this.bottomColor = titleColorCode;
    }

    @Override
    public String toString() {
        // Prints the track count rather than the tracks, or null when they have not been loaded.
        return "Playlist{id=" + id + ", name=" + name + ", tracks=" + (tracks == null ? null : tracks.size()) + "}";
    }
}
