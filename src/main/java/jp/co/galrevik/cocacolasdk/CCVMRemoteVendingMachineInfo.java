/*
 * Plain holder for one machine's relay data: ID, block number, machine info, purchase count, last
 * purchase date and products. It has no logic.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;

/**
 * 中継サーバーからの自販機情報をまとめて格納しておく単位
 */
public class CCVMRemoteVendingMachineInfo {

    private long            mCOID;
    /**
     * The constructor does not set this, so it stays 0 until setBlockNo is called.
     */
    private long            mBlockNo;
    /**
     * May be null; getInfo and setInfo carry the same annotation.
     */
    private @Nullable CCVMInfo    mInfo;
    private long            mPurchaseCount;
    /**
     * Null means no last purchase date was given.
     */
    private @Nullable Date        mLastPurchaseDate;
    /**
     * The list is stored by reference in the constructor and in setProducts, so outside changes to
     * it show up here.
     */
    private List<CCVMProduct> mProducts;

    /**
     * イニシャライザ
     *
     * @param COID  コカ·オン ID
     * @param info CCVMInfo
     * @param purchaseCount 購入回数
     * @param date   最終購入日
     * @param products     商品情報
     */
    public CCVMRemoteVendingMachineInfo(long COID, CCVMInfo info, long purchaseCount, Date date, List<CCVMProduct> products) {
        mCOID             = COID;
        mInfo             = info;
        mPurchaseCount    = purchaseCount;
        mLastPurchaseDate = date;
        mProducts         = products;
    }

    /**
     * ブロックNo取得
     */
    public long getBlockNo() {
        return mBlockNo;
    }

    /**
     * コカ·オン ID を取得
     */
    public long getCOID() {
        return mCOID;
    }

    /**
     * 自販機情報
     */
    public @Nullable CCVMInfo getInfo() {
        return mInfo;
    }

    /**
     * 最終購入日取得
     */
    public @Nullable Date getLastPurchaseDate() {
        return mLastPurchaseDate;
    }

    /**
     * 商品リスト
     */
    public List<CCVMProduct> getProducts() {
        return mProducts;
    }

    /**
     * 購入回数
     */
    public long getPurchaseCount() {
        return mPurchaseCount;
    }

    /**
     * ブロックNo設定
     */
    public void setBlockNo(long mBlockNo) {
        this.mBlockNo = mBlockNo;
    }

    /**
     * コカ·オン ID を設定
     */
    public void setCOID(long mCOID) {
        this.mCOID = mCOID;
    }

    /**
     * 自販機情報設定
     */
    public void setInfo(@Nullable CCVMInfo mInfo) {
        this.mInfo = mInfo;
    }

    /**
     * 最終購入日設定
     */
    public void setLastPurchaseDate(@Nullable Date mLastPurchaseDate) {
        this.mLastPurchaseDate = mLastPurchaseDate;
    }

    /**
     * 商品リスト設定
     */
    public void setProducts(List<CCVMProduct> mProducts) {
        this.mProducts = mProducts;
    }

    /**
     * 購入回数設定
     */
    public void setPurchaseCount(long mPurchaseCount) {
        this.mPurchaseCount = mPurchaseCount;
    }
}
