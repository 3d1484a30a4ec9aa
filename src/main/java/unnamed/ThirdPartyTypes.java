/*
 * Parses thirdPartyInfo JSON, either one object or an array of objects, and collects each object's
 * value for the given key. Empty input, parse errors and a top-level value that is neither object
 * nor array all give an empty list. Array entries that are not objects are skipped.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * 連携情報（thirdPartyInfo、1 件のオブジェクトかその配列）から連携の種別を取り出す。
 */
public final class ThirdPartyTypes {

    private ThirdPartyTypes() {
    }

    /** 各連携の key の値（空でないもの）。読めない JSON は連携なし。 */
    public static List<String> parseTypes(String thirdPartyInfo, String key) {
        List<String> types = new ArrayList<>();
        if (TextUtils.isEmpty(thirdPartyInfo)) {
            return types;
        }
        try {
            // nextValue reads only the first JSON value, and any text after it is ignored.
            Object value = new JSONTokener(thirdPartyInfo).nextValue();
            if (value instanceof JSONObject) {
                add((JSONObject) value, key, types);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject each = array.optJSONObject(i);
                    if (each != null) {
                        add(each, key, types);
                    }
                }
            }
        } catch (JSONException e) {
            Logger2.debug("thirdPartyInfo: " + e);
        }
        return types;
    }

    private static void add(JSONObject object, String key, List<String> into) {
        String type = object.optString(key, "");
        // optString turns a JSON null into the text "null", so that string is excluded along with
        // empty values.
        if (!type.isEmpty() && !"null".equals(type)) {
            into.add(type);
        }
    }
}
