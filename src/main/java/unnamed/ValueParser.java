package unnamed;

import java.io.IOException;
import com.airbnb.lottie.parser.moshi.JsonReader;

/**
 * A parser that given a {@link JsonReader} can parse an object.
 */
public interface ValueParser<V> {

    /**
     * Parses one value from the reader's current position, given a scale factor.
     */
    V parse(JsonReader reader, float scale) throws IOException;
}
