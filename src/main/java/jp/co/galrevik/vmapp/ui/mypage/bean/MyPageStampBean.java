/*
 * Read-only data for one stamp kind. The class is Serializable but declares no serialVersionUID,
 * so the JVM computes one from the class shape, and adding or changing fields breaks loading of
 * copies serialized earlier.
 */
package jp.co.galrevik.vmapp.ui.mypage.bean;

import java.io.Serializable;

/**
 * マイページのスタンプ1種類分の情報（スタンプコレクションAPIの brandStamps / groupList の要素）
 */
public class MyPageStampBean implements Serializable {
    /** スタンプID */
    private long id;
    /** スタンプ名 */
    private String name;
    /** 説明文 */
    private String text;
    /** スタンプ画像URL */
    private String imageUrl;
    /** 獲得数の合計 */
    private int total;
    /** 初回付与日時（未獲得の場合は空） */
    private String firstGrantDatetime;
    /** 最終獲得日 */
    private String lastGetDate;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * A primitive int, so a missing count reads 0, the same as a count of none.
     */
    public int getTotal() {
        return total;
    }

    public String getFirstGrantDatetime() {
        return firstGrantDatetime;
    }

    public String getLastGetDate() {
        return lastGetDate;
    }
}
