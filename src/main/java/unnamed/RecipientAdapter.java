/*
 * List adapter that shows each nearby recipient as a row with a nickname and a profile image,
 * inflating the layout given at construction. It reuses the row the list passes back when there is
 * one. The image falls back to a silhouette while the recipient holds no bitmap.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltador.cokeon.R;

import java.util.List;

/**
 * Rows of the friends found nearby: profile image (once loaded) and nickname.
 */
public class RecipientAdapter extends ArrayAdapter<PresentRecipient> {

    /**
     * Layout resource for new rows, kept because getView inflates it whenever no row is passed in
     * for reuse.
     */
    private final int resource;

    public RecipientAdapter(@NonNull Context context, int resource, @NonNull List<PresentRecipient> recipients) {
        super(context, resource, recipients);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row still shows its old contents, so both the nickname and the image are set
        // again on every call.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        PresentRecipient recipient = getItem(position);
        ((TextView) row.findViewById(R.id.nicknameText)).setText(recipient.getNickname());
        ImageView profileImage = row.findViewById(R.id.profileImage);
        // The silhouette branch also stops a reused row from showing the previous recipient's
        // picture.
        if (recipient.getProfileImage() != null) {
            profileImage.setImageBitmap(recipient.getProfileImage());
        } else {
            profileImage.setImageResource(R.mipmap.coke_on_silhouette);
        }
        return row;
    }
}
