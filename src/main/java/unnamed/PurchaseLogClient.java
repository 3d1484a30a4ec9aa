/*
 * Sends purchase tracing logs in one POST: each string is parsed back into a JSONObject, all are
 * gathered into a single "logs" array, and the request goes to the log record URL through
 * requestWithSuffix.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 購入追跡ログの送信（新API：VmApp.getLogRecordUrl）。
 * Each entry is one log already serialized to JSON by PurchaseLogSerializer; they go as one
 * "logs" array.
 */
public class PurchaseLogClient extends BaseApiRepository {

    public void sendLogs(List<String> logs, ResponseCallback<ApiResponse> callback) {
        JSONArray array = new JSONArray();
        for (String log : logs) {
            try {
                // A string that is not a JSON object is logged with its cause and left out while
                // the rest still go, so an empty list or one with only bad entries posts an empty
                // array.
                array.put(new JSONObject(log));
            } catch (JSONException e) {
                Logger2.warnWithCause("JSONでないログは送りません。 log=" + log, e);
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("logs", array);
        requestWithSuffix(VmApp.getInstance().getLogRecordUrl(), HttpRequest.HttpMethod.POST, null, params, null, callback, null);
    }
}
