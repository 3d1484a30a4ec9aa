/*
 * Reads a step-count response. Status, last-modified time and weekly total come from the map, and
 * notifications come from the response list, each parsed by NotificationInfo.parse.
 */
package jp.co.galrevik.vmapp.api.model.walk;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;

import org.json.JSONException;

import unnamed.ApiResponse;

public class StepCountVO extends VmCommonVO {
    public static final int PRIMARY = 0;
    public static final int SECONDARY = 1;

    /**
     * Holds SECONDARY until convert overwrites it with the parsed status.
     */
    public int status = SECONDARY;
    public List<NotificationInfo> notification = new ArrayList<>();
    public Date lastModified;
    public long weeklyTotalSteps;

    /**
     * Appends to the existing notification list, so calling convert twice on one instance
     * accumulates duplicate entries.
     */
    private void convertNotificationList(List<Map<String, String>> list) throws JSONException {
        for(Map<String, String> map : list){
            NotificationInfo info = new NotificationInfo();
            info.parse(map);
            notification.add(info);
        }
    }

    @Override
    public void convert(ApiResponse response) throws JSONException{
        Map<String, String> map = response.getMap();
        List<Map<String, String>> list = response.getList();

        status = JsonParser.parseInt("status", map);
        // The pattern includes milliseconds, so the text must carry all of year/month/day
        // hours:minutes:seconds.millis.
        lastModified = JsonParser.parseDate("lastModified", map,
                "yyyy/MM/dd HH:mm:ss.SSS");
        weeklyTotalSteps = JsonParser.parseLong("weeklyTotalSteps", map);

        if(!list.isEmpty()){
            convertNotificationList(list);
        }
    }
}
