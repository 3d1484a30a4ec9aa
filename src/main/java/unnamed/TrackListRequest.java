/*
 * Requests the tracks of one playlist with an authorized GET to the music playlist URL plus
 * "/tracks". The playlist ID is sent as a parameter, and "tracks" is passed as the only entry of
 * the key array.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * プレイリストの曲一覧（music/playlist/tracks）。一覧は "tracks"、Spotify のURLなどはその外の値。
 */
public class TrackListRequest extends BaseApiRepository {

    public void send(long playlistId, ResponseCallback<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("playlistId", playlistId);
        requestAuthorized(ApiEndpoints.getMusicPlaylistUrl() + "/tracks", HttpRequest.HttpMethod.GET, null, params,
                new String[]{"tracks"}, callback);
    }
}
