package jp.co.galrevik.vmapp.ui.music;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zaltador.cokeon.R;

import java.nio.charset.StandardCharsets;

import jp.co.galrevik.vmapp.ui.SignedInScreens;
import jp.co.galrevik.vmapp.ui.music.detail.TrackListActivity;
import jp.co.galrevik.vmapp.ui.music.player.PlayerService;
import jp.co.galrevik.vmapp.ui.news.NewsActivity;
import stubs.backend.Backend;
import unnamed.Player;
import unnamed.PlaylistManager;

/**
 * Music against the backend stand-in: a playlist opens its track list and a tapped track is played by
 * the player service; then the rule when no playlist can be had (an error, then the news).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicScreensTest {

    private SignedInScreens screens;
    private PlayerService service;

    @Before
    public void setUp() throws Exception {
        screens = new SignedInScreens();
        // the player service answers its binding as a phone's system would
        service = Robolectric.setupService(PlayerService.class);
        shadowOf(screens.app).setComponentNameAndServiceForBindService(
                new ComponentName(screens.app, PlayerService.class), service.onBind(new Intent()));
        // a new process holds no playlists of an earlier test
        PlaylistManager.getInstance(screens.app).setPlaylists(null);
    }

    @After
    public void tearDown() {
        screens.close();
    }

    private MusicActivity music() {
        return screens.open(MusicActivity.class, new Intent(screens.app, MusicActivity.class));
    }

    @Test
    public void playlistOpensItsTracksAndATappedTrackPlays() {
        GridView playlists = music().findViewById(R.id.gridView);
        await("playlists", () -> playlists.getCount() == 2);

        playlists.getAdapter().getView(0, null, playlists).performClick();
        TrackListActivity tracks = screens.open(TrackListActivity.class);
        ListView list = tracks.findViewById(R.id.trackList);
        await("tracks", () -> list.getCount() == 3);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        Intent play = shadowOf(screens.app).getNextStartedService();
        while (play != null && !"action_play".equals(play.getAction())) {
            play = shadowOf(screens.app).getNextStartedService();
        }
        assertEquals(screens.backend.getBaseUrl() + "static/music/track_1_2.mp3", play.getStringExtra("previewUrl"));

        // the service runs the request as the system hands it over, and its player plays the track's file
        service.onStartCommand(play, 0, 1);
        Player player = ((PlayerService.PlayerBinder) service.onBind(new Intent())).getPlayer();
        await("playing", () -> player.mediaPlayer != null && player.mediaPlayer.isPlaying());
        assertEquals(play.getStringExtra("previewUrl"), player.getPreviewUrl());
    }

    @Test
    public void theServiceBoundButNeverStartedIsLetGoAndThenPlays() {
        // the app binds the player before any track is asked for, and lets go of it
        service.onUnbind(new Intent());

        service.onStartCommand(new Intent(screens.app, PlayerService.class).setAction("action_play")
                .putExtra("previewUrl", screens.backend.getBaseUrl() + "static/music/track_1_2.mp3"), 0, 1);
        Player player = ((PlayerService.PlayerBinder) service.onBind(new Intent())).getPlayer();
        await("playing", player::isPlaying);
    }

    // ------------------------------------------------------------ rules

    @Test
    public void playlistsThatCannotBeHadSendToTheNews() {
        screens.backend.route("music/playlist", request -> new Backend.Reply(500, "application/json",
                "{}".getBytes(StandardCharsets.UTF_8)));
        MusicActivity music = music();

        DialogFragment[] error = new DialogFragment[1];
        await("error dialog", () -> (error[0] = (DialogFragment) music.getFragmentManager()
                .findFragmentByTag("ErrorDialogFactory")) != null);
        error[0].getView().findViewById(R.id.left_button).performClick();

        screens.started(NewsActivity.class);
    }
}
