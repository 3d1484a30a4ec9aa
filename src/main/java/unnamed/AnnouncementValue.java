/*
 * Fixed announcement_type strings returned by getValue; NEWS holds only the "news_" prefix, so the
 * string itself carries no article id.
 */
package unnamed;

/**
 * ホームのお知らせカードをタップしたときに送る announcement_type の値。
 */
public enum AnnouncementValue {
    /** ニュース（後ろに記事IDが付く） */
    NEWS("news_"),
    TYPE_NEWS("type_news"),
    PAY_REFUND("pay_refund"),
    PAY_UNAUTHORIZED("pay_unauthorized"),
    PAY_NO_CREDIT("pay_no_credit"),
    WALLET_UNAUTHORIZED("wallet_unauthorized"),
    BINGO_2BINGOS("bingo_2bingos"),
    BINGO_REACH("bingo_reach");

    private final String value;

    AnnouncementValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
