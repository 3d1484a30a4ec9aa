/*
 * Shows one playlist's tracks under a header and drives playback through the shared
 * PlaylistManager, with a sliding PlayerController panel at the bottom. onCreate builds the
 * header, the panel and the click handlers, and onResume fetches the full track list
 * asynchronously; the loaded playlist then replaces the field that the click handlers and
 * getCurrentPlaylist read. Playback state comes back through the onPlayback callbacks, which
 * switch the play button icon only when the reported playlist is this screen's and always update
 * the panel. Track thumbnails are loaded per row by background tasks keyed by list position.
 */
package jp.co.galrevik.vmapp.ui.music.detail;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltador.cokeon.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.List;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import unnamed.AppLog;
import unnamed.PlaylistManager;
import unnamed.Playlist;
import unnamed.PlaylistActionListener;
import unnamed.PlayerController;
import unnamed.ImageUtils;
import unnamed.ThumbnailTask;
import unnamed.PlaylistThumbnailTask;
import unnamed.TrackThumbnailTask;
import unnamed.Track;
import unnamed.TrackAdapter;
import unnamed.ViewSwitchListener;
import unnamed.DialogAction;

/**
 * トラックリスト(楽曲リスト)画面
 */
public class TrackListActivity extends BaseActivity implements ViewSwitchListener, DialogAction.DialogDismissListener, PlaylistActionListener {
    /** プレイリスト */
    private Playlist playlist;
    /** トラックリスト(楽曲リスト)アダプタ */
    private TrackAdapter trackAdapter;
    /** トラックリスト(楽曲リスト) */
    private ListView trackList;
    /** 再生ボタン */
    private ImageButton playButton;
    /** プレイヤ コントローラ */
    private PlayerController panelController;
    /** Spotifyのロゴ */
    private ImageView spotifyLogo;
    /** プレイリスト管理 */
    private PlaylistManager playlistManager;

    /**
     * Expects the launching intent to carry a serializable Playlist under "vmPlaylist"; its
     * topColor and bottomColor must be colour strings that Color.parseColor accepts, or it throws
     * IllegalArgumentException and the screen fails to open.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 21 the content is laid out as full screen, so it can draw behind the status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = findViewById(android.R.id.content);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_playlist_detail);
        this.playlist = (Playlist) getIntent().getSerializableExtra("vmPlaylist");
        SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.slidingLayout);
        // 事前にパネルの高さを保持する
        int panelHeight = slidingUpPanelLayout.getPanelHeight();
        // The panel background is a vertical gradient from the playlist's top colour to its bottom
        // colour.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {Color.parseColor(playlist.topColor), Color.parseColor(playlist.bottomColor)});
        slidingUpPanelLayout.setBackground(gd);
        // エリアを使わせないため、一度、パネルの高さを0にする
        slidingUpPanelLayout.setPanelHeight(0);
        // The controller receives the height read from the layout before it was set to 0, so
        // showPanel can restore the real height later; the playlist manager is attached only
        // further down, once it has been fetched.
        this.panelController = new PlayerController(TrackListActivity.this);
        this.panelController.setSlidingLayout(slidingUpPanelLayout);
        this.panelController.setPanelHeight(panelHeight);
        this.panelController.setPlaylist(this.playlist);
        this.trackAdapter = new TrackAdapter(R.layout.list_item_track);
        this.trackList = (ListView) findViewById(R.id.trackList);
        this.trackList.setAdapter(this.trackAdapter);
        this.trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int discNum, long l) {
                AppLog.info("onItemClick position=" + discNum);
                Track playingTrack = playlistManager.getPlayingTrack();
                Track vmTrack = (Track) trackAdapter.getItem(discNum);
                // Three cases: a different playlist is playing, so play from the tapped track; the
                // same playlist and the tapped track has the same previewUrl as the playing one,
                // so toggle play/pause; otherwise play from the tapped track. A null playing or
                // tapped track falls through to playFromTrack.
                if (! PlaylistManager.isSamePlaylist(playlist, playlistManager.getPlayingPlaylist())) {
                    // 現在の再生対象と異なる場合は、タップしたアイテムから再生を開始する。
                    playlistManager.playFromTrack(playlist, vmTrack);
                } else {
                    // 違う楽曲をタップした場合はその楽曲から再生を始める
                    if (null != playingTrack && null != vmTrack && vmTrack.previewUrl.equals(playingTrack.previewUrl)) {
                        // 現在再生中と同じ楽曲をタップ
                        playlistManager.togglePlayPause();
                    } else {
                        // 現在再生中と違う楽曲をタップ
                        playlistManager.playFromTrack(playlist, vmTrack);
                    }
                }
            }
        });
        this.spotifyLogo = (ImageView) findViewById(R.id.spotifyLogo);

        this.playlistManager = PlaylistManager.getInstance(this);

        this.panelController.setPlaylistManager(this.playlistManager);

        // The cached image file name is built from the image URL; a null name means no header
        // image is loaded and the default stays.
        String tmpImageFileName = ImageUtils.toFileName(this.playlist.imageUrl, "_");
        if (tmpImageFileName != null) {
            ImageView playlistImageView = (ImageView) findViewById(R.id.playlistImageView);
            String imagePath = VmApp.getAppContext().getFilesDir().getAbsolutePath() + "/" + tmpImageFileName;
            AppLog.debug("imagePath=" + imagePath);
            File f = new File(imagePath);
            // If the image is already cached in the app's files directory it is only decoded at a
            // 129dp square (for example 387 x 387 px at density 3.0); otherwise
            // PlaylistThumbnailTask gets both the URL and the cache file name so it can fetch and
            // store the image.
            if (f.exists()) {
                // デフォルト画像のサイズから取得する
                DisplayMetrics metrics = VmApp.getAppContext().getResources().getDisplayMetrics();
                new ThumbnailTask(playlistImageView, (int) (metrics.density * 129.0F), (int) (metrics.density * 129.0F)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
            } else {
                // デフォルト画像のサイズから取得する
                new PlaylistThumbnailTask(playlistImageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{this.playlist.imageUrl, tmpImageFileName});
            }
        }
        TextView playlistName = (TextView) findViewById(R.id.playlistName);
        playlistName.setText(this.playlist.name);

        this.playButton = (ImageButton) findViewById(R.id.playImageButton);
        // Toggles play/pause when this playlist is the one playing, otherwise starts this playlist
        // from its first track.
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.info("playImageButton.setOnClickListener");
                // 再生中のプレイリストが同じかどうか
                if (PlaylistManager.isSamePlaylist(playlist, playlistManager.getPlayingPlaylist())) {
                    // 同じ場合は再生／停止
                    playlistManager.togglePlayPause();
                } else {
                    // 異なる場合は、現在選択中のプレイリストを最初から再生
                    playlistManager.playFromTop(playlist);
                }
            }
        });
        ImageButton shareImageButton = (ImageButton) findViewById(R.id.shareImageButton);
        shareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistManager.share(playlist);
            }
        });
        // Opens the playlist in the installed app with package name com.spotify.music, or shows
        // the install guide when that app is missing.
        ImageView musicTextSpotify = (ImageView) findViewById(R.id.musicTextSpotify1);
        musicTextSpotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VmApp.getInstance().isAppInstalled("com.spotify.music")) {
                    AppLog.debug("Spotifyアプリ インストール済み");
                    // 選択されたSpotifyプレイリストを開く
                    playlistManager.openInSpotify(playlist);
                } else {
                    AppLog.debug("Spotifyアプリ 未インストール");
                    // Spotifyアプリの導線
                    playlistManager.showSpotifyGuide(playlist, (String) null);
                }
            }
        });
        ImageButton closeImageButton = (ImageButton) findViewById(R.id.closeImageButton);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * トラック(楽曲)の画像を読み込む
     * @param tracks トラック一覧
     */
    private void loadTrackImages(final List<Track> tracks) {
        // A null list loads nothing; an empty list starts no tasks.
        if (null == tracks) {
            return;
        }
        // index には、trackAdapter と同じindexが入っている
        int i = 0;
        // Each task gets the row position of its track, which matches the adapter position only
        // because the same list is passed to setTracks.
        for(Track vmTrack : tracks) {
            String tmpImageFileName = ImageUtils.toFileName(vmTrack.imageUrl, "_");
            if (tmpImageFileName != null) {
                AppLog.debug("ImageGetTask vmTrack.imageUrl=" + vmTrack.imageUrl);
                // 画像を順次取得して、ImageViewに貼り付けてゆく
                new TrackThumbnailTask(this.trackList, i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{vmTrack.imageUrl, tmpImageFileName});
            }
            // The counter advances even for tracks without an image file name, so later tracks
            // keep their correct positions.
            i++;
        }
    }

    /**
     * Calls attachDataStore with this screen's label on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        VmApp.getInstance().attachDataStore("プレイリスト詳細");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The panel is shown again when something is already playing, for example after returning
        // from another screen.
        if (this.playlistManager.getPlayingTrack() != null) {
            // すべて表示にしておく
            this.panelController.showPanel();
        }
        // Called before the list arrives so the button and panel reflect the current playback
        // state at once.
        this.playlistManager.updateState();

        // The list is fetched on every resume; the callback swaps in the loaded playlist, starts
        // the thumbnails, refreshes the adapter, shows the logo and asks for state again so the
        // icons match the reloaded list.
        this.playlistManager.getMusicList(this.playlist, new PlaylistManager.LoadListener() {
            @Override
            public void onLoaded(final Playlist loaded) {
                AppLog.info("getMusicList success. vmPlaylist=" + loaded);
                TrackListActivity.this.playlist = loaded;

                loadTrackImages(loaded.tracks);
                trackAdapter.setTracks(loaded.tracks);
                trackAdapter.notifyDataSetChanged();
                spotifyLogo.setVisibility(View.VISIBLE);
                playlistManager.updateState();
            }
        });

    }

    /**
     * The button shows the play icon only when the paused playlist is this one; the panel shows
     * paused regardless.
     */
    @Override
    public void onPlaybackPaused(Playlist playlist) {
        AppLog.info("changeStatePause is called. this.vmPlaylist=" + this.playlist + ", vmPlaylist=" + playlist);
        if (PlaylistManager.isSamePlaylist(this.playlist, playlist)) {
            // プレイヤ(ボタンを)表示
            this.playButton.setImageResource(R.mipmap.music_icon_play_medium);
        }
        this.panelController.showPaused();
    }

    /**
     * The button switches to the pause icon only for this playlist; the panel is made visible
     * before entering the playing state, since it may still be hidden at height 0.
     */
    @Override
    public void onPlaybackPlaying(Playlist playlist) {
        AppLog.info("changeStatePlaying is called. this.vmPlaylist=" + this.playlist + ", vmPlaylist=" + playlist);
        if (PlaylistManager.isSamePlaylist(this.playlist, playlist)) {
            // プレイヤ(ボタンを)表示
            this.playButton.setImageResource(R.mipmap.music_icon_pause_medium);
        }
        this.panelController.showPanel();
        this.panelController.showPlaying();
    }

    /**
     * Unlike pause and play, the stop callback does not compare playlists and always resets the
     * button to the play icon.
     */
    @Override
    public void onPlaybackStopped(Playlist playlist) {
        this.playButton.setImageResource(R.mipmap.music_icon_play_medium);
        this.panelController.showStopped();
    }

    @Override
    public void finish() {
        // アニメーションの変更とかするときはここ
        super.finish();
    }

    /**
     * Callback from ViewSwitchListener; delegates to the controller.
     */
    @Override
    public void hidePanel() {
        this.panelController.hidePanel();
    }

    /**
     * Returns the playlist field, which holds the loaded list once getMusicList has answered.
     */
    @Override
    public Playlist getCurrentPlaylist() {
        return this.playlist;
    }

}
