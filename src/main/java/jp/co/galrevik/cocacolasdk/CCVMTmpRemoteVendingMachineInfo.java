/*
 * Mutable holder that is filled field by field through its setters and then turned into a
 * CCVMRemoteVendingMachineInfo by remoteVendingMachineInfo. The block number is kept here but is
 * not passed on to the built object.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class CCVMTmpRemoteVendingMachineInfo {
    private long mCOID;
    @Nullable
    private CCVMInfo mInfo;
    private long mPurchaseCount;
    @Nullable
    private Date mLastPurchaseDate;
    private long mBlockNo;
    private List<CCVMProduct> mProducts;

    public CCVMTmpRemoteVendingMachineInfo() {
    }

    public long getBlockNo() {
        return mBlockNo;
    }

    public long getCOID() {
        return mCOID;
    }

    @Nullable
    public CCVMInfo getInfo() {
        return mInfo;
    }

    @Nullable
    public Date getLastPurchaseDate() {
        return mLastPurchaseDate;
    }

    public List<CCVMProduct> getProducts() {
        return mProducts;
    }

    public long getPurchaseCount() {
        return mPurchaseCount;
    }

    /**
     * Passes the current field values to the new object. When no product list was set, a new empty
     * ArrayList is passed instead, so the result never receives a null list. The info and last
     * purchase date are passed as they are and may be null.
     */
    public CCVMRemoteVendingMachineInfo remoteVendingMachineInfo() {
        CCVMRemoteVendingMachineInfo info = new CCVMRemoteVendingMachineInfo(mCOID, mInfo, mPurchaseCount, mLastPurchaseDate, mProducts == null ? new ArrayList<>() : mProducts);
        return info;
    }

    public void setBlockNo(long blockNo) {
        mBlockNo = blockNo;
    }

    public void setCOID(long COID) {
        mCOID = COID;
    }

    public void setInfo(@Nullable CCVMInfo info) {
        mInfo = info;
    }

    public void setLastPurchaseDate(@Nullable Date lastPurchaseDate) {
        mLastPurchaseDate = lastPurchaseDate;
    }

    public void setProducts(List<CCVMProduct> products) {
        mProducts = products;
    }

    public void setPurchaseCount(long purchaseCount) {
        mPurchaseCount = purchaseCount;
    }
}
