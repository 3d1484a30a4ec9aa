/*
 * Serializable holder for one item line of a receipt: name, price, unit price, quantity and JAN
 * code. The int fields are stored exactly as set, with no checks and no link to each other. The
 * string accessors keep name and janCode non-null: getters return "" for null, and a null passed
 * to a setter leaves the old value in place.
 */
package jp.co.torvora.receipt.data;

import java.io.Serializable;

/**
 * 商品情報のフォーマットクラスです。<br />
 *
 */
public class ItemInfo implements Serializable {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -4502237963388216389L;
    /**
     * 商品名
     */
    private String name = "";
    /**
     * 価格
     */
    private int price = 0;
    /**
     * 商品の単価
     */
    private int unitPrice = 0;
    /**
     * 商品の数量
     */
    private int itemNum = 0;
    /**
     * JANコード
     */
    private String janCode = "";

    /**
     *
     * 商品の数量を取得する。
     *
     * @return 商品の数量を返す。
     */
    public int getItemNum() {
        return itemNum;
    }

    /**
     * JANコードを取得する。
     *
     * @return JANコードを返す。
     */
    public String getJanCode() {
        try {
            // janCode starts as "" and the setter never stores null, so this branch is a fallback
            // that keeps callers from ever receiving null.
            if (janCode == null) {
                return "";
            } else {
                return janCode.substring(0);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 製品名を取得する。
     *
     * @return 製品名
     */
    public String getName() {
        try {
            if (name == null) {
                return "";
            } else {
                return name.substring(0);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 価格を取得する。
     *
     * @return 価格
     */
    public int getPrice() {
        return price;
    }

    /**
     * 商品の単価を取得する。
     *
     * @return 商品の単価を返す。
     */
    public int getUnitPrice() {
        return unitPrice;
    }

    /**
     * 商品の数量を設定する。
     *
     * @param value
     *            商品の数量
     */
    public void setItemNum(int value) {
        itemNum = value;
    }

    /**
     * JANコードを設定する。
     *
     * @param value
     *            JANコード
     */
    public void setJanCode(String value) {
        try {
            // A null value makes substring throw NullPointerException, which is caught, so the
            // previous JAN code (initially "") stays unchanged.
            janCode = value.substring(0);
        } catch (Exception e) {
            // 何も処理を行わない。
        }
    }

    /**
     * 製品名を設定する。
     *
     * @param value
     *            製品名
     */
    public void setName(String value) {
        try {
            // As in setJanCode, a null value is ignored and the earlier name stays.
            name = value.substring(0);
        } catch (Exception e) {
            // 何も処理を行わない。
        }
    }

    /**
     * 価格を設定する。
     *
     * @param value
     *            価格
     */
    public void setPrice(int value) {
        // Stored as given; this class never computes price from unitPrice times itemNum.
        price = value;
    }

    /**
     * 商品の単価を設定する。
     *
     * @param value
     *            商品の単価
     */
    public void setUnitPrice(int value) {
        unitPrice = value;
    }
}
