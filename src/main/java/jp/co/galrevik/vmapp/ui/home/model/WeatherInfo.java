/*
 * Read-only holder of the forecast fields; temperature is a boxed Integer, so a missing value
 * reads null rather than 0.
 */
package jp.co.galrevik.vmapp.ui.home.model;

/**
 * 天気予報 API（v1/weather/forecasts）の応答: 地域、気温、天気の画像。
 */
public class WeatherInfo {
    private String prefecture;
    private Integer temperature;
    private String imageUrl;

    public String getPrefecture() {
        return prefecture;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
