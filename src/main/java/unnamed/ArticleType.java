/*
 * Article sources, each carrying the list name sent with measurements; changing a label changes
 * the recorded value.
 */
package unnamed;

/**
 * ニュース記事の種類（どの一覧から開かれたか）。計測ではその一覧の名前を送る。
 */
public enum ArticleType {
    INFO("お知らせ"),
    NEWS("ニュース"),
    PICKUP("ピックアップ"),
    RECOMMEND_NEWS("おすすめ"),
    WSTAMP_NEWS("Wスタンプ"),
    COUPON_NEWS("クーポン");

    private final String listName;

    ArticleType(String listName) {
        this.listName = listName;
    }

    /** 計測で送る一覧の名前。 */
    public String getListName() {
        return listName;
    }
}
