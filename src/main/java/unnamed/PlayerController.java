/*
 * Wires the panel buttons to a PlaylistManager in setPlaylistManager, looking each view up in the
 * activity so a layout without that view is simply skipped. The play button starts the shown
 * playlist from the top when nothing is playing, and otherwise toggles play and pause.
 * showPlaying, showPaused and showStopped swap the play icon, then redraw the title and artist
 * from the manager's current track. showPanel and hidePanel change the sliding panel's state.
 * setSlidingLayout, setPanelHeight and setPlaylist only store values read later, so their order
 * does not matter.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zaltador.cokeon.R;

/**
 * 画面下の再生パネル。再生中の曲名と再生・一時停止・前後の曲のボタンを表示し、操作を
 * {@link PlaylistManager} に伝えます。パネルの View は画面のレイアウトにあります。
 */
public class PlayerController {

    public final Activity activity;
    public PlaylistManager playlistManager;
    public SlidingUpPanelLayout slidingLayout;
    /** パネルを表示する時の高さ。-1 はレイアウトの高さのまま */
    public int panelHeight = -1;
    /** 画面で表示中のプレイリスト（再生中の曲がない時にパネルの再生ボタンで再生します） */
    public Playlist playlist;
    public boolean active;

    public PlayerController(Activity activity) {
        this.activity = activity;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Call after the activity's layout is set, since findViewById needs the views. The next and
     * previous buttons pass whether the manager is playing at the moment of the tap.
     */
    public void setPlaylistManager(PlaylistManager manager) {
        this.playlistManager = manager;
        View playButton = activity.findViewById(R.id.playerPlayButton);
        if (playButton != null) {
            playButton.setOnClickListener(v -> onPlayClick());
        }
        View nextButton = activity.findViewById(R.id.playerNextButton);
        if (nextButton != null) {
            nextButton.setOnClickListener(v -> playlistManager.onNext(playlistManager.isPlaying()));
        }
        View previousButton = activity.findViewById(R.id.playerPreviousButton);
        if (previousButton != null) {
            previousButton.setOnClickListener(v -> playlistManager.onPrevious(playlistManager.isPlaying()));
        }
    }

    public void setSlidingLayout(SlidingUpPanelLayout layout) {
        this.slidingLayout = layout;
    }

    public void setPanelHeight(int height) {
        this.panelHeight = height;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public final void onPlayClick() {
        if (playlistManager == null) {
            return;
        }
        Playlist shown = playlist;
        // A playlist set through setPlaylist wins. Only when none was set does an activity
        // implementing ViewSwitchListener supply its current one.
        if (shown == null && activity instanceof ViewSwitchListener) {
            shown = ((ViewSwitchListener) activity).getCurrentPlaylist();
        }
        // Nothing playing with a playlist shown starts it from the top. Nothing playing with no
        // playlist falls through to togglePlayPause.
        if (playlistManager.getPlayingTrack() == null && shown != null) {
            playlistManager.playFromTop(shown);
        } else {
            playlistManager.togglePlayPause();
        }
    }

    /** パネルを表示します。 */
    public void showPanel() {
        if (slidingLayout != null) {
            // The default of -1, or any negative height, keeps the layout's own height; 0 or more
            // is applied before the panel collapses.
            if (panelHeight >= 0) {
                slidingLayout.setPanelHeight(panelHeight);
            }
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        // refresh runs even when no sliding layout was set.
        refresh();
    }

    /** パネルを隠します。 */
    public void hidePanel() {
        if (slidingLayout != null) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    public void showPlaying() {
        setPlayIcon(R.mipmap.music_icon_pause_medium);
        refresh();
    }

    public void showPaused() {
        setPlayIcon(R.mipmap.music_icon_play_medium);
        refresh();
    }

    /**
     * Shows the same icon as showPaused; only the caller's intent differs.
     */
    public void showStopped() {
        setPlayIcon(R.mipmap.music_icon_play_medium);
        refresh();
    }

    /** 再生中の曲名とアーティスト名を表示し直します。 */
    public void refresh() {
        // With no manager or no track, both text views are set to empty text.
        Track track = playlistManager == null ? null : playlistManager.getPlayingTrack();
        TextView title = activity.findViewById(R.id.playerTrackTitle);
        TextView artist = activity.findViewById(R.id.playerArtistName);
        if (title != null) {
            title.setText(track == null ? "" : track.title);
        }
        if (artist != null) {
            artist.setText(track == null ? "" : track.artist);
        }
    }

    private void setPlayIcon(int resId) {
        ImageButton playButton = activity.findViewById(R.id.playerPlayButton);
        // A missing button is ignored, as in setPlaylistManager.
        if (playButton != null) {
            playButton.setImageResource(resId);
        }
    }
}
