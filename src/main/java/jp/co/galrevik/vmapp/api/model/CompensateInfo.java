/*
 * Mutable holder that pairs a product code with a temperature; both fields default to zero until
 * set.
 */
package jp.co.galrevik.vmapp.api.model;

public class CompensateInfo {

    private long productCode;
    private int temperature;

    public long getProductCode() {
        return productCode;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setProductCode(long productCode) {
        this.productCode = productCode;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }
}
