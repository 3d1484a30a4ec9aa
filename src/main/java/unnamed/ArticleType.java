package unnamed;

/**
 * 記事を開いた経路。計測では一覧名（listName）として送る。
 */
public enum ArticleType {
    /** ホームのニュースタブ */
    NEWS("news"),
    /** ホームのピックアップタブ */
    PICKUP("pickup"),
    /** お知らせ */
    INFO("info"),
    /** 記事詳細のおすすめ記事 */
    RECOMMEND_NEWS("recommend"),
    /** クーポン */
    COUPON_NEWS("coupon"),
    /** おトク情報（スタンプボーナス） */
    WSTAMP_NEWS("wstamp");

    private final String listName;

    ArticleType(String listName) {
        this.listName = listName;
    }

    public String getListName() {
        return listName;
    }
}
