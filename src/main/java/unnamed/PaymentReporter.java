/*
 * Turns product and purchase steps into analytics events: each method builds an insertion-ordered
 * string map and hands it to AnalyticsTracker.logCustomEvent under a fixed event name. Product
 * fields come from two private item builders, one for ProductInfo and one for Product, which share
 * the id rule. That rule uses the CCJC code as text when present, otherwise the JS product code.
 * Callers' payment method and coupon are then added on top of the returned map. Every method is
 * static, and the private constructor keeps the class from being instantiated.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmProductVO;

/**
 * 製品一覧から購入までの各段階を分析に送る（一覧表示、製品選択、確認、購入、交換）。
 * Each step is one event with the product's codes and the payment method of the screen.
 */
public final class PaymentReporter {

    /** 分析に送る決済方法。 */
    public enum Method {
        /**
         * getValue returns these lowercase strings. The completion report instead sends name() of
         * VendingMachineController.PaymentType, not a value from this enum.
         */
        CASH("cash"),
        PAY("pay"),
        TICKET("ticket"),
        PACK("pack"),
        PASS("pass");

        private final String value;

        Method(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Parameter keys. item_id, item_name, item_brand and price are filled by both item builders,
     * and the public methods add payment_type, coupon, items or item_list_name.
     */
    private static final String KEY_LIST = "item_list_name";
    private static final String KEY_METHOD = "payment_type";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_ITEM_ID = "item_id";
    private static final String KEY_ITEM_NAME = "item_name";
    private static final String KEY_BRAND = "item_brand";
    private static final String KEY_PRICE = "price";
    private static final String KEY_COUPON = "coupon";

    private PaymentReporter() {
    }

    /** 名前だけのイベント（自販機のボタン操作など）。 */
    public static void trackEvent(String eventName, Context context) {
        // An empty map rather than null is passed, so the tracker always gets a parameter map.
        AnalyticsTracker.logCustomEvent(context, eventName, new LinkedHashMap<>());
    }

    /** 一覧画面の表示。 */
    public static void report(String listName, Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(KEY_LIST, listName);
        AnalyticsTracker.logCustomEvent(context, "view_item_list", params);
    }

    /** 製品一覧の表示（表示した製品の一覧）。 */
    public static void reportProductList(Context context, List<?> products, String method) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(KEY_METHOD, method);
        StringBuilder ids = new StringBuilder();
        for (Object product : products) {
            // A comma goes before every id except the first. If the first id is an empty string,
            // ids stays empty, so the next id gets no leading comma either.
            if (ids.length() > 0) {
                ids.append(',');
            }
            // ProductInfo uses itemId, CvmProductVO its product menu, and anything else
            // String.valueOf, so a null element becomes "null". Two ProductInfo rows with codes 12
            // and 34 give "12,34", and an empty list sends an empty items string.
            ids.append(product instanceof ProductInfo ? itemId((ProductInfo) product)
                    : product instanceof CvmProductVO ? ((CvmProductVO) product).getProductMenu() : String.valueOf(product));
        }
        params.put(KEY_ITEMS, ids.toString());
        // Same event name as report(String, Context), but this map carries payment_type and items
        // instead of item_list_name.
        AnalyticsTracker.logCustomEvent(context, "view_item_list", params);
    }

    /** 製品の選択（確認画面を開いた）。 */
    public static void reportProductSelected(Context context, ProductInfo product) {
        AnalyticsTracker.logCustomEvent(context, "view_item", item(product));
    }

    /** 製品のタップ（選択できない製品も含む）。 */
    public static void reportProductEvent(Context context, ProductInfo product, String method) {
        // item builds a new map on every call, so adding payment_type here affects only this
        // event.
        Map<String, String> params = item(product);
        params.put(KEY_METHOD, method);
        AnalyticsTracker.logCustomEvent(context, "select_item", params);
    }

    /** CVM のメニューの選択。 */
    public static void reportSelect(Context context, CvmProductVO product, String method) {
        // Built by hand from CvmProductVO, so unlike the item builders this map has no price key.
        Map<String, String> params = new LinkedHashMap<>();
        params.put(KEY_ITEM_ID, product.getProductMenu());
        params.put(KEY_ITEM_NAME, product.getProductName());
        params.put(KEY_BRAND, product.getBrand());
        params.put(KEY_METHOD, method);
        AnalyticsTracker.logCustomEvent(context, "select_item", params);
    }

    /** CVM の注文内容の確認。 */
    public static void reportConfirm(Context context, Product product) {
        AnalyticsTracker.logCustomEvent(context, "add_to_cart", item(product));
    }

    /** 購入の開始。coupon はチケットのプロモーション番号（なければ null）。 */
    public static void reportPurchase(Context context, String coupon, ProductInfo product) {
        Map<String, String> params = item(product);
        // A null coupon is stored as a null value under the key, not left out.
        params.put(KEY_COUPON, coupon);
        AnalyticsTracker.logCustomEvent(context, "begin_checkout", params);
    }

    /** CVM の購入の開始。 */
    public static void reportPurchase(Context context, String coupon, Product product) {
        Map<String, String> params = item(product);
        params.put(KEY_COUPON, coupon);
        AnalyticsTracker.logCustomEvent(context, "begin_checkout", params);
    }

    /** 交換の完了（Pay、パス、チケット）。 */
    public static void report(ProductInfo product, String coupon, VendingMachineController.PaymentType paymentType,
            CCDTicket ticket) {
        // A null product gives a map with only payment_type and coupon. The coupon is the given
        // one if present, else the ticket's promotion number as text, else null. name() is called
        // on paymentType, so it must not be null.
        Map<String, String> params = product != null ? item(product) : new LinkedHashMap<>();
        params.put(KEY_METHOD, paymentType.name());
        params.put(KEY_COUPON, coupon != null ? coupon : ticket != null ? String.valueOf(ticket.getPromotionNo()) : null);
        AnalyticsTracker.logCustomEvent(null, "purchase", params);
    }

    private static String itemId(ProductInfo product) {
        // The integer code wins: ccjcProductCode 123 gives "123". When it is null, jsProductsCode
        // is returned even if that is null too.
        return product.ccjcProductCode != null ? String.valueOf(product.ccjcProductCode) : product.jsProductsCode;
    }

    private static Map<String, String> item(ProductInfo product) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(KEY_ITEM_ID, itemId(product));
        params.put(KEY_ITEM_NAME, product.name);
        params.put(KEY_BRAND, product.brand);
        // price is null when the nested product object is absent, and the key is still written.
        params.put(KEY_PRICE, product.product != null ? String.valueOf(product.product.getPrice()) : null);
        return params;
    }

    private static Map<String, String> item(Product product) {
        Map<String, String> params = new LinkedHashMap<>();
        // Same id rule as itemId, repeated here for Product, whose fields have different names.
        params.put(KEY_ITEM_ID, product.ccjcProductCode != null ? String.valueOf(product.ccjcProductCode) : product.jsProductsCode);
        params.put(KEY_ITEM_NAME, product.productName);
        params.put(KEY_BRAND, product.brand);
        // A null price is written as a null value rather than the text "null".
        params.put(KEY_PRICE, product.price != null ? String.valueOf(product.price) : null);
        return params;
    }
}
