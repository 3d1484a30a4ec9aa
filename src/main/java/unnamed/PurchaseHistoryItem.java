/*
 * Plain bean for one purchase history row: both values are strings that start as null until set,
 * and PurchaseHistoryAdapter shows them without parsing.
 */
package unnamed;

/**
 * 自販機での購入履歴の 1 行（購入日時と商品）。
 */
public class PurchaseHistoryItem {
    private String datetime;
    private String description;

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
