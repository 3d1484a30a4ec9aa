/*
 * Plays a video file named by the movieName extra from the app's internal files directory, with
 * standard media controls. The screen closes when playback completes.
 */
package jp.co.galrevik.vmapp.ui.start;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zaltador.cokeon.R;

import unnamed.AppLog;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);
        AppLog.info("動画再生開始");

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);

        Intent intent = getIntent();
        String movieName = intent.getStringExtra("movieName");
        // Builds filesDir/movieName; a missing extra gives a path ending in null, because %s
        // prints null.
        String filePath = String.format("%s/%s", getFilesDir().getAbsolutePath(), movieName);
        videoView.setVideoPath(filePath);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        finish();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts only once the player is prepared, and looping is turned off so that
        // completion fires and finishes the activity.
        videoView.start();
        mediaPlayer.setLooping(false);
    }
}
