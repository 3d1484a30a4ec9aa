/*
 * Holds in final fields what the stamp detail dialog shows, and is Serializable so it can be
 * stored in a Bundle under ARGS_KEY. The six-argument constructor leaves date null.
 */
package unnamed;

import java.io.Serializable;

/**
 * スタンプ詳細ダイアログに渡す表示内容。
 */
public class StampDetailArgs implements Serializable {

    /** Bundle に格納する時のキー */
    public static final String ARGS_KEY = "StampDetailArgs";
    /**
     * Same string as ARGS_KEY, so either name reads and writes the same Bundle entry.
     */
    public static final String KEY = ARGS_KEY;

    /** 0: 所持済（メッセージと日付を表示）、1: 未所持（理由のみ表示） */
    public final int type;
    public final String message;
    public final Long id;
    public final String name;
    public final String reason;
    public final String imageUrl;
    public final String date;

    public StampDetailArgs(int type, String message, Long id, String name, String reason, String imageUrl, String date) {
        this.type = type;
        this.message = message;
        this.id = id;
        this.name = name;
        this.reason = reason;
        this.imageUrl = imageUrl;
        this.date = date;
    }

    /**
     * Passes a null date, which fits type 1, where the dialog shows only the reason.
     */
    public StampDetailArgs(int type, String message, Long id, String name, String reason, String imageUrl) {
        this(type, message, id, name, reason, imageUrl, null);
    }
}
