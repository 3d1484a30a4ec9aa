package unnamed;

import java.io.Serializable;

/**
 * A message card that can go with a presented ticket: its id and the URL of its image. Id 0 is the
 * default message, shown with the bundled image.
 */
public class PresentMessage implements Serializable {

    public final int id;
    public final String imageUrl;

    public PresentMessage(int id, String imageUrl) {
        this.id = id;
        this.imageUrl = imageUrl;
    }

    public static PresentMessage createDefault() {
        return new PresentMessage(0, null);
    }
}
