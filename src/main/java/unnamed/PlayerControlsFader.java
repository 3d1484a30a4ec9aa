/*
 * Fades a YouTube player overlay view in and out according to player state and toggle calls. While
 * a video plays, the overlay hides itself hideDelay milliseconds after it appears, through
 * hideRunnable posted on the view's handler; pausing, cueing or fading out cancels that pending
 * hide. fadeTo animates only while active is true and locked is false. active becomes true on
 * PLAYING, PAUSED or VIDEO_CUED and false on UNSTARTED or BUFFERING. Each fade attaches a
 * FadeAnimatorListener, which switches the view between VISIBLE and GONE at the ends of the fade.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import kotlin.jvm.internal.DefaultConstructorMarker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackQuality;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * プレーヤーの状態に応じて対象Viewをフェードイン・アウトする
 */
public final class PlayerControlsFader implements YouTubePlayerListener {

  public static final Companion COMPANION = new Companion(null);

  public final View view;
  /**
   * The same instance is both posted and removed, which is what lets removeCallbacks cancel a
   * pending auto-hide.
   */
  public Runnable hideRunnable;
  /**
   * Fade animation length in milliseconds, 300 by default.
   */
  public long fadeDuration;
  /**
   * Delay in milliseconds before a playing video's overlay hides itself, 3000 by default.
   */
  public long hideDelay;
  /**
   * Gates every fade and stays false until the player first reaches PLAYING, PAUSED or VIDEO_CUED.
   */
  public boolean active;
  /**
   * Tracks the last requested target rather than the current alpha, and decides which way toggle
   * goes; it starts true.
   */
  public boolean visible;
  /**
   * When true, fadeTo does nothing; no code in this class ever sets it.
   */
  public boolean locked;
  public boolean playing;

  public PlayerControlsFader(final View targetView) {
    super();
    Intrinsics.checkNotNullParameter(targetView, "targetView");
    this.view = targetView;
    this.visible = true;
    // The lambda captures this fader, so the posted task fades it to 0.
    this.hideRunnable = () -> PlayerControlsFader.hideOverlay(PlayerControlsFader.this);
    this.fadeDuration = 300;
    this.hideDelay = 3000;
  }

  public static final void hideOverlay(PlayerControlsFader fader) {
    Intrinsics.checkNotNullParameter(fader, "");
    fader.fadeTo(0.0F);
  }

  /**
   * The remaining player callbacks only null-check their arguments; onStateChange is the only one
   * that affects the overlay.
   */
  @Override
  public void onReady(@NonNull YouTubePlayer youTubePlayer) {
    Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
  }

  @Override
  public void onApiChange(@NonNull YouTubePlayer youTubePlayer) {
    Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
  }

  @Override
  public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
    Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
  }

  @Override
  public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerState state) {
    Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
    Intrinsics.checkNotNullParameter(state, "state");
    // The playing flag is updated before the switch so that fadeTo below sees the new state. For
    // example, on ENDED playing turns false first, so fadeTo(1) cancels the auto-hide instead of
    // scheduling one.
    this.updatePlayingState(state);
    switch(state) {
      case PLAYING:
      case PAUSED:
      case VIDEO_CUED:
        this.active = true;
        // PLAYING schedules an auto-hide without fading in; PAUSED and VIDEO_CUED cancel any
        // pending hide and leave the overlay as it is.
        if(state == PlayerState.PLAYING) {
          Handler handler = this.view.getHandler();
          if (handler != null) {
            handler.postDelayed(this.hideRunnable, this.hideDelay);
          }
        } else {
          Handler handler2 = this.view.getHandler();
          if (handler2 != null) {
            handler2.removeCallbacks(this.hideRunnable);
          }
        }
        break;
      case UNSTARTED:
      case BUFFERING:
        // The fade-in runs before active is cleared, so it takes effect only if the fader was
        // already active. After that, fades are ignored until the next PLAYING, PAUSED or
        // VIDEO_CUED.
        this.fadeTo(1.0F);
        this.active = false;
        break;
      case ENDED:
        // ENDED and UNKNOWN show the overlay but leave active unchanged.
        this.fadeTo(1.0F);
        break;
      case UNKNOWN:
        this.fadeTo(1.0F);
    }

  }

  @Override
  public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerError error) {
    Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
    Intrinsics.checkNotNullParameter(error, "error");
  }

  @Override
  public void onVideoId(@NonNull YouTubePlayer youTubePlayer, @NonNull String videoId) {
    Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
    Intrinsics.checkNotNullParameter(videoId, "videoId");
  }

  @Override
  public void onPlaybackRateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlaybackRate playbackRate) {
    Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
    Intrinsics.checkNotNullParameter(playbackRate, "playbackRate");
  }

  @Override
  public void onVideoLoadedFraction(@NonNull YouTubePlayer youTubePlayer, float fraction) {
    Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
  }

  @Override
  public void onPlaybackQualityChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlaybackQuality playbackQuality) {
    Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
    Intrinsics.checkNotNullParameter(playbackQuality, "playbackQuality");
  }

  @Override
  public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer,  float duration) {
    Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
  }

  public final void fadeTo(float alpha) {
    // When inactive or locked, nothing changes, not even visible.
    if(this.active && !this.locked) {
      // Any nonzero alpha counts as visible; for example, 0.5 sets visible to true.
      this.visible = alpha != 0.0F;
      // With the defaults, fadeTo(1) while playing schedules a hide in 3000 ms. fadeTo(0), or
      // fadeTo(1) while not playing, cancels any pending hide.
      if(alpha == 1.0F && this.playing) {
        Handler handler = this.view.getHandler();
        if (handler != null) {
          handler.postDelayed(this.hideRunnable, this.hideDelay);
        }
      } else {
        Handler handler2 = this.view.getHandler();
        if (handler2 != null) {
          handler2.removeCallbacks(this.hideRunnable);
        }
      }
      // The listener switches visibility at the start or end of the fade, since changing alpha
      // alone would leave a transparent view in the layout.
      this.view.animate().alpha(alpha).setDuration(this.fadeDuration).setListener(new FadeAnimatorListener(alpha, this)).start();
    }
  }

  public final View getView() {
    return this.view;
  }

  public final void toggle() {
    // Flips the last requested target, so a visible overlay fades out and a hidden one fades in,
    // still subject to fadeTo's active and locked checks.
    this.fadeTo(this.visible ? 0.0F : 1.0F);
  }

  public final void updatePlayingState(PlayerState state) {
    // Only ENDED, PAUSED and PLAYING change playing; every other state keeps the previous value.
    switch(state) {
      case ENDED:
      case PAUSED:
        this.playing = false;
        break;
      case PLAYING:
        this.playing = true;
        break;
      default:
        break;
    }
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public Companion() {
    }
  }
}
