package unnamed;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A friend found nearby to receive a ticket: the friend's machine connection id, the one-time token
 * of the search, nickname and profile image. The loaded image is not kept when the recipient is
 * passed between screens.
 */
public class PresentRecipient implements Serializable {

    public final String userId;
    public final String oneTimeToken;
    public final String nickname;
    public final String profileImageUrl;
    public transient Bitmap profileImage;

    public PresentRecipient(String userId, String oneTimeToken, String nickname, String profileImageUrl) {
        this.userId = userId;
        this.oneTimeToken = oneTimeToken;
        this.nickname = nickname;
        this.profileImageUrl = profileImageUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public Bitmap getProfileImage() {
        return profileImage;
    }
}
