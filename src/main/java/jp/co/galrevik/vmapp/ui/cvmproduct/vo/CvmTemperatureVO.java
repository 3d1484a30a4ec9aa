/*
 * Holds the choices offered for one temperature variant of a product: taste lists, cup sizes,
 * options and a map of toppings. isAllPriceAvailable checks every topping price, and CvmProductVO
 * calls it to decide whether a product's state becomes 3.
 */
package jp.co.galrevik.vmapp.ui.cvmproduct.vo;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

/**
 * 商品の温度別情報のVO
 */
public class CvmTemperatureVO {

    private String code;

    private String state;

    private List<CvmTasteVO> sugar;

    private List<CvmTasteVO> coffee;

    private List<CvmTasteVO> cream;

    private List<CvmCupSizeVO> size;

    private List<CvmOptionVO> cocoa;

    private List<CvmOptionVO> caramel;

    /**
     * Topping entries looked up by string key; only the values' prices are read here.
     */
    private Map<String, CvmToppingVO> topping;

    /**
     * 全てのトッピングの価格が有効かどうか判定する
     *
     * @return 全てのトッピングの価格が設定済みかつ0以上ならtrue
     */
    public boolean isAllPriceAvailable() {
        // A missing map counts as unavailable, so a variant with no topping data will move its
        // product's state from 0 to 3.
        if(this.topping == null) {
            return false;
        }
        // An empty map skips the loop and returns true. A key mapped to null throws
        // NullPointerException on getPrice.
        for (String key : this.topping.keySet()) {
            Integer p = this.topping.get(key).getPrice();
            // 価格が未設定または0未満ならfalse
            if (p == null || p < 0) {
                return false;
            }
        }
        return true;
    }

    public List<CvmOptionVO> getCaramel() {
        return caramel;
    }

    public List<CvmOptionVO> getCocoa() {
        return cocoa;
    }

    public String getCode() {
        return code;
    }

    public List<CvmTasteVO> getCoffee() {
        return coffee;
    }

    public List<CvmTasteVO> getCream() {
        return cream;
    }

    public List<CvmCupSizeVO> getSize() {
        return size;
    }

    public String getState() {
        return state;
    }

    public List<CvmTasteVO> getSugar() {
        return sugar;
    }

    public Map<String, CvmToppingVO> getTopping() {
        return topping;
    }

    public void setCaramel(List<CvmOptionVO> caramel) {
        this.caramel = caramel;
    }

    public void setCocoa(List<CvmOptionVO> cocoa) {
        this.cocoa = cocoa;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCoffee(List<CvmTasteVO> coffee) {
        this.coffee = coffee;
    }

    public void setCream(List<CvmTasteVO> cream) {
        this.cream = cream;
    }

    public void setSize(List<CvmCupSizeVO> size) {
        this.size = size;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSugar(List<CvmTasteVO> sugar) {
        this.sugar = sugar;
    }

    public void setTopping(Map<String, CvmToppingVO> topping) {
        this.topping = topping;
    }

    @NonNull
    @Override
    public String toString() {
        // The size list is not included in this text.
        return "CvmTemperatureVO{" +
                "code='" + code + '\'' +
                ", state='" + state + '\'' +
                ", sugar=" + sugar +
                ", coffee=" + coffee +
                ", cream=" + cream +
                ", cocoa=" + cocoa +
                ", caramel=" + caramel +
                ", topping=" + topping +
                '}';
    }
}
