/*
 * Requests the weather forecast for a location by appending its lat,lng string to the forecast URL
 * and sending an authorized GET; when that string is null, the bare URL is used.
 */
package unnamed;

import android.location.Location;

/**
 * 現在地の天気予報（v1/weather/forecasts/緯度,経度）。位置がないときは地点なしで問い合わせる。
 */
public class LocationRequest extends BaseApiRepository {

    public void getLocationByLastLocation(Location location, ResponseCallback<ApiResponse> callback) {
        String latLng = FriendSearchRequest.toLatLng(location);
        String url = ApiEndpoints.getWeatherForecastUrl() + (latLng == null ? "" : latLng);
        requestAuthorized(url, HttpRequest.HttpMethod.GET, null, null, null, callback);
    }
}
