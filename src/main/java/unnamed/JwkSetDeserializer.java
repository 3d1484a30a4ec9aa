/*
 * Parses a JSON object holding a "keys" array into a JwkSet, building one JwkSet.Key per array
 * element, in array order.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JwkSetDeserializer extends JsonStreamParser<JwkSet> {
  @Override
  @NonNull
  public JwkSet parseJson(@NonNull JSONObject object)
      throws JSONException {
    List<JwkSet.Key> keys = new ArrayList<>();

    JSONArray keysArray = object.getJSONArray("keys");
    for (int i = 0; i < keysArray.length(); ++i) {
      JSONObject keyObject = keysArray.getJSONObject(i);
      // Every field is read with getString, so a missing "kty", "alg", "use", "kid", "crv", "x" or
      // "y" makes the whole parse throw JSONException and no partial set is returned.
      JwkSet.Key key = new JwkSet.Key.Builder()
          .keyType(keyObject.getString("kty"))
          .algorithm(keyObject.getString("alg"))
          .use(keyObject.getString("use"))
          .keyId(keyObject.getString("kid"))
          .curve(keyObject.getString("crv"))
          .x(keyObject.getString("x"))
          .y(keyObject.getString("y"))
          .build();
      keys.add(key);
    }

    return new JwkSet.Builder()
        .keys(keys)
        .build();
  }
}
