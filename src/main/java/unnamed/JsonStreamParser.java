package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stream parser that parses an {@link InputStream} into a {@link JSONObject} then calls
 * abstract method {@link #parseJson(JSONObject)} to convert the {@link JSONObject} to T.
 */
public abstract class JsonStreamParser<T> implements StreamParser<T> {

  @NonNull
  public final JsonParser3 parser;

  public JsonStreamParser() {
    this(new JsonParser3());
  }

  /**
   * Lets tests supply their own parser; the no-arg constructor creates a fresh one.
   */
  @VisibleForTesting
  public JsonStreamParser(@NonNull JsonParser3 parser) {
    this.parser = parser;
  }

  @NonNull
  @Override
  public T parse(@NonNull InputStream in) throws IOException {
    try {
      return parseJson(parser.parse(in));
    } catch (JSONException e) {
      // JSONException becomes an IOException with the original as its cause, so callers handle a
      // single checked type.
      throw new IOException(e);
    }
  }

  @NonNull
  public abstract T parseJson(@NonNull JSONObject json) throws JSONException;
}
