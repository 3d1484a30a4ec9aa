/*
 * Reads the fields of one trim-path object from a streaming JSON reader into a TrimPath. The
 * caller must have entered the object and must close it, since only its fields are walked here.
 * Keys s, e and o become animatable floats, nm becomes the name, m becomes a mode through
 * TrimPath.Mode.forId, and hd becomes the hidden flag; other keys are skipped.
 */
package unnamed;

import java.io.IOException;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.parser.AnimatableValueParser;
import com.airbnb.lottie.parser.moshi.JsonReader;

public class TrimPathParser {

  public static final JsonReader.Options PROPERTY_NAMES = JsonReader.Options.of("s", "e", "o", "nm", "m", "hd");

  public static TrimPath parseTrimPath(JsonReader reader, LottieComposition composition) throws IOException {
    String name = null;
    boolean hidden = false;
    TrimPath.Mode mode = null;
    AnimatableFloatValue start = null;
    AnimatableFloatValue end = null;
    AnimatableFloatValue offset = null;

    while (reader.hasNext()) {
      switch (reader.selectName(PROPERTY_NAMES)) {
        case 0:
          start = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case 1:
          end = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case 2:
          offset = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case 3:
          name = reader.nextString();
          break;
        case 4:
          mode = TrimPath.Mode.forId(reader.nextInt());
          break;
        case 5:
          hidden = reader.nextBoolean();
          break;
        default:
          reader.skipValue();
      }
    }

    // Absent keys stay null, or false for hidden.
    return new TrimPath(name, mode, start, end, offset, hidden);
  }
}
