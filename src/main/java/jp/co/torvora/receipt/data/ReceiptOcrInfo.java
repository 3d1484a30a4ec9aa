/*
 * Holds the recognised text lines of a receipt; getOcrNum is simply the length of the stored
 * array.
 */
package jp.co.torvora.receipt.data;

import java.io.Serializable;

/**
 * 文字認識の結果（認識した行）を保持するクラスです。解析エンジンが書き込みます。
 */
public class ReceiptOcrInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 認識した行 */
    private String[] lines = new String[0];

    public int getOcrNum() {
        return lines.length;
    }

    public String[] getLines() {
        return lines;
    }

    public void setLines(String[] value) {
        // Null is replaced by an empty array so getOcrNum and getLines never see null; a non-null
        // array is kept as the same reference, not copied.
        lines = value == null ? new String[0] : value;
    }
}
