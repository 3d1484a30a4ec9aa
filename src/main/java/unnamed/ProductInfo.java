/*
 * Holds one product's brand, name, volume, image, temperature, two product codes, tags, sequence,
 * availability and the related CCVMProduct in final fields set only by the constructor.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

import jp.co.galrevik.cocacolasdk.CCVMProduct;

public class ProductInfo {
    public final String brand;
    public final String name;
    public final String volume;
    public final String image;
    public final Integer temperature;
    public final Long ccjcProductCode;
    public final String jsProductsCode;
    public final List<String> tags;
    public final CCVMProduct product;
    public final Integer sequence;
    public final boolean available;

    /**
     * Parameter order differs from field order: product and sequence come before tags, and
     * available comes last, so callers must match this order.
     */
    public ProductInfo(String brand, String name, String volume, String image,
                       Integer temperature, Long ccjcProductCode, String jsProductsCode, CCVMProduct product, Integer sequence, List<String> tags, boolean available) {
        this.brand = brand;
        this.name = name;
        this.volume = volume;
        this.image = image;
        this.temperature = temperature;
        this.ccjcProductCode = ccjcProductCode;
        this.jsProductsCode = jsProductsCode;
        this.product = product;
        this.sequence = sequence;
        this.tags = tags;
        this.available = available;
    }

    @NonNull
    @Override
    public String toString() {
        // Tags, product, sequence and available are left out, so two products that differ only in
        // those fields print the same.
        return "brand=" + brand + ", name=" + name + ", volume=" + volume + ", image=" + image +
                ", temperature=" + temperature + ", ccjcProductCode=" + ccjcProductCode + ", jsProductsCode="+ jsProductsCode;
    }
}
