/*
 * Holds one purchase record made of a product code, an int value and a date, set in the
 * constructor and read by getters; the fields are public, so callers may also change them
 * directly.
 */
package jp.co.galrevik.cocacolasdk;

import java.util.Date;

class CCPurchaseLog {
    public CCPurchaseLog(long ccjcProductCode, int productPrice, Date purchaseDate) {
        mCCJCProductCode = ccjcProductCode;
        // The productPrice argument is stored here and is what getSerialNumber returns.
        mSerialNumber = productPrice;
        mPurchaseDate = purchaseDate;
    }

    public long getCCJCProductCode() {
        return mCCJCProductCode;
    }

    public Date getPurchaseDate() {
        return mPurchaseDate;
    }

    public int getSerialNumber() {
        return mSerialNumber;
    }

    public long mCCJCProductCode;
    public int mSerialNumber;
    public Date mPurchaseDate;
}
