/*
 * Callbacks for a screen that shows playback state; the playlist passed can be null when nothing
 * has been played.
 */
package unnamed;

/**
 * 再生状態が変わったことを受け取る画面。
 */
public interface PlaylistActionListener {
    void onPlaybackPaused(Playlist playlist);

    void onPlaybackPlaying(Playlist playlist);

    void onPlaybackStopped(Playlist playlist);
}
