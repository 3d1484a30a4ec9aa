/*
 * Read-only holder of the seasonal animation settings; the date strings are not parsed here, and
 * timeOfDay is a boxed Integer, so a missing value reads as null, not as the all-day 0.
 */
package jp.co.galrevik.vmapp.ui.home.model;

/**
 * ホームの季節アニメーションの設定: Lottie の JSON の url、表示期間（"yyyy/MM/dd HH:mm:ss"）、時間帯（0 は終日）。
 */
public class HomeAnimationVO {
    private String url;
    private String startDatetime;
    private String endDatetime;
    private Integer timeOfDay;

    public String getUrl() {
        return url;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public Integer getTimeOfDay() {
        return timeOfDay;
    }
}
