package jp.co.galrevik.vmapp.ui.home.model;

import unnamed.j61;
import unnamed.k61;

/**
 * ホーム画面の広告表示パターン
 */
public enum HomeBannerLayoutType {
    /**
     * The numbers given match each constant's ordinal: 0, 1 and 2.
     */
    UNKNOWN(0), FULL(1), HALF(2);

    private static final j61 $ENTRIES = k61.a(values());

    HomeBannerLayoutType(int value) {}

    public static j61<HomeBannerLayoutType> getEntries() {
        return $ENTRIES;
    }
}
