/*
 * One target entry: an id with daily and weekly step targets, each parsed as a long from a single
 * map. TargetVO builds one of these for each list entry.
 */
package jp.co.galrevik.vmapp.api.model.walk;

import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;

import org.json.JSONException;

public class TargetInfo {
    public long id;
    public long targetSteps;
    public long targetWeeklySteps;

    public void parse(Map<String, String> map) throws JSONException {
        id = JsonParser.parseLong("id", map);
        targetSteps = JsonParser.parseLong("targetSteps", map);
        targetWeeklySteps = JsonParser.parseLong("targetWeeklySteps", map);
    }
}
