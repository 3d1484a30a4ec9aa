/*
 * Holds one serializable weather record: acquisition time, high and low temperature, heat index,
 * chance of rain and an image URL. Every field is a boxed or reference type, so a value the source
 * never supplied stays null instead of defaulting to 0. Callers must null-check each getter before
 * unboxing. Each value is set on its own, and no setter checks or converts its value.
 */
package jp.co.galrevik.vmapp.ui.home.model;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

/**
 * 天気1レコード分の情報。
 *
 * <pre>
 * {@link #acquisitionDate}(String)  取得日時
 * ・体感温度 {@link #heatindex}
 * ・最高気温 {@link #airtmpMax}
 * ・最低気温 {@link #airtmpMin}
 * ・降水確率 {@link #probabilityOfPrecipitation}
 * ・画像URL {@link #imageUrl}(String)
 * </pre>
 */
public final class WeatherInfoMrf implements Serializable {
    /**
     * Kept as text; no date parsing happens here.
     */
    private String acquisitionDate;
    /**
     * Integer rather than int, so "no reading" (null) stays distinct from a temperature of 0.
     */
    private Integer airtmpMax;
    private Integer airtmpMin;
    private Integer heatindex;
    private String imageUrl;
    private Integer probabilityOfPrecipitation;

    /**
     * These empty static methods take no arguments and do nothing when called.
     */
    public static void getAirtmpMax$annotations() {}

    public static void getAirtmpMin$annotations() {}

    public static void getHeatindex$annotations() {}

    public static void getProbabilityOfPrecipitation$annotations() {}

    /**
     * 取得日時
     */
    @Nullable
    public final String getAcquisitionDate() {
        return acquisitionDate;
    }

    @Nullable
    public final Integer getAirtmpMax() {
        return airtmpMax;
    }

    @Nullable
    public final Integer getAirtmpMin() {
        return airtmpMin;
    }

    @Nullable
    public final Integer getHeatindex() {
        return heatindex;
    }

    /**
     * 画像のURL
     */
    @Nullable
    public final String getImageUrl() {
        return imageUrl;
    }

    @Nullable
    public final Integer getProbabilityOfPrecipitation() {
        return probabilityOfPrecipitation;
    }

    public final void setAcquisitionDate(@Nullable String acquisitionDate) {
        this.acquisitionDate = acquisitionDate;
    }

    public final void setAirtmpMax(@Nullable Integer airtmpMax) {
        this.airtmpMax = airtmpMax;
    }

    public final void setAirtmpMin(@Nullable Integer airtmpMin) {
        this.airtmpMin = airtmpMin;
    }

    public final void setHeatindex(@Nullable Integer heatindex) {
        this.heatindex = heatindex;
    }

    public final void setImageUrl(@Nullable String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setProbabilityOfPrecipitation(@Nullable Integer probabilityOfPrecipitation) {
        this.probabilityOfPrecipitation = probabilityOfPrecipitation;
    }
}
