// JSON reading and writing for the stand-in servers (Gson), kept apart from the app's own parsers.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

final class Json {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private Json() {
    }

    static String write(Object value) {
        return GSON.toJson(value);
    }

    /** The top-level fields of a JSON object as text (nested values as their JSON); empty if it is no object. */
    static Map<String, String> readFlat(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        JsonElement element;
        try {
            element = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return map;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                if (!value.isJsonNull()) {
                    map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        }
        return map;
    }
}
