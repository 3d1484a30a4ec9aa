/*
 * Reads today's steps, target steps, user id and weekly total from the response map. Every key is
 * read unconditionally, so there are no optional fields.
 */
package jp.co.galrevik.vmapp.api.model.walk;

import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;

import org.json.JSONException;

import unnamed.ApiResponse;

public class SetPrimaryVO extends VmCommonVO{
    public long todaySteps;
    public long targetSteps;
    /** The server's id of the user's walk. */
    public long userId;
    public int weeklyTotalSteps;

    @Override
    public void convert(ApiResponse response) throws JSONException{
        Map<String, String> map = response.getMap();
        todaySteps = JsonParser.parseLong("todaySteps", map);
        targetSteps = JsonParser.parseLong("targetSteps", map);
        userId = JsonParser.parseLong("userId", map);
        // weeklyTotalSteps is parsed as an int here, whereas StepCountVO holds the value of the
        // same name as a long.
        weeklyTotalSteps = JsonParser.parseInt("weeklyTotalSteps", map);
    }
}
