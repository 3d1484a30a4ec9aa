/*
 * Serializable value for one bonus stamp notice, which is passed to a dialog inside its arguments
 * Bundle under KEY.
 */
package unnamed;

import java.io.Serializable;

/**
 * ボーナススタンプのお知らせ 1 件（stampDialog の 1 件）。
 */
public class BonusStampItem implements Serializable {
    /**
     * BonusStampDialog reads the item from its arguments with this key.
     */
    public static final String KEY = "BonusStampItem";

    public final String name;
    public final String imageUrl;
    public final int count;
    public final String text;

    public BonusStampItem(String name, String imageUrl, int count, String text) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.count = count;
        this.text = text;
    }
}
