/*
 * Reads 2D points, point lists, colours and single floats from a streaming JSON reader,
 * multiplying coordinates by a scale the caller gives. parsePoint looks at the next token and
 * hands off to one of three forms: bare numbers inside an array the caller opened, a
 * self-contained array, or an object with x and y keys. parseFloatValue accepts a number, or an
 * array whose first element it uses.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.PointF;

import androidx.annotation.ColorInt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.airbnb.lottie.parser.moshi.JsonReader;

public class PointParser {

  public static final JsonReader.Options POINT_PROPERTY_NAMES = JsonReader.Options.of("x", "y");

  public static PointF parsePointArray(JsonReader reader, float scale) throws IOException {
    reader.beginArray();

    float x = (float) reader.nextDouble();
    float y = (float) reader.nextDouble();
    while (reader.peek() != JsonReader.Token.END_ARRAY) {
      reader.skipValue();
    }
    reader.endArray();
    return new PointF(x * scale, y * scale);
  }

  /**
   * Expects the reader to be already inside an array and leaves the closing bracket for the
   * caller. For example, inside [3, 4, 5] with scale 2 it returns (6, 8).
   */
  public static PointF parsePointValues(JsonReader reader, float scale) throws IOException {
    float value1 = (float) reader.nextDouble();
    float value2 = (float) reader.nextDouble();

    // 先頭の2値のみを使い、残りは読み飛ばす
    while (reader.hasNext()) {
      reader.skipValue();
    }

    return new PointF(value1 * scale, value2 * scale);
  }

  public static PointF parsePointObject(JsonReader reader, float scale) throws IOException {
    // A missing key leaves 0, so an object with only x = 5 yields (5 * scale, 0).
    float x = 0f;
    float y = 0f;

    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.selectName(POINT_PROPERTY_NAMES)) {
        case 0:
          x = parseFloatValue(reader);
          break;
        case 1:
          y = parseFloatValue(reader);
          break;
        default:
          reader.skipName();
          reader.skipValue();
      }
    }
    reader.endObject();

    return new PointF(x * scale, y * scale);
  }

  public static PointF parsePoint(JsonReader reader, float scale) throws IOException {
    switch (reader.peek()) {
      case NUMBER:
        return parsePointValues(reader, scale);
      case BEGIN_ARRAY:
        return parsePointArray(reader, scale);
      case BEGIN_OBJECT:
        return parsePointObject(reader, scale);
      default:
        throw new IllegalArgumentException("Unknown point starts with " + reader.peek());
    }
  }

  public static @ColorInt
  int parseColor(JsonReader reader) throws IOException {
    reader.beginArray();
    // Components are read on a 0 to 1 scale and truncated after scaling: 0.5 gives 127 and 1.0
    // gives 255. Alpha is always opaque, and any fourth value is skipped.
    int r = (int) (reader.nextDouble() * 255);
    int g = (int) (reader.nextDouble() * 255);
    int b = (int) (reader.nextDouble() * 255);
    while (reader.hasNext()) {
      reader.skipValue();
    }
    reader.endArray();

    return Color.argb(255, r, g, b);
  }

  public static List<PointF> parsePoints(JsonReader reader, float scale) throws IOException {
    List<PointF> points = new ArrayList<>();
    reader.beginArray();
    // Each inner array is opened here, so parsePoint sees a NUMBER and reads it with
    // parsePointValues.
    while (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
      reader.beginArray();
      points.add(parsePoint(reader, scale));
      reader.endArray();
    }
    reader.endArray();
    return points;
  }

  public static float parseFloatValue(JsonReader reader) throws IOException {
    final JsonReader.Token token = reader.peek();
    switch (token) {
      case NUMBER:
        return (float) reader.nextDouble();
      case BEGIN_ARRAY:
        reader.beginArray();
        // For an array, the first element is taken; for example, [0.7, 1] gives 0.7.
        final float value = (float) reader.nextDouble();
        while (reader.hasNext()) {
          reader.skipValue();
        }
        reader.endArray();
        return value;
      default:
        throw new IllegalArgumentException("Unknown value for token of type " + token);
    }
  }
}
