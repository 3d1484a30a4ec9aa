/*
 * Builds the news requests and parses news records. Each fetch method creates a fresh, empty
 * header map and a parameter map, picks an endpoint URL, and adds a "lat,lng" parameter when a
 * location is given. It then passes everything to requestAuthorized as a GET with a null body, and
 * the callback receives the response. parseNews maps the string fields of one news record into a
 * V3NewsVO. fetchCategoryNews also resolves the four label filters, where an absent or all-off
 * filter means every label is requested.
 */
package unnamed;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.ui.news.V3NewsVO;

public class NewsApi extends BaseApiRepository {

    /**
     * Each key is read with the AppUtils getter for its type; only the two campaign flags become
     * primitive booleans via isFlagSet, and all other values stay boxed.
     */
    public static V3NewsVO parseNews(Map<String, String> json) {
        Long id = AppUtils.getLong(json, "id");
        Integer type = AppUtils.getInteger(json, "type");
        String title = AppUtils.getString(json, "title");
        String imageUrl = AppUtils.getString(json, "imageUrl");
        String startDatetime = AppUtils.getString(json, "startDatetime");
        String body = AppUtils.getString(json, "body");
        Integer isButtonDisplay = AppUtils.getInteger(json, "isButtonDisplay");
        String buttonLabel = AppUtils.getString(json, "buttonLabel");
        String buttonLinkUrl = AppUtils.getString(json, "buttonLinkUrl");
        Integer isCommentDisplay = AppUtils.getInteger(json, "isCommentDisplay");
        String comment = AppUtils.getString(json, "comment");
        String detailUrl = AppUtils.getString(json, "detailUrl");
        Integer imageSize = AppUtils.getInteger(json, "imageSize");
        Integer isStampLabel = AppUtils.getInteger(json, "isStampLabel");
        Integer isTicketLabel = AppUtils.getInteger(json, "isTicketLabel");
        Integer isPrizeLabel = AppUtils.getInteger(json, "isPrizeLabel");
        Integer isOtherLabel = AppUtils.getInteger(json, "isOtherLabel");
        Integer isTopDisplay = AppUtils.getInteger(json, "isTopDisplay");
        Integer isNewArrivalDisplay = AppUtils.getInteger(json, "isNewArrivalDisplay");
        boolean isCampaignKeyTarget = AppUtils.isFlagSet(json, "isCampaignKeyTarget");
        boolean isWalkCampaignTarget = AppUtils.isFlagSet(json, "isWalkCampaignTarget");
        // Arguments are positional and many neighbouring ones are Integer, so a swapped pair still
        // compiles; keep this order identical to the V3NewsVO constructor.
        return new V3NewsVO(id, type, title, imageUrl, startDatetime, body, isButtonDisplay, buttonLabel,
                buttonLinkUrl, isCommentDisplay, comment, detailUrl,
                imageSize, isStampLabel, isTicketLabel, isPrizeLabel, isOtherLabel,
                isTopDisplay, isNewArrivalDisplay, isCampaignKeyTarget, isWalkCampaignTarget);
    }

    public void fetchCategoryNews(int category, String nextKey, Location location, HashMap<String, Integer> labelFilters,
                                  ResponseCallback<ApiResponse> apiCallback) {
        HashMap<String, Object> header = new HashMap<>();
        Map<String, Object> parameters = new HashMap<>();
        String url = ApiEndpoints.getNewsUrl();

        // category is always sent, while nextKey is added only when non-null.
        parameters.put("category", category);

        if (nextKey != null) {
            parameters.put("nextKey", nextKey);
        }
        if (location != null) {
            // Formatted with Double's default string form, e.g. latitude 35.5 and longitude 139.25
            // give "35.5,139.25".
            parameters.put("latlng", location.getLatitude() + "," + location.getLongitude());
        }

        if (labelFilters != null) {
            // Copies the four label values; a key missing from labelFilters is put with a null
            // value.
            parameters.put("stamp", labelFilters.get("stamp"));
            parameters.put("ticket", labelFilters.get("ticket"));
            parameters.put("prize", labelFilters.get("prize"));
            parameters.put("other", labelFilters.get("other"));
        } else {
            // フィルタ未指定の場合は全ラベルを対象にする
            addLabelFilters(parameters);
        }

        // containsValue(1) autoboxes to Integer 1, so {stamp=0, ticket=0, prize=0, other=0} or an
        // empty map has every label reset to 1, while {stamp=1, ticket=0, …} is sent as given.
        if(labelFilters != null && !labelFilters.containsValue(1)) {
            // 有効なラベルがない場合は全ラベルを対象にする
            addLabelFilters(parameters);
        }

        // The header map is passed empty; any authorization headers come from requestAuthorized.
        requestAuthorized(url, HttpRequest.HttpMethod.GET, header, parameters, null, apiCallback);
    }

    public void fetchNewsById(long newsId, Location location, ResponseCallback apiCallback) {
        HashMap<String, Object> header = new HashMap<>();
        Map<String, Object> parameters = new HashMap<>();
        // The id is appended as decimal text directly after the base URL, so the base must already
        // end where the id belongs.
        String url = ApiEndpoints.getArticleBaseUrl() + newsId;

        if (location != null) {
            parameters.put("latlng", location.getLatitude() + "," + location.getLongitude());
        }

        // GET with only the optional latlng parameter.
        requestAuthorized(url, HttpRequest.HttpMethod.GET, header, parameters, null, apiCallback);
    }

    public void fetchNewsRanking(Location location, ResponseCallback<ApiResponse> apiCallback) {
        HashMap<String, Object> header = new HashMap<>();
        Map<String, Object> parameters = new HashMap<>();
        // Same request shape as fetchNewsFeed; only the endpoint differs.
        String url = ApiEndpoints.getArticleListUrl();

        if (location != null) {
            parameters.put("latlng", location.getLatitude() + "," + location.getLongitude());
        }

        requestAuthorized(url, HttpRequest.HttpMethod.GET, header, parameters, null, apiCallback);
    }

    public void fetchNewsFeed(Location location, ResponseCallback<ApiResponse> apiCallback) {
        HashMap<String, Object> header = new HashMap<>();
        Map<String, Object> parameters = new HashMap<>();
        String url = ApiEndpoints.getArticlePickupUrl();

        if (location != null) {
            parameters.put("latlng", location.getLatitude() + "," + location.getLongitude());
        }

        requestAuthorized(url, HttpRequest.HttpMethod.GET, header, parameters, null, apiCallback);
    }

    public void fetchNewsDetail(long newsId, Location location, ResponseCallback apiCallback) {
        HashMap<String, Object> header = new HashMap<>();
        Map<String, Object> parameters = new HashMap<>();
        String url = ApiEndpoints.getRelatedNewsUrl();
        // Unlike fetchNewsById, the id here is sent as a query parameter rather than in the path.
        parameters.put("newsId", newsId);

        if (location != null) {
            parameters.put("latlng", location.getLatitude() + "," + location.getLongitude());
        }

        requestAuthorized(url, HttpRequest.HttpMethod.GET, header, parameters, null, apiCallback);
    }

    /**
     * Sets all four label keys to 1, overwriting any values already put in the map.
     */
    public final void addLabelFilters(Map<String, Object> parameters) {
        parameters.put("stamp", 1);
        parameters.put("ticket", 1);
        parameters.put("prize", 1);
        parameters.put("other", 1);
    }
}
