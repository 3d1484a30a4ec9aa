/*
 * Reads JSON strings held in API values. parse returns a JSONObject and lets errors through, while
 * getString returns one key's value and turns every failure into an empty string.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * API の値に入った JSON 文字列を読む。
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static JSONObject parse(String json) throws JSONException {
        return new JSONObject(json);
    }

    /**
     * JSON オブジェクトの key の値。配列（user/info の thirdPartyInfo など）なら先頭の要素の値。
     * JSON でないときや key がないときは空文字。
     */
    public static String getString(String json, String key) {
        try {
            // nextValue accepts any JSON value, so '[{"id":"x"}]' with key "id" gives "x", while a
            // bare string or number gives "".
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONArray) {
                // optJSONObject gives null for an empty array or a non-object first element, and
                // that falls to "" below.
                value = ((JSONArray) value).optJSONObject(0);
            }
            // optString also turns a non-string value into text, so 5 becomes "5".
            return value instanceof JSONObject ? ((JSONObject) value).optString(key, "") : "";
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }
}
