/*
 * One notification entry with id, title and text, filled from a single map by parse. StepCountVO
 * creates one of these for each entry in its response list.
 */
package jp.co.galrevik.vmapp.api.model.walk;

import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;

import org.json.JSONException;

public class NotificationInfo {
    public long id;
    public String title;
    public String text;

    public void parse(Map<String, String> map) throws JSONException {
        id = JsonParser.parseLong("id", map);
        title = JsonParser.parseString("title", map);
        text = JsonParser.parseString("text", map);
    }
}
