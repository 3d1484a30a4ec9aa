/*
 * Lists the ways a home-screen ad banner can be laid out, and exposes its constants through a
 * cached entries list.
 */
package jp.co.galrevik.vmapp.ui.home.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * ホーム画面の広告表示パターン
 */
public enum HomeBannerLayoutType {
    UNKNOWN(0), FULL(1), HALF(2);

    /**
     * Built once from values() when the class loads, so each getEntries() call returns the same
     * object.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    HomeBannerLayoutType(int value) {}

    public static EnumEntries<HomeBannerLayoutType> getEntries() {
        return $ENTRIES;
    }
}
