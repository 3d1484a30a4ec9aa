/*
 * Holds one rectangle on the image as left, top, right and bottom ints, all 0 by default, so an
 * untouched instance is an empty rectangle at the origin. The setters accept any values, and
 * nothing keeps left at most right or top at most bottom.
 */
package jp.co.torvora.receipt.data;

import java.io.Serializable;

/**
 * 画像上の矩形（ピクセル座標）のフォーマットクラスです。
 */
public class ReceiptRect implements Serializable {
    private static final long serialVersionUID = 1L;

    private int left = 0;
    private int top = 0;
    private int right = 0;
    private int bottom = 0;

    public int getLeft() {
        return left;
    }

    public void setLeft(int value) {
        left = value;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int value) {
        top = value;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int value) {
        right = value;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int value) {
        bottom = value;
    }
}
