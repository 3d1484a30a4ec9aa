/*
 * Carries unit display settings for yen, seconds and temperature, plus a flag that tells whether
 * they should be changed at all.
 */
package jp.co.galrevik.cocacolasdk;

public class CCVMUnitDisplay {

    private boolean mYen;
    private boolean mSeconds;
    private boolean mTemperature;
    private boolean mChange;

    private CCVMUnitDisplay() {
    }

    public CCVMUnitDisplay(boolean yen, boolean seconds, boolean temperature) {
        mChange = true;
        this.mYen = yen;
        this.mSeconds = seconds;
        this.mTemperature = temperature;
    }

    /**
     * Returns an instance whose change flag and all three units are false. The public constructor
     * always sets the change flag to true.
     */
    public static CCVMUnitDisplay noChange() {
        return new CCVMUnitDisplay();
    }

    public boolean isChange() {
        return mChange;
    }

    public boolean isSeconds() {
        return mSeconds;
    }

    public boolean isTemperature() {
        return mTemperature;
    }

    public boolean isYen() {
        return mYen;
    }
}
