// Stand-in for androidyoutubeplayer's custom-ui module, which no registry serves (its core is served): a seek
// bar with the elapsed time and the video length. Added to a player as a listener, it follows the playback;
// moved by the user, it tells its YouTubePlayerSeekBarListener where to seek.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.customui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import java.util.Locale;

/**
 * Builds its three children in code and passes the attribute set only to its parent, unlike the
 * library's bar, which inflates its own layout and reads its color and font-size attributes from
 * those attributes.
 */
public class YouTubePlayerSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener, YouTubePlayerListener {
    private final TextView videoCurrentTimeTextView;
    private final TextView videoDurationTextView;
    private final SeekBar seekBar;
    private YouTubePlayerSeekBarListener youtubePlayerSeekBarListener;
    private boolean seekBarTouchStarted;

    public YouTubePlayerSeekBar(Context context) {
        this(context, null);
    }

    public YouTubePlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        videoCurrentTimeTextView = new TextView(context);
        videoDurationTextView = new TextView(context);
        seekBar = new SeekBar(context);
        videoCurrentTimeTextView.setText(formatTime(0));
        videoDurationTextView.setText(formatTime(0));
        addView(videoCurrentTimeTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(videoDurationTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setYoutubePlayerSeekBarListener(YouTubePlayerSeekBarListener listener) {
        youtubePlayerSeekBarListener = listener;
    }

    private static String formatTime(float seconds) {
        int total = (int) seconds;
        return String.format(Locale.US, "%d:%02d", total / 60, total % 60);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        videoCurrentTimeTextView.setText(formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekBarTouchStarted = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBarTouchStarted = false;
        if (youtubePlayerSeekBarListener != null) {
            youtubePlayerSeekBarListener.seekTo(seekBar.getProgress());
        }
    }

    @Override
    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
        if (state == PlayerConstants.PlayerState.ENDED || state == PlayerConstants.PlayerState.UNSTARTED) {
            seekBar.setProgress(0);
        }
    }

    @Override
    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
        // The library also holds the bar at the user's seek position until the player reports that
        // second; lacking that guard, this bar can jump back to the old time right after a seek.
        if (!seekBarTouchStarted) {
            seekBar.setProgress((int) second);
        }
    }

    @Override
    public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
        videoDurationTextView.setText(formatTime(duration));
        seekBar.setMax((int) duration);
    }

    @Override
    public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float loadedFraction) {
        seekBar.setSecondaryProgress((int) (loadedFraction * seekBar.getMax()));
    }

    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
    }

    @Override
    public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackQuality playbackQuality) {
    }

    @Override
    public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackRate playbackRate) {
    }

    @Override
    public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
    }

    @Override
    public void onVideoId(YouTubePlayer youTubePlayer, String videoId) {
        seekBar.setProgress(0);
        seekBar.setMax(0);
        videoDurationTextView.setText(formatTime(0));
    }

    @Override
    public void onApiChange(YouTubePlayer youTubePlayer) {
    }
}
