/*
 * Parses one walk campaign entry and decides whether it is usable. Type codes 1 to 4 count as
 * available. Available campaigns other than TYPE_TOTAL must carry both a start and an end date.
 * WalkInfoVO keeps only the entries whose isAvailable field is true.
 */
package jp.co.galrevik.vmapp.api.model.walk;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;

import org.json.JSONException;

public class WalkCampaignInfo {

    public static final int TYPE_TOTAL = 1;
    public static final int TYPE_STEPS = 2;
    public static final int TYPE_TOTAL_ACHIEVEMENT = 3;
    public static final int TYPE_CONTINUOUS_ACHIEVEMENT = 4;

    public int type;
    public long currentValue;
    public long targetValue;
    public String title;
    public Date start;
    public Date end;
    @Nullable
    public String imageUrl;
    @Nullable
    public String transitionUrl;
    public boolean isNewArrivalDisplay;
    public boolean isEntry;
    public boolean isAvailable;
    public int id;

    /**
     * This private helper shares its name with the isAvailable field. It reads type, so it must
     * run after type has been parsed.
     */
    private boolean isAvailable() {
        switch (type) {
            case TYPE_TOTAL:
            case TYPE_STEPS:
            case TYPE_TOTAL_ACHIEVEMENT:
            case TYPE_CONTINUOUS_ACHIEVEMENT:
                return true;
            default:
                return false;
        }
    }

    public void parse(Map<String, String> map) throws JSONException {
        type = JsonParser.parseInt("type", map);
        isAvailable = isAvailable();
        currentValue = JsonParser.parseLong("currentValue", map);
        targetValue = JsonParser.parseLong("targetValue", map);
        title = JsonParser.parseString("title", map);
        // These are plain map lookups, so an absent key leaves the URL null rather than throwing.
        imageUrl = map.get("imageUrl");
        transitionUrl = map.get("transitionUrl");
        start = JsonParser.parseNullableDate("start", map,
                "yyyy/MM/dd HH:mm:ss");
        end = JsonParser.parseNullableDate("end", map,
                "yyyy/MM/dd HH:mm:ss");
        // Examples: type 3 with no end throws. Type 1 with no dates passes. Type 9 is unavailable,
        // so it skips this check.
        if (type != TYPE_TOTAL && isAvailable && (start == null || end == null)) {
            throw new JSONException("Missing start/end date");
        }
        isNewArrivalDisplay = JsonParser.parseBoolean("isNewArrivalDisplay", map);
        isEntry = JsonParser.parseBoolean("isEntry", map);
        id = JsonParser.parseInt("id", map);
    }
}
