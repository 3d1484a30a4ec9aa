package unnamed;

/**
 * ニュース一覧（キャンペーン）の応答受信を受け取るリスナ。解析の前に呼ばれます。
 */
public interface CampaignListener {

    /** ニュースの応答を受信した時に呼ばれます。 */
    void onResponse();
}
