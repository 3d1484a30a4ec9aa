/*
 * Holds only the callback interface that the playlist grid and card adapters call on taps; the
 * private constructor prevents instances.
 */
package unnamed;

/**
 * プレイリスト一覧（グリッド・カード）の操作。
 */
public final class PlaylistGridListener {

    private PlaylistGridListener() {
    }

    public interface PlaylistGridActionListener {
        void showTrackList(Playlist playlist);

        void playPlaylist(Playlist playlist);

        void sharePlaylist(Playlist playlist);
    }
}
