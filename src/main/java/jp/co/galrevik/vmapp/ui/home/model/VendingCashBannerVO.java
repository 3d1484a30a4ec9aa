/*
 * Mutable holder pairing an ad display-type code with the list of image URLs to show for that
 * banner.
 */
package jp.co.galrevik.vmapp.ui.home.model;

import java.util.ArrayList;

public class VendingCashBannerVO {
    /**
     * 広告表示タイプ
     */
    private int displayType;
    /**
     * 画像url
     */
    private ArrayList<String> imageUrl;

    public int getDisplayType() {
        return displayType;
    }
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }
    public ArrayList<String> getImageUrl() {
        return imageUrl;
    }
    /**
     * The list is stored by reference, and the getter returns null until this setter has run.
     */
    public void setImageUrl(ArrayList<String> imageUrl) {
        this.imageUrl = imageUrl;
    }

}
