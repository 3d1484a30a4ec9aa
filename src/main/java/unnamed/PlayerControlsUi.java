package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zaltador.cokeon.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.customui.views.YouTubePlayerSeekBar;
import kotlin.jvm.internal.Intrinsics;

/**
 * Binds the custom player views and routes their clicks and seek events to youTubePlayer. It is
 * also registered as the seek bar's listener and receives player events.
 */
public final class PlayerControlsUi implements nn6, pn6 {
    public final View panelView;
    public final View controlsContainer;
    public final ProgressBar progressBar;
    public final ImageView playPauseButton;
    public final ImageView muteButton;
    public final ImageView muteTalkbackButton;
    public final YouTubePlayerSeekBar seekBar;
    public final xm6 youTubePlayer;
    public final ga1 fadeHelper;

    /**
     * Starts true because the constructor calls g() before any user input. toggleMute keeps this
     * flag in step with the last g()/d() call.
     */
    public boolean muted = true;
    public boolean playButtonVisible = true;
    public boolean isPlaying;
    public View.OnClickListener clickListener;

    public PlayerControlsUi(View customPlayerUi, xm6 youTubePlayer) {
        super();
        Intrinsics.checkNotNullParameter(customPlayerUi, "customPlayerUi");
        Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");

        this.youTubePlayer = youTubePlayer;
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
        fadeHelper = new ga1(controlsContainer);
        // Built here but never attached to a view in this class.
        clickListener = v -> youTubePlayer.b();

        // Mute
        this.youTubePlayer.g();
        // The icon is drawn muted before the listeners are installed, so the first frame already
        // matches the muted flag.
        updateMuteIcon(true);
        initListeners();
    }

    public final void initListeners() {
        // Both the seek bar and the fade helper are added to the player through h(). The seek bar
        // also calls back into a(), which forwards the chosen time to the player.
        youTubePlayer.h(seekBar);
        youTubePlayer.h(fadeHelper);
        seekBar.setYoutubePlayerSeekBarListener(this);

        panelView.setOnClickListener(v -> fadeHelper.o());
        playPauseButton.setOnClickListener(v -> togglePlayback());
        muteButton.setOnClickListener(v -> toggleMute());
    }

    public final void toggleMute() {
        // Flip the flag first, so the player call and the icon both use the new state.
        muted = !muted;
        if (muted) {
            youTubePlayer.g();
        } else {
            youTubePlayer.d();
        }
        updateMuteIcon(muted);
    }

    public final void togglePlayback() {
        if (isPlaying) {
            youTubePlayer.pause();
        } else {
            // Re-applies g() before every play while muted, so a new playback cannot start with
            // the muted flag and the player out of step.
            if (muted) {
                youTubePlayer.g();
                updateMuteIcon(true);
            }
            youTubePlayer.play();
        }
    }

    /**
     * Both mute views get the same drawable. Only the talkback button gets a spoken description.
     */
    public final void updateMuteIcon(boolean muted) {
        muteButton.setImageResource(muted ? R.drawable.mute_youtube_player : R.drawable.unmute_youtube_player);
        muteTalkbackButton.setImageResource(muted ? R.drawable.mute_youtube_player : R.drawable.unmute_youtube_player);
        if (muted) {
            muteTalkbackButton.setContentDescription(muteTalkbackButton.getContext().getString(R.string.accessibilityMuteOffVideo));
    } else {
            muteTalkbackButton.setContentDescription(muteTalkbackButton.getContext().getString(R.string.accessibilityMuteOnVideo));
        }
    }

    public final void updatePlayIcon(boolean isPlaying) {
        playPauseButton.setImageResource(isPlaying ? R.drawable.ayp_ic_pause_36dp : R.drawable.ayp_ic_play_36dp);
    }

    /**
     * Only PLAYING, PAUSED and ENDED change isPlaying. Every other state keeps the previous value.
     */
    private final void updatePlaybackState(uh3 state) {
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
        updatePlayIcon(!isPlaying);
    }

    // Seek bar callback
    @Override
    public void a(float time) {
        youTubePlayer.a(time);
    }

    // Player events
    @Override
    public void b(xm6 youTubePlayer) {
    }

    @Override
    public void c(xm6 youTubePlayer) {
    }

    @Override
    public void d(xm6 youTubePlayer, float second) {
    }

    @Override
    public void e(xm6 youTubePlayer, uh3 state) {
        // isPlaying is updated first. The state-specific updatePlayIcon calls below then decide
        // the icon that is finally shown.
        updatePlaybackState(state);
        // These are the settled states. The spinner is hidden and the button may be shown.
        if (state == uh3.PLAYING || state == uh3.PAUSED || state == uh3.VIDEO_CUED) {
            panelView.setBackgroundColor(panelView.getContext().getColor(android.R.color.transparent));
            progressBar.setVisibility(View.GONE);
            // playButtonVisible only controls showing or hiding here. No branch reads it to hide
            // the button for good.
            if (playButtonVisible) {
                playPauseButton.setVisibility(View.VISIBLE);
            }
            updatePlayIcon(state == uh3.PLAYING);
        } else {
            updatePlayIcon(false);
            if (state == uh3.BUFFERING) {
                progressBar.setVisibility(View.VISIBLE);
                panelView.setBackgroundColor(panelView.getContext().getColor(android.R.color.transparent));
                if (playButtonVisible) {
                    // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                    // shift while buffering.
                    playPauseButton.setVisibility(View.INVISIBLE);
                }
            }
            // UNSTARTED leaves the background as it is. ENDED and any other state only reset the
            // icon to play.
            if (state == uh3.UNSTARTED) {
                progressBar.setVisibility(View.GONE);
                if (playButtonVisible) {
                    playPauseButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void f(xm6 youTubePlayer, th3 error) {
    }

    @Override
    public void g(xm6 youTubePlayer, String videoId) {
    }

    @Override
    public void h(xm6 youTubePlayer, sh3 playbackRate) {
    }

    @Override
    public void i(xm6 youTubePlayer, float duration) {
    }

    @Override
    public void j(xm6 youTubePlayer, rh3 playbackQuality) {
    }

    @Override
    public void k(xm6 youTubePlayer, float loadedFraction) {
    }

    /**
     * Calls player b(), whereas the panel listener in initListeners calls fadeHelper.o().
     */
    public static final void onPanelClick(PlayerControlsUi ui, View view) {
        ui.youTubePlayer.b();
    }

    public static final void onControlsClick(PlayerControlsUi ui, View view) {
        ui.fadeHelper.o();
    }

    public static final void onPlayPauseClick(PlayerControlsUi ui, View view) {
        ui.togglePlayback();
    }

    public static final void onMuteClick(PlayerControlsUi ui, View view) {
        ui.toggleMute();
    }
}
