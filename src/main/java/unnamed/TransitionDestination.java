/*
 * Maps each banner destination to its analytics string, which callers read with getValue. For NEWS
 * and URL the caller appends the ID or URL to the prefix, for example "news_" plus 42 gives
 * "news_42".
 */
package unnamed;

/**
 * ホームのバナーをタップしたときの遷移先（Analytics パラメータ TRANSITION_DESTINATION の値）。
 * NEWS と URL は後ろにニュースID・URL を続ける接頭辞。
 */
public enum TransitionDestination {
    NEWS("news_"),
    URL("url_"),
    CODE_READER("code_reader"),
    QRCODE_READER("qrcode_reader"),
    CAPCODE_READER("capcode_reader"),
    BARCODE_READER("barcode_reader");

    private final String value;

    TransitionDestination(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
