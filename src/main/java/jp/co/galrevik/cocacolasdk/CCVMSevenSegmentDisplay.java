/*
 * Wraps a list of seven-segment digits for setting a display, with SEVENSEGMENT_NUM giving a digit
 * count of six.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * 7セグ。設定する際に使う。
 */
public class CCVMSevenSegmentDisplay {
    /**
     * セグメントの数。
     */
    public static final int SEVENSEGMENT_NUM = 6;
    /**
     * セグメントリスト。
     */
    @Nullable
    private List<CCVMSevenSegment> mSevenSegments;

    /**
     * コンストラクタ。
     *
     * @param sevenSegments セグメントリスト
     */
    public CCVMSevenSegmentDisplay(List<CCVMSevenSegment> sevenSegments) {
        // Keeps the caller's list as passed, null included; its size is not checked against
        // SEVENSEGMENT_NUM.
        mSevenSegments = sevenSegments;
    }

    /**
     * @return セグメントリスト
     */
    @Nullable
    public List<CCVMSevenSegment> getSevenSegments() {
        return mSevenSegments;
    }
}
