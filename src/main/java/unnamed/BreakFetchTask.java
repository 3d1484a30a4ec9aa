/*
 * Notice loader that takes its entries from the "breaks" array.
 */
package unnamed;

/**
 * ビンゴチャレンジ休止中のお知らせ（break.json の "breaks" 配列から言語に合うもの）を取得する。
 */
public final class BreakFetchTask extends NoticeLoader {
    @Override
    public String getArrayKey() {
        return "breaks";
    }
}
