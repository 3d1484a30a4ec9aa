/*
 * Holds one topping's codes and its price. The price is a boxed Integer so it can be unset, and
 * CvmTemperatureVO.isAllPriceAvailable treats a null or negative price as unavailable.
 */
package jp.co.galrevik.vmapp.ui.cvmproduct.vo;

import androidx.annotation.NonNull;

/**
 *  トッピングのVO
 */
public class CvmToppingVO {

    private String upperCode;
    private String ccjcProductCode;
    private String jsProductsCode;
    /**
     * Null means no price was set; no check is made here, and any range check is done by the
     * caller.
     */
    private Integer price;

    public String getCcjcProductCode() {
        return ccjcProductCode;
    }

    public String getJsProductsCode() {
        return jsProductsCode;
    }

    public Integer getPrice() {
        return price;
    }

    public String getUpperCode() {
        return upperCode;
    }

    public void setCcjcProductCode(String ccjcProductCode) {
        this.ccjcProductCode = ccjcProductCode;
    }

    public void setJsProductsCode(String jsProductsCode) {
        this.jsProductsCode = jsProductsCode;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setUpperCode(String upperCode) {
        this.upperCode = upperCode;
    }

    @NonNull
    @Override
    public String toString() {
        // The price is quoted like the string fields, so an unset price prints as 'null' inside
        // quotes.
        return "CvmToppingVO{" +
                "upperCode='" + upperCode + '\'' +
                ", ccjcProductCode='" + ccjcProductCode + '\'' +
                ", jsProductsCode='" + jsProductsCode + '\'' +
                ", price='" + price + '\'' +
                '}';
    }
}
