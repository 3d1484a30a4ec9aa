/*
 * Holds one product's data for the product screen as plain fields with getters and setters. The
 * one piece of logic, checkAvailablePriceAndUpdateState, asks each temperature variant whether all
 * its topping prices are usable and moves the state from 0 to 3 if one is not.
 */
package jp.co.galrevik.vmapp.ui.cvmproduct.vo;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * CVM商品のVO
 */
public class CvmProductVO {

    private String tm;

    private String brand;

    private String productMenu;

    /**
     * 商品名
     */
    private String productName;

    private String state;

    /**
     * Cup sizes kept at product level, separate from the per-temperature size lists in
     * CvmTemperatureVO.
     */
    private List<CvmCupSizeVO> size;

    private List<CvmTemperatureVO> temperature;

    /**
     * ホットの商品画像
     */
    private String imageHot;

    /**
     * アイスの商品画像
     */
    private String imageIce;

    /**
     * Not printed by toString, like imageHot and imageIce.
     */
    private String image;

    /**
     * Requires temperature to be non-null, or the loop throws NullPointerException. Because of the
     * short-circuit &&, state is only parsed when a variant fails isAllPriceAvailable, and a
     * non-numeric state then throws NumberFormatException. Example: state "0" with two variants,
     * the second having a topping priced null, gives "3". Once the state is "3" it no longer
     * parses to 0, so later variants leave it alone, and any other starting state is never
     * changed.
     */
    public void checkAvailablePriceAndUpdateState() {
        for(CvmTemperatureVO t : this.temperature) {
            if(!t.isAllPriceAvailable() && Integer.parseInt(this.state) == 0) {
                this.state = String.valueOf(3);
            }
        }
    }


    public String getBrand() {
        return brand;
    }

    public String getImage() {
        return image;
    }

    public String getImageHot() {
        return imageHot;
    }

    public String getImageIce() {
        return imageIce;
    }

    public String getProductMenu() {
        return productMenu;
    }

    public String getProductName() {
        return productName;
    }

    public List<CvmCupSizeVO> getSize() {
        return size;
    }

    public String getState() {
        return state;
    }

    public List<CvmTemperatureVO> getTemperature() {
        return temperature;
    }

    public String getTm() {
        return tm;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageHot(String imageHot) {
        this.imageHot = imageHot;
    }

    public void setImageIce(String imageIce) {
        this.imageIce = imageIce;
    }

    public void setProductMenu(String productMenu) {
        this.productMenu = productMenu;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSize(List<CvmCupSizeVO> size) {
        this.size = size;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTemperature(List<CvmTemperatureVO> temperature) {
        this.temperature = temperature;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    @NonNull
    @Override
    public String toString() {
        // The three image fields are left out of this text.
        return "CvmProductVO{" +
                "tm='" + tm + '\'' +
                ", brand='" + brand + '\'' +
                ", productMenu='" + productMenu + '\'' +
                ", productName='" + productName + '\'' +
                ", state='" + state + '\'' +
                ", size=" + size +
                ", temperature=" + temperature +
                '}';
    }
}
