package unnamed;

import org.json.JSONException;

import jp.co.galrevik.vmapp.api.model.VmCommonVO;

/**
 * Reads a response into the model of its kind: a new model fills itself from the response
 * (VmCommonVO.convert).
 */
public final class ResponseParser {

    private static final ResponseParser INSTANCE = new ResponseParser();

    public static ResponseParser getInstance() {
        return INSTANCE;
    }

    /**
     * @throws JSONException when there is no response or it lacks a field of that model
     */
    public Object parse(ApiResponse response, ApiRequestType.Kind kind) throws JSONException {
        if (response == null) {
            throw new JSONException("No response for " + kind);
        }
        VmCommonVO model = kind.model.get();
        model.convert(response);
        return model;
    }
}
