/*
 * Overrides getArrayKey so this NoticeLoader subclass returns the fixed key "bingoBanners".
 */
package unnamed;

public final class BingoBannersType extends NoticeLoader {
    public final String bannerType = "bingoBanners";

    @Override
    public String getArrayKey() {
        return bannerType;
    }
}
