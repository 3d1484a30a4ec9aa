/*
 * Holds the choices made while ordering from a CVM, each one a nullable string set through its
 * setter. The choices follow an order: product, then temperature, then cup size, then amounts and
 * toppings. The two clear methods reset a step together with every step after it, so no later
 * choice outlives a cleared earlier one.
 */
package unnamed;

import androidx.annotation.Nullable;

/**
 * CVM の注文内容（レシピ）。選んだメニュー、温度（"1" アイス / "2" ホット）、カップサイズ
 * （"0" レギュラー / "1" ラージ）、コーヒー・砂糖・ミルクの量、ココアとキャラメルの追加（"0" / "1"）。
 * A field not chosen yet is null.
 */
public class CoffeeRecipe {
    @Nullable
    private String productMenu;
    @Nullable
    private String productName;
    @Nullable
    private String temperature;
    /**
     * Stored next to temperature and cleared together with it.
     */
    @Nullable
    private String temperatureImage;
    @Nullable
    private String cupSize;
    @Nullable
    private String coffee;
    @Nullable
    private String sugar;
    @Nullable
    private String cream;
    @Nullable
    private String cocoa;
    @Nullable
    private String caramel;

    /** Clears the whole choice, as when going back to the menu. */
    public void clearProduct() {
        productMenu = null;
        productName = null;
        temperature = null;
        temperatureImage = null;
        // Delegating to clearCupSize keeps everything from cup size onward cleared in one place,
        // so the two resets cannot drift apart.
        clearCupSize();
    }

    /** Clears the cup size and what was chosen after it. */
    public void clearCupSize() {
        // Product, name, temperature and temperature image survive this reset.
        cupSize = null;
        coffee = null;
        sugar = null;
        cream = null;
        cocoa = null;
        caramel = null;
    }

    /**
     * The bottler product code of the topping's upper code (the product the machine sells for this
     * recipe); 0 when the code is missing or not a number.
     */
    public Long lookupBottlerCode(@Nullable String upperCode) {
        if (upperCode == null) {
            return 0L;
        }
        try {
            // Surrounding spaces are trimmed before parsing, so " 123 " gives 123. Input like
            // "12a", or a value beyond the long range, throws NumberFormatException and becomes 0.
            // A leading sign is accepted, so "-5" gives -5.
            return Long.parseLong(upperCode.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Nullable
    public String getProductMenu() {
        return productMenu;
    }

    public void setProductMenu(@Nullable String productMenu) {
        this.productMenu = productMenu;
    }

    @Nullable
    public String getProductName() {
        return productName;
    }

    public void setProductName(@Nullable String productName) {
        this.productName = productName;
    }

    @Nullable
    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(@Nullable String temperature) {
        this.temperature = temperature;
    }

    @Nullable
    public String getTemperatureImage() {
        return temperatureImage;
    }

    public void setTemperatureImage(@Nullable String temperatureImage) {
        this.temperatureImage = temperatureImage;
    }

    @Nullable
    public String getCupSize() {
        return cupSize;
    }

    public void setCupSize(@Nullable String cupSize) {
        this.cupSize = cupSize;
    }

    @Nullable
    public String getCoffee() {
        return coffee;
    }

    public void setCoffee(@Nullable String coffee) {
        this.coffee = coffee;
    }

    @Nullable
    public String getSugar() {
        return sugar;
    }

    public void setSugar(@Nullable String sugar) {
        this.sugar = sugar;
    }

    @Nullable
    public String getCream() {
        return cream;
    }

    public void setCream(@Nullable String cream) {
        this.cream = cream;
    }

    @Nullable
    public String getCocoa() {
        return cocoa;
    }

    public void setCocoa(@Nullable String cocoa) {
        this.cocoa = cocoa;
    }

    @Nullable
    public String getCaramel() {
        return caramel;
    }

    public void setCaramel(@Nullable String caramel) {
        this.caramel = caramel;
    }

    @Override
    public String toString() {
        // temperatureImage is not part of this text.
        return "CoffeeRecipe(productMenu=" + productMenu + ", productName=" + productName + ", temperature=" + temperature
                + ", cupSize=" + cupSize + ", coffee=" + coffee + ", sugar=" + sugar + ", cream=" + cream
                + ", cocoa=" + cocoa + ", caramel=" + caramel + ")";
    }
}
