package unnamed;

/**
 * 登録済み交通系ICカードの一覧（ic/cardList）。本文をそのまま返す。
 */
public class IcCardApi extends BaseApiRepository {

    public void getIcCards(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getCardListUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback);
    }
}
