/*
 * Requests one page of operator notices from the old API as a GET. Category, 1-based page and page
 * size go as parameters, a null category included, and "notices" is the key given to
 * requestWithKey.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 運営からのおしらせ一覧のページ取得（旧API）。一覧は "notices"。
 */
public class NoticeApi extends ApiClient {

    /**
     * @param category おしらせ種別。null はすべて
     * @param page     1始まりのページ番号
     * @param count    1ページの件数
     */
    public void fetchNotices(Integer category, int page, int count, ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("category", category);
        params.put("page", page);
        params.put("count", count);
        requestWithKey(ApiEndpoints.getNoticeListUrl(), HttpRequest.HttpMethod.GET, params, "notices", callback);
    }
}
