/*
 * Wraps one MediaPlayer at a time. play releases any previous player, creates a new one and
 * prepares it asynchronously. The prepared callback starts sound only if playing is still true, so
 * a pause during preparation keeps the track silent. The playing flag is what isPlaying reports.
 * stop releases the player and clears the URL, and pause, resume and rewind do nothing when there
 * is no player.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 試聴用の音源を MediaPlayer で再生します。準備できた時点で再生を始めます。
 */
public class Player implements PlayerApi {
    public MediaPlayer mediaPlayer;
    public String previewUrl;
    public boolean playing;

    @Override
    public void play(String url) {
        stop();
        previewUrl = url;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
        mediaPlayer.setOnPreparedListener(mp -> {
            if (playing) {
                mp.start();
            }
        });
        // Completion clears playing but keeps the player, so resume can start it again.
        mediaPlayer.setOnCompletionListener(mp -> playing = false);
        playing = true;
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            AppLog.warn("再生できません。 url=" + url);
            playing = false;
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && playing) {
            playing = false;
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException e) {
                AppLog.warn("一時停止できません。");
            }
        }
    }

    @Override
    public void resume() {
        if (mediaPlayer != null && !playing) {
            playing = true;
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                AppLog.warn("再開できません。");
                playing = false;
            }
        }
    }

    @Override
    public void stop() {
        playing = false;
        previewUrl = null;
        if (mediaPlayer != null) {
            // release frees the native player, and the field is cleared so later calls take the
            // no-player branch.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void rewind() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                AppLog.warn("先頭に戻せません。");
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public String getPreviewUrl() {
        return previewUrl;
    }
}
