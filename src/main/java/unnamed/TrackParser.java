/*
 * Reads the fields of one JSON object into a Track: nm gives the name, hd the hidden flag, and it
 * an array of items parsed one by one with ItemParser. The reader must already be inside the
 * object, and it stays there, because the caller opens and closes the object.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.parser.moshi.JsonReader;

public class TrackParser {
    /**
     * The order matters, because selectName returns the index of the matched name, so cases 0, 1
     * and 2 in parse stand for nm, hd and it.
     */
    public static final JsonReader.Options NAMES = JsonReader.Options.of("nm", "hd", "it");

    public static Track parse(JsonReader reader, LottieComposition composition) throws IOException {
        String name = null;
        List<Item> items = new ArrayList<>();
        boolean hidden = false;

        while (reader.hasNext()) {
            switch (reader.selectName(NAMES)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    hidden = reader.nextBoolean();
                    break;
                case 2:
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Item item = ItemParser.parse(reader, composition);
                        // Items that the item parser returns as null are left out, so the list can
                        // be shorter than the JSON array.
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    reader.endArray();
                    break;
                default:
                    // Unknown fields are skipped whole, nested values included, so the reader
                    // stays in step.
                    reader.skipValue();
                    break;
            }
        }
        // Absent fields keep their defaults: a null name, an empty item list and not hidden.
        return new Track(name, items, hidden);
    }
}
