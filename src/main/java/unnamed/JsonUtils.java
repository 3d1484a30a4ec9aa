package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API の値に入った JSON 文字列を読む。
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static JSONObject parse(String json) throws JSONException {
        return new JSONObject(json);
    }

    /** JSON オブジェクトの key の値。JSON でないときや key がないときは空文字。 */
    public static String getString(String json, String key) {
        try {
            return new JSONObject(json).optString(key, "");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }
}
