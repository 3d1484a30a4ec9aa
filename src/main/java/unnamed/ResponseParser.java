package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;

/**
 * Reads a response body into the model of its kind (Gson, field names as in the JSON).
 */
public final class ResponseParser {

    private static final ResponseParser INSTANCE = new ResponseParser();

    public final Gson gson = new Gson();

    public static ResponseParser getInstance() {
        return INSTANCE;
    }

    /**
     * @throws JSONException when the body is missing or is not JSON of that model
     */
    public Object parse(ApiResponse response, ApiRequestType.Kind kind) throws JSONException {
        String body = response == null ? null : response.getBody();
        if (body == null) {
            throw new JSONException("No body for " + kind);
        }
        try {
            Object model = gson.fromJson(body, kind.modelClass);
            if (model == null) {
                throw new JSONException("Empty body for " + kind);
            }
            return model;
        } catch (JsonParseException e) {
            throw new JSONException("Unreadable body for " + kind + ": " + e.getMessage());
        }
    }
}
