package unnamed;

import androidx.annotation.Nullable;

import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmProductVO;

/**
 * The product a purchase or exchange is made for: the machine's product (ccvmProduct) with the
 * backend's product info (ccjc code, JS products code, names). Built from a ProductInfo of the
 * product list, or from the CVM menu choice.
 */
public class Product {
    @Nullable
    public final String brand;
    @Nullable
    public final String productName;
    @Nullable
    public final String size;
    @Nullable
    public final String description;
    @Nullable
    public final Integer temperature;
    @Nullable
    public final Long ccjcProductCode;
    @Nullable
    public final String jsProductsCode;
    @Nullable
    public final CCVMProduct ccvmProduct;
    @Nullable
    public final Integer price;
    @Nullable
    public final CvmProductVO cvmProduct;
    @Nullable
    public final String sessionId;
    @Nullable
    private final ProductInfo info;

    public Product(@Nullable String brand, @Nullable String productName, @Nullable String size, @Nullable String description,
            @Nullable Integer temperature, @Nullable Long ccjcProductCode, @Nullable String jsProductsCode,
            @Nullable CCVMProduct ccvmProduct, @Nullable Integer price, @Nullable CvmProductVO cvmProduct,
            @Nullable String sessionId) {
        this.brand = brand;
        this.productName = productName;
        this.size = size;
        this.description = description;
        this.temperature = temperature;
        this.ccjcProductCode = ccjcProductCode;
        this.jsProductsCode = jsProductsCode;
        this.ccvmProduct = ccvmProduct;
        this.price = price;
        this.cvmProduct = cvmProduct;
        this.sessionId = sessionId;
        this.info = null;
    }

    /**
     * A CVM product before a purchase session exists: no session id yet.
     */
    public Product(@Nullable String brand, @Nullable String productName, @Nullable String size, @Nullable String description,
            @Nullable Integer temperature, @Nullable Long ccjcProductCode, @Nullable String jsProductsCode,
            @Nullable CCVMProduct ccvmProduct, @Nullable Integer price, @Nullable CvmProductVO cvmProduct) {
        this(brand, productName, size, description, temperature, ccjcProductCode, jsProductsCode, ccvmProduct, price, cvmProduct, null);
    }

    /**
     * A product of the product list; its price is the machine's price for it.
     */
    public Product(ProductInfo info) {
        this.brand = info.brand;
        this.productName = info.name;
        this.size = info.volume;
        this.description = null;
        this.temperature = info.temperature;
        this.ccjcProductCode = info.ccjcProductCode;
        this.jsProductsCode = info.jsProductsCode;
        this.ccvmProduct = info.product;
        this.price = info.product != null ? Integer.valueOf(info.product.getPrice()) : null;
        this.cvmProduct = null;
        this.sessionId = null;
        this.info = info;
    }

    /**
     * The product info the purchase session keeps: the one this product was built from, or one
     * made from its fields.
     */
    public ProductInfo getPurchaseSession() {
        if (info != null) {
            return info;
        }
        return new ProductInfo(brand, productName, size, null, temperature, ccjcProductCode, jsProductsCode,
                ccvmProduct, null, null, true);
    }

    @Override
    public String toString() {
        return "Product(brand=" + brand + ", productName=" + productName + ", size=" + size + ", temperature="
                + temperature + ", ccjcProductCode=" + ccjcProductCode + ", jsProductsCode=" + jsProductsCode
                + ", ccvmProduct=" + ccvmProduct + ", price=" + price + ", sessionId=" + sessionId + ")";
    }
}
