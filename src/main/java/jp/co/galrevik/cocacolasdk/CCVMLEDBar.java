/*
 * Holds an LED bar's colour, its lighting state and a blink interval; the interval is kept only
 * for lighting state 3.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

public class CCVMLEDBar {
    private static final int BLINKINTERVAL_MAX = 25500;
    private static final int BLINKINTERVAL_MIN = 100;

    private Integer mBarColor;
    private int mLightingState;
    private int mLinkInterval;

    public CCVMLEDBar(@Nullable Integer barColor, int lightingState, int interval) {
        mBarColor = barColor;
        mLightingState = lightingState;

        // 3: blinking
        if (3 == lightingState) {
            // The interval is clamped into 100–25500; for example, 50 becomes 100 and 30000
            // becomes 25500. For any other state, the interval stays 0.
            mLinkInterval = Math.min(Math.max(interval, BLINKINTERVAL_MIN), BLINKINTERVAL_MAX);
        }
    }

    public @Nullable Integer getBarColor() {
        return mBarColor;
    }

    public int getBlinkInterval() {
        return mLinkInterval;
    }

    public int getLightingState() {
        return mLightingState;
    }
}
