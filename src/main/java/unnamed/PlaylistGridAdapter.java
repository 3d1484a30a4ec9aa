/*
 * Binds each playlist to one cell of the given layout, showing its title and image and wiring the
 * cell, play button and share button to the listener. The playing fields decide which cell shows a
 * pause icon. setPlayingPlaylist, clearPlayingState and resetPlayingState only change fields, so
 * the icons change on the next getView.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * プレイリスト一覧（グリッド表示）のアダプタ。再生中のプレイリストは再生ボタンを一時停止表示にします。
 */
public class PlaylistGridAdapter extends BaseAdapter {

    public final int layoutRes;
    public List<Playlist> playlists = new ArrayList<>();
    public PlaylistGridListener.PlaylistGridActionListener listener;
    /** 再生対象のプレイリストの id（ない場合は null） */
    public Long playingPlaylistId;
    /** 再生対象のプレイリストを再生中か */
    public boolean playingNow;

    public PlaylistGridAdapter(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setListener(PlaylistGridListener.PlaylistGridActionListener listener) {
        this.listener = listener;
    }

    public void setPlaylists(List<Playlist> playlists) {
        // Keeps its own copy, so later changes to the caller's list do not reach the adapter; null
        // becomes an empty list.
        this.playlists = playlists == null ? new ArrayList<>() : new ArrayList<>(playlists);
    }

    public void setPlayingPlaylist(Playlist playlist) {
        playingPlaylistId = playlist == null ? null : playlist.id;
        // Passing a playlist always means "playing now"; passing null clears both fields, the same
        // as resetPlayingState.
        playingNow = playlist != null;
    }

    /** 再生対象はそのままで、一時停止の表示にします。 */
    public void clearPlayingState() {
        playingNow = false;
    }

    /** 再生対象のない表示にします。 */
    public void resetPlayingState() {
        playingPlaylistId = null;
        playingNow = false;
    }

    @Override
    public int getCount() {
        return playlists.size();
    }

    @Override
    public Playlist getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = playlists.get(position).id;
        // Falls back to the position when a playlist has no id, so ids for id-less rows can
        // collide with real ids.
        return id == null ? position : id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are rebound in full, including click listeners, because they may still
        // hold another playlist's closures.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        Playlist playlist = getItem(position);
        ((TextView) view.findViewById(R.id.playlistTitle)).setText(playlist.name);
        ImageView image = view.findViewById(R.id.playlistImage);
        ImageLoader.load(image, new RequestOptions(), playlist.imageUrl, parent.getContext(),
                parent.getContext().getApplicationContext());
        ImageView playButton = view.findViewById(R.id.playlistPlayButton);
        // Both the flag and an id match are needed: with playingPlaylistId 7 and playingNow false,
        // cell 7 shows the play icon (paused); a playlist without an id never shows pause.
        boolean playing = playingNow && playlist.id != null && playlist.id.equals(playingPlaylistId);
        playButton.setImageResource(playing ? R.mipmap.music_icon_pause_medium : R.mipmap.music_icon_play_medium);
        view.setOnClickListener(v -> {
            // Taps before setListener is called are ignored.
            if (listener != null) {
                listener.showTrackList(playlist);
            }
        });
        playButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.playPlaylist(playlist);
            }
        });
        view.findViewById(R.id.playlistShareButton).setOnClickListener(v -> {
            if (listener != null) {
                listener.sharePlaylist(playlist);
            }
        });
        return view;
    }
}
