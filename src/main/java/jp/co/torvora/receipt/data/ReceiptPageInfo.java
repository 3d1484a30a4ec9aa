/*
 * Holds which page of a split receipt this is and how many pages there are. Both default to 1, so
 * an untouched instance reads as page 1 of 1, and nothing checks page against pageCount.
 */
package jp.co.torvora.receipt.data;

import java.io.Serializable;

/**
 * 複数枚に分かれたレシートのページ情報のフォーマットクラスです。
 */
public class ReceiptPageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** ページ番号（1始まり） */
    private int page = 1;
    /** 総ページ数 */
    private int pageCount = 1;

    public int getPage() {
        return page;
    }

    public void setPage(int value) {
        page = value;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int value) {
        pageCount = value;
    }
}
