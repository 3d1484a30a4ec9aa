// Stand-in for the phone's media player reading a stream, not part of the app: a player given a web address fetches
// the file from it (the backend stand-in's track previews) and plays it for as long as the file lasts (its length at
// the bit rate of its first MPEG audio frame); Robolectric's player plays only what a test registered.
// Registered for every Robolectric run in src/test/resources/robolectric.properties.
package stubs.media;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@Implements(MediaPlayer.class)
public class ShadowStreamingMediaPlayer extends ShadowMediaPlayer {
    /** MPEG-1 Layer III bit rates (kbit/s) by the frame header's index. */
    private static final int[] BIT_RATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        if (path.matches("(?i)https?://.*")) {
            byte[] file;
            try (InputStream in = new URL(path).openStream()) {
                file = in.readAllBytes();
            }
            int rate = file.length > 2 ? BIT_RATES[Math.min((file[2] & 0xFF) >> 4, 14)] : 0;
            if (rate > 0) {
                addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) (file.length * 8L / rate), 0));
            }
        }
        super.setDataSource(path);
    }
}
