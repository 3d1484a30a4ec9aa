/*
 * Requests the music playlist URL with GET and no body, passing "playlists" as the key to
 * requestWithKey and handing the callback on.
 */
package unnamed;

/**
 * 音楽のプレイリスト（旧API）。一覧は "playlists"、背景画像などはその外の値。
 */
public class PlaylistRequest extends ApiClient {

    public void send(ApiCallback4<ApiResponse> callback) {
        requestWithKey(ApiEndpoints.getMusicPlaylistUrl(), HttpRequest.HttpMethod.GET, null, "playlists", callback);
    }
}
