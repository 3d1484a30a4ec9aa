/*
 * Mutable value holder for a home banner made of a left and a right slot, each pairing an image
 * URL with an action string, plus an integer display type. Setters store values as given with no
 * validation, so any field may stay null or zero until it is set.
 */
package jp.co.galrevik.vmapp.ui.home.model;

public class HomeBannerVO {
    private int displayType;
    private String leftAction;
    private String leftImageUrl;
    private String rightAction;
    private String rightImageUrl;

    public int getDisplayType() {
        return displayType;
    }

    public String getLeftAction() {
        return leftAction;
    }

    public String getLeftImageUrl() {
        return leftImageUrl;
    }

    public String getRightAction() {
        return rightAction;
    }

    public String getRightImageUrl() {
        return rightImageUrl;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setLeftAction(String leftAction) {
        this.leftAction = leftAction;
    }

    public void setLeftImageUrl(String leftImageUrl) {
        this.leftImageUrl = leftImageUrl;
    }

    public void setRightAction(String rightAction) {
        this.rightAction = rightAction;
    }

    public void setRightImageUrl(String rightImageUrl) {
        this.rightImageUrl = rightImageUrl;
    }
}
