/*
 * Carries an integer result alongside a list of ProductPointInfo entries for a points-by-purchase
 * reply. The list stays null until it is set, so any code that iterates it should check it first.
 */
package jp.co.galrevik.vmapp.api.model.wallet;

import java.io.Serializable;
import java.util.List;

public class PointsByPurchaseInfo implements Serializable {
    private List<ProductPointInfo> productPointlist;
    private int result;

    public List<ProductPointInfo> getProductPointlist() {
        return this.productPointlist;
    }

    public int getResult() {
        return this.result;
    }

    public void setProductPointlist(List<ProductPointInfo> productPointlist) {
        this.productPointlist = productPointlist;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
