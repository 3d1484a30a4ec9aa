/*
 * getValue lowercases the name, giving "line" or "scan" as the value.
 */
package unnamed;

import java.util.Locale;

/**
 * チャレンジに参加した経路（パラメータ {@link AnalyticsKey#CHALLENGE_FROM} の値）。
 */
public enum AnalyticsSource {
    LINE,
    SCAN;

    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }
}
