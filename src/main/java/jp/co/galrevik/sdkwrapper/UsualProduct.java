/*
 * An immutable record of a bottler product code, a CCJC product code and a temperature, each set
 * once by the constructor and read only through getters.
 */
package jp.co.galrevik.sdkwrapper;

/**
 * 商品情報
 */
public class UsualProduct {

    private int mBottlerProductCode;

    private int mTemperature;

    private long mCCJCProductCode;

    public UsualProduct(int bottlerProductCode, int temperature, long ccjcProductCode) {
        this.mBottlerProductCode = bottlerProductCode;
        this.mTemperature = temperature;
        this.mCCJCProductCode = ccjcProductCode;
    }

    public int getBottlerProductCode() {
        return this.mBottlerProductCode;
    }

    public long getCCJCProductCode() {
        return this.mCCJCProductCode;
    }

    public int getTemperature() {
        return this.mTemperature;
    }
}
