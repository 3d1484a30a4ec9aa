/*
 * Holds per-beacon-model tuning values: a threshold RSSI, a sampling time, a count of in-range
 * readings, an MTU and two relative RSSI adjustments. The values are either tied to a model name
 * or, when the name is null, given by RSSI alone. Every public constructor and the withInCount
 * setter reject a withInCount of zero or less with IllegalArgumentException; all other values are
 * stored as given.
 */
package jp.co.galrevik.cocacolasdk;

/**
 * ビーコンモデル依存情報クラス
 */
public class CCModelDependentInfo {
    /**
     * ビーコンモデル名<br/>
     * モデル名指定ではなくRSSI値指定の場合Nullとなる。
     */
    private String mModelName;
    /**
     * CCVendingMachineBeaconが近接判定を開始する基準RSSI値
     */
    private int mRSSI;
    /**
     * ビーコン通知属性を更新する時のサンプリング時間(単位は秒)
     */
    private int mSampling;
    /**
     * RSSI値を連続で監視する時に近接範囲内（出入り含む）と判定されるタイミングの回数
     */
    private int mWithInCount;
    /**
     * DeviceのBluetoothMTU(Maximum Transmission Unit)
     */
    private int mMTU;
    /**
     * 近接時のRSSI微調整値
     */
    private int mButtonOnRelativeRSSI;
    /**
     * 離隔時(出るとき)のRSSI微調整値
     */
    private int mButtonOffRelativeRSSI;

    public CCModelDependentInfo(String modelName, int RSSI) {
        // Fills in sampling 3, withInCount 2 and MTU 0; both relative RSSI values start at 0.
        this(modelName, RSSI, 3, 2, 0);
    }

    public CCModelDependentInfo(String modelName, int RSSI, int sampling, int withInCount, int MTU) {
        this.mModelName = modelName;
        this.mRSSI = RSSI;
        this.mSampling = sampling;
        this.mWithInCount = withInCount;
        this.mMTU = MTU;
        this.mButtonOnRelativeRSSI = 0;
        this.mButtonOffRelativeRSSI = 0;
        // The check runs after the fields are set, but the throw means the partly set object never
        // reaches the caller.
        if (withInCount <= 0) {
            throw new IllegalArgumentException();
        }
    }

    public CCModelDependentInfo(int RSSI, int sampling, int withInCount, int MTU) {
        // RSSI-only form: the model name is null and both relative RSSI values are 0.
        this(null, RSSI, sampling, withInCount, MTU);
    }

    /**
     * The only constructor that sets the two relative RSSI values; the model name is always null
     * here.
     */
    public CCModelDependentInfo(int RSSI, int sampling, int withInCount, int buttonOnRelativeRSSI, int buttonOffRelativeRSSI, int MTU) {
        this.mModelName = null;
        this.mRSSI = RSSI;
        this.mSampling = sampling;
        this.mWithInCount = withInCount;
        this.mMTU = MTU;
        this.mButtonOnRelativeRSSI = buttonOnRelativeRSSI;
        this.mButtonOffRelativeRSSI = buttonOffRelativeRSSI;
        if (withInCount <= 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Leaves every field at its default, including withInCount 0, which the public paths never
     * allow; it can only be called from inside this class.
     */
    private CCModelDependentInfo() {
        // 共通機能としてprivateで隠す
    }

    public int getButtonOffRelativeRSSI() {
        return mButtonOffRelativeRSSI;
    }

    public int getButtonOnRelativeRSSI() {
        return mButtonOnRelativeRSSI;
    }

    public int getMTU() {
        return mMTU;
    }

    public String getModelName() {
        return mModelName;
    }

    public int getRSSI() {
        return mRSSI;
    }

    public int getSampling() {
        return mSampling;
    }

    public int getWithInCount() {
        return mWithInCount;
    }

    public void setButtonOffRelativeRSSI(int buttonOffRelativeRSSI) {
        this.mButtonOffRelativeRSSI = buttonOffRelativeRSSI;
    }

    public void setButtonOnRelativeRSSI(int buttonOnRelativeRSSI) {
        this.mButtonOnRelativeRSSI = buttonOnRelativeRSSI;
    }

    public void setMTU(int MTU) {
        this.mMTU = MTU;
    }

    public void setModelName(String modelName) {
        this.mModelName = modelName;
    }

    public void setRSSI(int RSSI) {
        this.mRSSI = RSSI;
    }

    public void setSampling(int sampling) {
        this.mSampling = sampling;
    }

    public void setWithInCount(int withInCount) {
        if (withInCount <= 0) {
            throw new IllegalArgumentException();
        } else {
            this.mWithInCount = withInCount;
        }
    }
}
