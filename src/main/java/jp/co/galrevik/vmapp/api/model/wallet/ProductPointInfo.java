/*
 * Serializable holder for three integers: a bottler product code, a temperature and the points
 * tied to them. It does no validation, so any field that is never set reads as zero.
 */
package jp.co.galrevik.vmapp.api.model.wallet;

import java.io.Serializable;

public class ProductPointInfo implements Serializable {
    private int bottlerProductCode;
    private int point;
    private int temperature;

    public int getBottlerProductCode() {
        return this.bottlerProductCode;
    }

    public int getPoint() {
        return this.point;
    }

    public int getTemperature() {
        return this.temperature;
    }

    public void setBottlerProductCode(int bottlerProductCode) {
        this.bottlerProductCode = bottlerProductCode;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }
}
