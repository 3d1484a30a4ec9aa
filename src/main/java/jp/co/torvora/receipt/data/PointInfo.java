/*
 * Holds the points printed on a receipt, the points for this purchase and the running total, as
 * two ints that start at 0 and are stored without any check.
 */
package jp.co.torvora.receipt.data;

import java.io.Serializable;

/**
 * レシートに印字されたポイント情報のフォーマットクラスです。
 */
public class PointInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 今回のポイント */
    private int point = 0;
    /** 累計ポイント */
    private int totalPoint = 0;

    public int getPoint() {
        return point;
    }

    public void setPoint(int value) {
        point = value;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(int value) {
        totalPoint = value;
    }
}
