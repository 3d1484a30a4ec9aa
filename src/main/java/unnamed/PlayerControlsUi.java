/*
 * Drives a custom control overlay for a YouTubePlayer. The constructor finds the panel, controls
 * container, progress bar, play/pause and mute buttons and seek bar in the given view, mutes the
 * player, and registers listeners. Player state arrives through onStateChange, which updates
 * isPlaying, the spinner, the panel background and the play icon. Taps on the panel, play/pause
 * and mute buttons call back into the player. The fields muted and isPlaying mirror the player's
 * state, and the toggle methods read them to choose the next command.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zaltador.cokeon.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.customui.views.YouTubePlayerSeekBar;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.customui.views.YouTubePlayerSeekBarListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import kotlin.jvm.internal.Intrinsics;

public final class PlayerControlsUi implements YouTubePlayerListener, YouTubePlayerSeekBarListener {
    public final View panelView;
    public final View controlsContainer;
    public final ProgressBar progressBar;
    public final ImageView playPauseButton;
    public final ImageView muteButton;
    public final ImageView muteTalkbackButton;
    public final YouTubePlayerSeekBar seekBar;
    public final YouTubePlayer youTubePlayer;
    /**
     * Built around controlsContainer; it is registered as a player listener and toggled when the
     * panel is tapped.
     */
    public final PlayerControlsFader fadeHelper;

    /**
     * Starts as true to match the mute() call in the constructor; toggleMute flips it.
     */
    public boolean muted = true;
    /**
     * When false, onStateChange leaves the visibility of playPauseButton unchanged.
     */
    public boolean playButtonVisible = true;
    /**
     * Starts as false and is set only from player state in updatePlaybackState; togglePlayback
     * reads it to choose between pause and play.
     */
    public boolean isPlaying;
    public View.OnClickListener clickListener;

    public PlayerControlsUi(View customPlayerUi, YouTubePlayer youTubePlayer) {
        super();
        // Fails fast on a null argument before any view lookup.
        Intrinsics.checkNotNullParameter(customPlayerUi, "customPlayerUi");
        Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");

        this.youTubePlayer = youTubePlayer;
        // Each lookup is null-checked and then cast, so a missing ID or a wrong view type throws
        // during construction rather than later.
        final View panel = customPlayerUi.findViewById(R.id.panel);
        Intrinsics.checkNotNullExpressionValue(panel, "findViewById(...)");
        panelView = panel;
        final View controls_container = customPlayerUi.findViewById(R.id.controls_container);
        Intrinsics.checkNotNullExpressionValue(controls_container, "findViewById(...)");
        controlsContainer = controls_container;
        final View progress = customPlayerUi.findViewById(R.id.progress);
        Intrinsics.checkNotNullExpressionValue(progress, "findViewById(...)");
        progressBar = (ProgressBar) progress;
        final View play_pause_button = customPlayerUi.findViewById(R.id.play_pause_button);
        Intrinsics.checkNotNullExpressionValue(play_pause_button, "findViewById(...)");
        playPauseButton = (ImageView) play_pause_button;
        final View btn_mute = customPlayerUi.findViewById(R.id.btn_mute);
        Intrinsics.checkNotNullExpressionValue(btn_mute, "findViewById(...)");
        muteButton = (ImageView) btn_mute;
        final View mute_btn_talkback = customPlayerUi.findViewById(R.id.mute_btn_talkback);
        Intrinsics.checkNotNullExpressionValue(mute_btn_talkback, "findViewById(...)");
        muteTalkbackButton = (ImageView) mute_btn_talkback;
        final View youtube_player_seekbar = customPlayerUi.findViewById(R.id.youtube_player_seekbar);
        Intrinsics.checkNotNullExpressionValue(youtube_player_seekbar, "findViewById(...)");
        seekBar = (YouTubePlayerSeekBar) youtube_player_seekbar;
        fadeHelper = new PlayerControlsFader(controlsContainer);
        clickListener = v -> youTubePlayer.toggleFullscreen();

        // Mute
        this.youTubePlayer.mute();
        // The icon is set to muted to match the muted flag's starting value; initListeners must
        // run after the lookups because it uses seekBar, fadeHelper and the buttons.
        updateMuteIcon(true);
        initListeners();
    }

    public final void initListeners() {
        // The seek bar and fader receive player events directly; this object becomes the seek
        // bar's listener, so drags come back through seekTo.
        youTubePlayer.addListener(seekBar);
        youTubePlayer.addListener(fadeHelper);
        seekBar.setYoutubePlayerSeekBarListener(this);

        // A panel tap shows or hides the controls through the fader, not the fullscreen toggle
        // that onPanelClick uses.
        panelView.setOnClickListener(v -> fadeHelper.toggle());
        playPauseButton.setOnClickListener(v -> togglePlayback());
        muteButton.setOnClickListener(v -> toggleMute());
    }

    public final void toggleMute() {
        // The flag is flipped first and then applied: for example, muted going from true to false
        // calls unMute and shows the unmute icon.
        muted = !muted;
        if (muted) {
            youTubePlayer.mute();
        } else {
            youTubePlayer.unMute();
        }
        updateMuteIcon(muted);
    }

    public final void togglePlayback() {
        // isPlaying changes only when the player reports a new state, so two taps before that
        // report send the same command twice.
        if (isPlaying) {
            youTubePlayer.pause();
        } else {
            // Mute is applied again before play so that playback starts muted while the UI shows
            // muted.
            if (muted) {
                youTubePlayer.mute();
                updateMuteIcon(true);
            }
            youTubePlayer.play();
        }
    }

    public final void updateMuteIcon(boolean muted) {
        // Both mute buttons show the same icon; only the talkback button also gets a content
        // description.
        muteButton.setImageResource(muted ? R.drawable.mute_youtube_player : R.drawable.unmute_youtube_player);
        muteTalkbackButton.setImageResource(muted ? R.drawable.mute_youtube_player : R.drawable.unmute_youtube_player);
        if (muted) {
            muteTalkbackButton.setContentDescription(muteTalkbackButton.getContext().getString(R.string.accessibilityMuteOffVideo));
    } else {
            muteTalkbackButton.setContentDescription(muteTalkbackButton.getContext().getString(R.string.accessibilityMuteOnVideo));
        }
    }

    public final void updatePlayIcon(boolean isPlaying) {
        // true shows the pause icon, false shows the play icon.
        playPauseButton.setImageResource(isPlaying ? R.drawable.ayp_ic_pause_36dp : R.drawable.ayp_ic_play_36dp);
    }

    private final void updatePlaybackState(PlayerConstants.PlayerState state) {
        // Only PLAYING, PAUSED and ENDED change isPlaying; BUFFERING, UNSTARTED, VIDEO_CUED and
        // any other state keep the last value.
        switch (state) {
            case PLAYING:
                isPlaying = true;
                break;
            case PAUSED:
            case ENDED:
                isPlaying = false;
                break;
            default:
                break;
        }
        // This passes the inverse of isPlaying, but onStateChange calls updatePlayIcon again right
        // after: on PLAYING this call shows the play icon, then onStateChange switches it to the
        // pause icon.
        updatePlayIcon(!isPlaying);
    }

    // Seek bar callback
    @Override
    public void seekTo(float time) {
        // The seek bar's time is passed to the player unchanged.
        youTubePlayer.seekTo(time);
    }

    // Player events
    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
    }

    /**
     * Like onReady, these listener methods do nothing; of the player events, only onStateChange
     * affects the UI.
     */
    @Override
    public void onApiChange(YouTubePlayer youTubePlayer) {
    }

    @Override
    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
    }

    @Override
    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
        updatePlaybackState(state);
        // For PLAYING, PAUSED and VIDEO_CUED the spinner is hidden, the panel is made transparent,
        // the button is shown when allowed, and the pause icon appears only for PLAYING.
        if (state == PlayerConstants.PlayerState.PLAYING || state == PlayerConstants.PlayerState.PAUSED || state == PlayerConstants.PlayerState.VIDEO_CUED) {
            panelView.setBackgroundColor(panelView.getContext().getColor(android.R.color.transparent));
            progressBar.setVisibility(View.GONE);
            if (playButtonVisible) {
                playPauseButton.setVisibility(View.VISIBLE);
            }
            updatePlayIcon(state == PlayerConstants.PlayerState.PLAYING);
        } else {
            // Every other state shows the play icon. BUFFERING shows the spinner and hides the
            // button but keeps its space; UNSTARTED hides the spinner and shows the button; ENDED
            // changes only the icon.
            updatePlayIcon(false);
            if (state == PlayerConstants.PlayerState.BUFFERING) {
                progressBar.setVisibility(View.VISIBLE);
                panelView.setBackgroundColor(panelView.getContext().getColor(android.R.color.transparent));
                if (playButtonVisible) {
                    playPauseButton.setVisibility(View.INVISIBLE);
                }
            }
            if (state == PlayerConstants.PlayerState.UNSTARTED) {
                progressBar.setVisibility(View.GONE);
                if (playButtonVisible) {
                    playPauseButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
    }

    @Override
    public void onVideoId(YouTubePlayer youTubePlayer, String videoId) {
    }

    @Override
    public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackRate playbackRate) {
    }

    @Override
    public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
    }

    @Override
    public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackQuality playbackQuality) {
    }

    @Override
    public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float loadedFraction) {
    }

    /**
     * Calls player b(), whereas the panel listener in initListeners calls fadeHelper.toggle().
     */
    public static final void onPanelClick(PlayerControlsUi ui, View view) {
        ui.youTubePlayer.toggleFullscreen();
    }

    /**
     * This is the same action that the panel click listener performs in initListeners.
     */
    public static final void onControlsClick(PlayerControlsUi ui, View view) {
        ui.fadeHelper.toggle();
    }

    public static final void onPlayPauseClick(PlayerControlsUi ui, View view) {
        // Static forms take the instance explicitly and forward to the same instance methods the
        // listeners use.
        ui.togglePlayback();
    }

    public static final void onMuteClick(PlayerControlsUi ui, View view) {
        ui.toggleMute();
    }
}
