/*
 * Player listener that remembers the current video id, the last reported second and whether the
 * video is playing, and records one particular playback error. playVideo uses that state to reload
 * or cue the video at the saved second after that error. requestSeek and cancelSeek toggle a flag
 * that is handed to the reload helper.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class YouTubeProgressTracker extends PlayerListenerBase {
   public String videoId;
   /**
    * Last reported position in seconds, used as the start point during recovery.
    */
   public float seconds;
   public boolean isPlaying;
   public boolean seekRequested;
   /**
    * Holds only the HTML5 player error, or null.
    */
   public PlaybackError errorState;

   public final void requestSeek() {
      this.seekRequested = true;
   }

   @Override
   public void onCurrentSecond(VideoPlayer youTubePlayer, float second) {
      Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
      this.seconds = second;
   }

   @Override
   public void onStateChange(VideoPlayer youTubePlayer, PlaybackState state) {
      Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
      Intrinsics.checkNotNullParameter(state, "state");
      // Ended and paused count as not playing and playing sets the flag; any other state leaves
      // the flag as it was.
      switch (state) {
      case ENDED:
      case PAUSED:
         this.isPlaying = false;
         break;
      case PLAYING:
         this.isPlaying = true;
         break;
      default:
         break;
      }
   }

   @Override
   public void onError(VideoPlayer youTubePlayer, PlaybackError error) {
      Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
      Intrinsics.checkNotNullParameter(error, "error");
      // Only the HTML5 player error is kept; other errors neither set nor clear the stored one.
      if (error == PlaybackError.HTML_5_PLAYER) {
         this.errorState = error;
      }

   }

   @Override
   public void onVideoId(VideoPlayer youTubePlayer, String videoId) {
      Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
      Intrinsics.checkNotNullParameter(videoId, "videoId");
      this.videoId = videoId;
   }

   public final void cancelSeek() {
      this.seekRequested = false;
   }

   public final void playVideo(VideoPlayer youTubePlayer) {
      Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
      String videoId = this.videoId;
      // Does nothing until a video id is known, and the stored error stays in place until then.
      if (videoId != null) {
         // Recovery runs only after the HTML5 error: while playing it goes through the helper
         // along with the seek flag, and while stopped it cues the video at the saved second
         // without starting playback.
         if (this.isPlaying && this.errorState == PlaybackError.HTML_5_PLAYER) {
            PlayerHelper.loadOrCue(youTubePlayer, this.seekRequested, videoId, this.seconds);
         } else if (!this.isPlaying && this.errorState == PlaybackError.HTML_5_PLAYER) {
            youTubePlayer.cueVideo(videoId, this.seconds);
         }

         // Cleared whenever an id is known, so each recorded error triggers recovery at most once.
         this.errorState = null;
      }
   }
}
