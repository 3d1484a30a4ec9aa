/*
 * Sends an authorized GET for personal info. A latlng parameter is added only when a location
 * exists, e.g. 35.5 and 139.5 become "35.5,139.5".
 */
package unnamed;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

/**
 * ホーム画面の個人向け情報（personalInfo）。位置情報があれば "lat,lng" で送る。重要なお知らせは items の配列。
 */
public class PersonalInfoApiClient extends BaseApiRepository {

    public void fetchPersonalInfo(Location location, ResponseCallback<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        if (location != null) {
            params.put("latlng", location.getLatitude() + "," + location.getLongitude());
        }
        requestAuthorized(ApiEndpoints.getPersonalInfoUrl(), HttpRequest.HttpMethod.GET, null, params,
                new String[]{"items"}, callback);
    }
}
