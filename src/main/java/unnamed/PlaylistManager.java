/*
 * Keeps one process-wide playlist list and playback state, and drives PlayerService by sending it
 * play and pause intents. getInstance creates the single instance on first use and makes the
 * calling screen the listener when it implements PlaylistActionListener; that listener is dropped
 * when its activity is destroyed. Playback goes through playAt, which records the playlist and
 * track index, binds the service and notifies the listener. The service calls back through
 * MusicChangeListener on stop, next and previous, and getMusicList fetches track lists on demand
 * before playFromTop plays them.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.ui.music.player.PlayerService;

/**
 * プレイリストの一覧と再生状態をアプリ全体で1つ持ちます。曲の再生は PlayerService に頼み、状態が変わると
 * 最後に getInstance を呼んだ画面（{@link PlaylistActionListener} の場合）に伝えます。
 */
public final class PlaylistManager implements PlayerService.MusicChangeListener {

    private static PlaylistManager instance;

    /** 曲一覧を読み込んだ時のリスナ */
    public interface LoadListener {
        void onLoaded(Playlist playlist);
    }

    public final Context context;
    public PlaylistActionListener listener;
    public List<Playlist> playlists = new ArrayList<>();
    public Playlist playingPlaylist;
    /**
     * -1 means no current track; getPlayingTrack then returns null, which updateState and
     * togglePlayPause treat as stopped.
     */
    public int playingIndex = -1;
    public boolean playing;
    /**
     * Null until the service connection completes and again after it drops; connect only binds
     * while it is null.
     */
    public PlayerService.PlayerBinder binder;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (PlayerService.PlayerBinder) service;
            // Registers this manager for the service's stop, next and previous callbacks.
            binder.setListener(PlaylistManager.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    private PlaylistManager(Context context) {
        // Keeps the application context, not the calling screen, so the singleton never holds an
        // activity through this field.
        this.context = context.getApplicationContext();
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Locks on the class, the same lock as the static synchronized getInstance, so
                    // clearing and replacing the listener do not interleave.
                    synchronized (PlaylistManager.class) {
                        // Only the destroyed activity's own registration is cleared; a newer
                        // screen that already replaced it keeps receiving callbacks.
                        if (listener == activity) {
                            listener = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * @param context 呼び出した画面。{@link PlaylistActionListener} なら状態の通知先になります。
     */
    public static synchronized PlaylistManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistManager(context);
        }
        // A context that is not a PlaylistActionListener leaves the previous listener in place.
        if (context instanceof PlaylistActionListener) {
            instance.listener = (PlaylistActionListener) context;
        }
        return instance;
    }

    /** @return id が同じプレイリストか（どちらかが null なら false） */
    public static boolean isSamePlaylist(Playlist a, Playlist b) {
        // Compares ids only: two different objects with id 5 count as the same playlist, while two
        // id-less playlists never do.
        return a != null && b != null && a.id != null && a.id.equals(b.id);
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(List<Playlist> list) {
        // Stores the caller's list itself, not a copy; null becomes an empty list.
        playlists = list == null ? new ArrayList<>() : list;
    }

    public Playlist getPlayingPlaylist() {
        return playingPlaylist;
    }

    public Track getPlayingTrack() {
        // Returns null when nothing is playing, the tracks are not loaded, or the index has gone
        // out of range, for example index 3 on a 3-track list.
        if (playingPlaylist == null || playingPlaylist.tracks == null
                || playingIndex < 0 || playingIndex >= playingPlaylist.tracks.size()) {
            return null;
        }
        return playingPlaylist.tracks.get(playingIndex);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** 再生サービスに接続します。 */
    public void connect() {
        if (binder == null) {
            context.bindService(PlayerService.createIntent(context), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /** 前の画面で変わった再生状態を、表示中の画面に伝え直します（画面の作成が済んでから）。 */
    public void restoreState() {
        // Posting to the main looper defers updateState until the current main-thread work, such
        // as the screen's creation, has finished.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(this::updateState);
    }

    /** 今の再生状態を画面に伝えます。 */
    public void updateState() {
        if (listener == null) {
            return;
        }
        // Playing wins; otherwise a valid current track means paused, and no track (for example
        // after onStop set the index to -1) means stopped.
        if (playing) {
            listener.onPlaybackPlaying(playingPlaylist);
        } else if (getPlayingTrack() != null) {
            listener.onPlaybackPaused(playingPlaylist);
        } else {
            listener.onPlaybackStopped(playingPlaylist);
        }
    }

    /** プレイリストを最初の曲から再生します。曲一覧がまだなら読み込んでから再生します。 */
    public void playFromTop(Playlist playlist) {
        if (playlist.tracks == null) {
            // Playback starts only in the load callback; if the load fails, nothing plays and no
            // listener is told.
            getMusicList(playlist, loaded -> playAt(loaded, 0));
        } else {
            playAt(playlist, 0);
        }
    }

    /** プレイリストを指定の曲から再生します。 */
    public void playFromTrack(Playlist playlist, Track track) {
        // indexOf matches with Track.equals; a track that is not found, or unloaded tracks, give
        // -1, which is clamped to 0.
        int index = playlist.tracks == null ? -1 : playlist.tracks.indexOf(track);
        playAt(playlist, Math.max(index, 0));
    }

    /** 再生中なら一時停止し、止まっていれば再生します。 */
    public void togglePlayPause() {
        // Does nothing when there is no current track, so it cannot start playback from a stopped
        // state.
        if (getPlayingTrack() == null) {
            return;
        }
        if (playing) {
            playing = false;
            // Pause carries no track extras; play resends the current track's details.
            send("action_pause", null);
            notifyPaused();
        } else {
            playing = true;
            send("action_play", getPlayingTrack());
            notifyPlaying();
        }
    }

    public final void playAt(Playlist playlist, int index) {
        // Rejects unloaded tracks and out-of-range indexes before any state changes, so a failed
        // call leaves the current playback as it was.
        if (playlist.tracks == null || index < 0 || index >= playlist.tracks.size()) {
            AppLog.warn("再生できる曲がありません。 playlist=" + playlist);
            return;
        }
        playingPlaylist = playlist;
        playingIndex = index;
        playing = true;
        // Binds the service if needed so its callbacks can reach this manager; the play command
        // itself goes through startService.
        connect();
        send("action_play", playlist.tracks.get(index));
        notifyPlaying();
    }

    private void send(String action, Track track) {
        Intent intent = PlayerService.createIntent(context);
        intent.setAction(action);
        if (track != null) {
            // A null track sends the bare action with no extras.
            intent.putExtra("previewUrl", track.previewUrl);
            intent.putExtra("title", track.title);
            intent.putExtra("artist", track.artist);
            intent.putExtra("imageUrl", track.imageUrl);
        }
        context.startService(intent);
    }

    private void notifyPlaying() {
        if (listener != null) {
            listener.onPlaybackPlaying(playingPlaylist);
        }
    }

    private void notifyPaused() {
        if (listener != null) {
            listener.onPlaybackPaused(playingPlaylist);
        }
    }

    /**
     * 曲一覧を読み込み、プレイリストに入れてから渡します。
     */
    public void getMusicList(Playlist playlist, LoadListener loadListener) {
        // A playlist without an id is requested as id 0.
        new TrackListRequest().send(playlist.id == null ? 0L : playlist.id, new ResponseCallback<ApiResponse>() {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                // Each row of the response list is a string map read by the keys title, artist,
                // imageUrl and previewUrl; a missing key gives a null field.
                List<Track> tracks = new ArrayList<>();
                if (response.getList() != null) {
                    for (Map<String, String> map : response.getList()) {
                        tracks.add(new Track(map.get("title"), map.get("artist"), map.get("imageUrl"), map.get("previewUrl")));
                    }
                }
                // Replaces any earlier tracks, even with an empty list when the response has none.
                playlist.tracks = tracks;
                if (response.getMap() != null) {
                    playlist.spotifyUrl = response.getMap().get("spotifyUrl");
                }
                // Called only on success; errors and maintenance only log, so callers waiting on
                // loadListener get no call at all.
                loadListener.onLoaded(playlist);
            }

            @Override
            public void onError(int statusCode, HttpAsyncTask task) {
                AppLog.warn("曲一覧を取得できません。 statusCode=" + statusCode);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                AppLog.warn("曲一覧を取得できません（メンテナンス中）。");
            }
        });
    }

    /** プレイリストを共有します。 */
    public void share(Playlist playlist) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Shares the name alone, or the name and the Spotify URL on the next line once the track
        // list has been loaded.
        String text = playlist.spotifyUrl == null ? playlist.name : playlist.name + "\n" + playlist.spotifyUrl;
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, playlist.name);
        // Needed because the context is the application context, and starting an activity from
        // outside an activity requires a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** Spotify アプリでプレイリストを開きます。 */
    public void openInSpotify(Playlist playlist) {
        if (playlist.spotifyUrl == null) {
            AppLog.warn("spotifyUrl is required.");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playlist.spotifyUrl));
        // Limits the intent to the Spotify app's package.
        intent.setPackage("com.spotify.music");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Spotify アプリのストアページを開きます。 */
    public void showSpotifyGuide(Playlist playlist, String referrer) {
        // The playlist and referrer are not used; this always opens the same store page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.spotify.music"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- PlayerService.MusicChangeListener

    @Override
    public void onVolumeChanged() {
    }

    @Override
    public void onStop() {
        // Keeps playingPlaylist so the listener still learns which playlist stopped, but the -1
        // index makes getPlayingTrack return null.
        playing = false;
        playingIndex = -1;
        Playlist stopped = playingPlaylist;
        if (listener != null) {
            listener.onPlaybackStopped(stopped);
        }
    }

    @Override
    public void onNext(boolean isPlaying) {
        // Advances only while a next track exists: with 3 tracks at index 2 the call does nothing.
        if (playingPlaylist != null && playingPlaylist.tracks != null && playingIndex + 1 < playingPlaylist.tracks.size()) {
            playAt(playingPlaylist, playingIndex + 1);
        }
    }

    @Override
    public void onPrevious(boolean isPlaying) {
        // Steps back only from index 1 or later; at the first track, or when stopped with index
        // -1, nothing happens.
        if (playingPlaylist != null && playingIndex > 0) {
            playAt(playingPlaylist, playingIndex - 1);
        }
    }
}
