/*
 * Holds one payment from a receipt as a method string and an int amount, defaulting to an empty
 * string and 0; the setters store whatever they are given, null included.
 */
package jp.co.torvora.receipt.data;

import java.io.Serializable;

/**
 * 支払い情報（支払い方法と金額）のフォーマットクラスです。
 */
public class PaymentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 支払い方法 */
    private String type = "";
    /** 金額 */
    private int price = 0;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        type = value;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int value) {
        price = value;
    }
}
