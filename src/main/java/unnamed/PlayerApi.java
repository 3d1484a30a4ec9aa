/*
 * Playback operations the service exposes; Player implements them around one MediaPlayer.
 */
package unnamed;

/**
 * 再生サービスが持つプレイヤーの操作。
 */
public interface PlayerApi {
    void play(String previewUrl);

    void pause();

    void resume();

    void stop();

    void rewind();

    boolean isPlaying();

    /** @return 再生中または一時停止中の音源URL（停止後は null） */
    String getPreviewUrl();
}
