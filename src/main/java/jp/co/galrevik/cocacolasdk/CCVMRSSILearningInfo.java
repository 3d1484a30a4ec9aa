/*
 * An immutable pair of RSSI thresholds, a base value and an average value, set once in the
 * constructor and exposed through getters.
 */
package jp.co.galrevik.cocacolasdk;

public class CCVMRSSILearningInfo {

    private int mBaseThreshold;
    private int mAverageThreshold;

    public CCVMRSSILearningInfo(int baseThreshold, int averageThreshold) {
        mBaseThreshold = baseThreshold;
        mAverageThreshold = averageThreshold;
    }

    public int getAverageThreshold() {
        return this.mAverageThreshold;
    }

    public int getBaseThreshold() {
        return this.mBaseThreshold;
    }
}
