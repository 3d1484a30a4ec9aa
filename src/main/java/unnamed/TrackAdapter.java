/*
 * Adapts a list of Track objects to an AdapterView. Each row comes from the layout ID given to the
 * constructor and has its trackTitle and trackArtist text views filled. Item IDs are simply the
 * positions, and setTracks replaces the whole list at once.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * プレイリストの曲一覧のアダプタ。
 */
public class TrackAdapter extends BaseAdapter {

    public final int layoutRes;
    public List<Track> tracks = new ArrayList<>();

    public TrackAdapter(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /**
     * Keeps the caller's list itself, or a new empty list for null so that getCount returns 0
     * instead of failing; the caller must call notifyDataSetChanged afterwards for a shown list to
     * redraw.
     */
    public void setTracks(List<Track> tracks) {
        this.tracks = tracks == null ? new ArrayList<>() : tracks;
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, otherwise inflates layoutRes without attaching
        // it, because the AdapterView adds rows itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        Track track = tracks.get(position);
        ((TextView) view.findViewById(R.id.trackTitle)).setText(track.title);
        ((TextView) view.findViewById(R.id.trackArtist)).setText(track.artist);
        return view;
    }
}
