/*
 * Groups the rectangles where the whole receipt, the date, the phone number and the total were
 * found on the image. Each field starts as null and stays null until its setter is called, so a
 * caller must check for null before reading coordinates. Setters keep the given ReceiptRect
 * reference without copying it, so later changes to that object show through here.
 */
package jp.co.torvora.receipt.data;

import java.io.Serializable;

/**
 * レシートの各項目が画像上のどこにあったかのフォーマットクラスです。
 */
public class ReceiptRectInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** レシート全体 */
    private ReceiptRect receiptRect = null;
    /** 日付 */
    private ReceiptRect dateRect = null;
    /** 電話番号 */
    private ReceiptRect telRect = null;
    /** 合計金額 */
    private ReceiptRect totalRect = null;

    public ReceiptRect getReceiptRect() {
        return receiptRect;
    }

    public void setReceiptRect(ReceiptRect value) {
        receiptRect = value;
    }

    public ReceiptRect getDateRect() {
        return dateRect;
    }

    public void setDateRect(ReceiptRect value) {
        dateRect = value;
    }

    public ReceiptRect getTelRect() {
        return telRect;
    }

    public void setTelRect(ReceiptRect value) {
        telRect = value;
    }

    public ReceiptRect getTotalRect() {
        return totalRect;
    }

    public void setTotalRect(ReceiptRect value) {
        totalRect = value;
    }
}
