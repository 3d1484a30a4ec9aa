package unnamed;

/**
 * ニュース一覧（キャンペーン）の読み込み失敗を受け取るコールバック。
 */
public interface CampaignCallback {

    /** ニュースの取得に失敗した時に呼ばれます。 */
    void onError();
}
