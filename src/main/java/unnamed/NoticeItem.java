/*
 * Holds one notice row's display-ready date string and its text, both fixed at construction.
 */
package unnamed;

/**
 * お知らせ一覧の1件。
 */
public class NoticeItem {

    /** 公開日時（表示用にフォーマット済み） */
    public final String date;

    /** お知らせ本文 */
    public final String text;

    public NoticeItem(String date, String text) {
        this.date = date;
        this.text = text;
    }
}
