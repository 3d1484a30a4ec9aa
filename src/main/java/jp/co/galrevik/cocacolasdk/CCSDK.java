/*
 * Holds SDK-wide settings in one lazily created instance reached only through static getters and
 * setters, so callers never need their own CCSDK object. init stores the Context, sets the connect
 * and relay server URLs, starts the RSSI learning and file managers, turns on file logging, and
 * installs a per-device table. The table entry matching the running device's model then takes
 * precedence over the stored defaults for entry RSSI, sampling count, within count, button
 * relative RSSI and Bluetooth MTU. RSSI learning calls pass straight to the learning manager's
 * shared instance. Methods that read the context or preferences need init to have run first.
 */
package jp.co.galrevik.cocacolasdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vcssdk.VCSSDKUtil;

/**
 * All state lives in the instance fields of the single object that sharedSDK() returns; the static
 * methods are the only way the rest of the SDK reaches it.
 */
public class CCSDK {
    static final String TAG = "CCSDK";
    private static final boolean DLOG_TIME = false;
    /**
     * Created on the first sharedSDK() call; no code in this class clears it, so it lasts for the
     * process.
     */
    private static CCSDK sInstance = null;

    /**
     * init calls this after setting up the managers, so file logging starts as part of every init
     * call.
     */
    public static void setupFileLog(Context context) {

        VCSSDKUtil.setupFileLog(context);
    }

    public static void appendFileLog(String str) {

        VCSSDKUtil.appendFileLog(str);
    }

    public static void dump(byte[] data) {

        VCSSDKUtil.dump(data);
    }

    static long sLapBaseTime = 0;

    public static void setupLap(String key, int flag) {
    }

    public static void outputLap(String key, int flag) {
    }

    /**
     * Fills defaults usable before init or when no model entry matches: test flags off, server
     * connection on, learning on, no model entry chosen, and control-area values copied from the
     * static constants.
     */
    public CCSDK() {
        mCycle3Test = false;
        mTestEnabled = false;

        mPIOServerHost = "gateway.example";
        mPIOServerPort = 443;

        // Type 0 starts with count 1 and type 1 with count 2; setVibrationCount only ever replaces
        // the value under one of these two keys.
        mVibrationTimingInfo = new HashMap<Integer,Integer>() {
            {
                put(0, 1);
                put(1, 2);
            }};

        mConnectServerEnabled = true;
        // Null means every model-aware getter below falls back to the m* values set here, until
        // setModelDependencies finds a match.
        mModelDependent = null;

        mVmControlAreaEnterForegroundRSSI = CONTROLAREA_FORE_ENTER_RSSI;
        mVmControlAreaEnterSamplingCount = CONTROLAREA_ENTER_SAMPLINGCOUNT;
        mVmControlAreaEnterWithinCount = CONTROLAREA_ENTER_WITHINCOUNT;
        mVmControlAreaAdaptiveAdvertisingOutCount = CONTROLAREA_OUTCOUNT;
        mVmButtonControlAreaEnterRelativeRSSI = BUTTON_CONTROLAREA_ENTER_RELATIVE_RSSI;
        mVmButtonControlAreaLeaveRelativeRSSI = BUTTON_CONTROLAREA_LEAVE_RELATIVE_RSSI;

        mRSSILearningEnabled = true;
    }

    /**
     * Every static accessor goes through here, so getters and setters called before init still
     * work on the constructor defaults, though mContext stays null until init runs.
     */
    private static CCSDK sharedSDK() {
        if (sInstance == null) {
            sInstance = new CCSDK();
        }
        return sInstance;
    }

    /**
     * Delegates to the learning manager's shared instance; mRSSILearningEnabled is left as it is.
     */
    public static void resetRSSILearning() {

        CCRSSILearningManager.sharedRssiLearningManager().reset();
    }

    public static int getAveragingRSSIThreshold() {

        return CCRSSILearningManager.sharedRssiLearningManager().getAveragingRSSIThreshold();
    }

    public static int getBaseRSSIThreshold() {

        return CCRSSILearningManager.sharedRssiLearningManager().getBaseRSSIThreshold();
    }

    public static void setDeltaRSSI(float _delta) {

        CCRSSILearningManager.sharedRssiLearningManager().setDeltaRSSI(_delta);
    }

    public static float getDeltaRSSI() {

        return CCRSSILearningManager.sharedRssiLearningManager().getDeltaRSSI();
    }

    public static List<Integer> getRSSIList() {

        return CCRSSILearningManager.sharedRssiLearningManager().rssiList();
    }

    public static boolean isRSSILearningEnabled() {

        return sharedSDK().mRSSILearningEnabled;
    }

    public static void setRSSILearningEnabled(boolean enabled) {

        sharedSDK().mRSSILearningEnabled = enabled;
    }

    public static String pioServerHost() {
        return sharedSDK().mPIOServerHost;
    }

    public static void setPIOServerHost(String host) {

        sharedSDK().mPIOServerHost = host;
    }

    public static int pioServerPort() {

        return sharedSDK().mPIOServerPort;
    }

    public static void setPIOServerPort(int port) {

        sharedSDK().mPIOServerPort = port;
    }

    /**
     * Steps run in this order: store the context, build the URLs, init the learning and file
     * managers, start file logging, then pick the model entry. Calling init again repeats them all
     * and re-selects the model entry from the table, replacing any choice made through
     * setModelDependent.
     */
    public static void init(Context context) {

        sharedSDK().mContext = context;

        // Each URL is built in its own try block, so a MalformedURLException only prints a stack
        // trace and leaves that one field unchanged while init carries on.
        try {
            sharedSDK().mServerURL = new URL("");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            sharedSDK().mRelayServerURL = new URL("https://relay.example/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        CCRSSILearningManager.sharedRssiLearningManager().init(context);
        CCVM88hFileManager.shared88hFileManager().init(context);

        setupFileLog(context);

        // 機種依存パラメータ
        setModelDependencies(Arrays.asList(
                new CCModelDependentInfo("SO-03H", -80, 3, 2, 158),
                new CCModelDependentInfo("SO-02H", -73, 3, 2, 158),
                new CCModelDependentInfo("SO-01H", -78, 3, 2, 158),
                new CCModelDependentInfo("SO-04G", -67, 3, 2, 158),
                new CCModelDependentInfo("SO-03G", -85, 3, 2, 158),
                new CCModelDependentInfo("SO-02G", -67, 3, 2, 158),
                new CCModelDependentInfo("SO-01G", -73, 3, 2, 158),
                new CCModelDependentInfo("SO-04F", -79, 3, 2, 158),
                new CCModelDependentInfo("SO-03F", -75, 3, 2, 158),
                new CCModelDependentInfo("SO-02F", -79, 3, 2, 158),
                new CCModelDependentInfo("SO-01F", -80, 3, 2, 158),
                new CCModelDependentInfo("SO-02E", -76, 3, 2, 158),
                new CCModelDependentInfo("SOV32", -78, 3, 2, 158),
                new CCModelDependentInfo("SOV31", -85, 3, 2, 158),
                new CCModelDependentInfo("SOL26", -70, 3, 2, 158),
                new CCModelDependentInfo("SOL25", -72, 3, 2, 158),
                new CCModelDependentInfo("SOL24", -73, 3, 2, 158),
                new CCModelDependentInfo("SOL23", -80, 3, 2, 158),
                new CCModelDependentInfo("501SO", -78, 3, 2, 158),
                new CCModelDependentInfo("402SO", -85, 3, 2, 158),
                new CCModelDependentInfo("401SO", -70, 3, 2, 158),
                new CCModelDependentInfo("E6683", -70, 3, 2, 158),
                new CCModelDependentInfo("E6533", -85, 3, 2, 158),
                new CCModelDependentInfo("DM-01H", -73, 3, 2, 0),
                new CCModelDependentInfo("SH-02H", -71, 3, 2, 0),
                new CCModelDependentInfo("SH-01H", -64, 3, 2, 0),
                new CCModelDependentInfo("SH-04G", -74, 3, 2, 0),
                new CCModelDependentInfo("SH-03G", -70, 3, 2, 0),
                new CCModelDependentInfo("SH-02G", -73, 3, 2, 0),
                new CCModelDependentInfo("SH-01G", -77, 3, 2, 0),
                new CCModelDependentInfo("SH-04F", -84, 3, 2, 0),
                new CCModelDependentInfo("SH-01F", -82, 3, 2, 0),
                new CCModelDependentInfo("SHV33", -73, 3, 2, 0),
                new CCModelDependentInfo("SHV32", -73, 3, 2, 0),
                new CCModelDependentInfo("SHV31", -68, 3, 2, 0),
                new CCModelDependentInfo("SHL25", -80, 3, 2, 0),
                new CCModelDependentInfo("503SH", -73, 3, 2, 0),
                new CCModelDependentInfo("502SH", -68, 3, 2, 0),
                new CCModelDependentInfo("403SH", -73, 3, 2, 0),
                new CCModelDependentInfo("404SH", -73, 3, 2, 0),
                new CCModelDependentInfo("402SH", -73, 3, 2, 0),
                new CCModelDependentInfo("401SH", -78, 3, 2, 0),
                new CCModelDependentInfo("305SH", -82, 3, 2, 0),
                new CCModelDependentInfo("304SH", -82, 3, 2, 0),
                new CCModelDependentInfo("403SH", -73, 3, 2, 0),
                new CCModelDependentInfo("404SH", -73, 3, 2, 0),
                new CCModelDependentInfo("402SH", -73, 3, 2, 0),
                new CCModelDependentInfo("SH-M02", -73, 3, 2, 0),
                new CCModelDependentInfo("SH-M02-EVA20", -73, 3, 2, 0),
                new CCModelDependentInfo("SH-M02", -73, 3, 2, 0),
                new CCModelDependentInfo("SH-M01", -73, 3, 2, 0),
                new CCModelDependentInfo("F-02H", -78, 3, 2, 0),
                new CCModelDependentInfo("F-01H", -78, 3, 2, 158),
                new CCModelDependentInfo("F-04G", -74, 3, 2, 0),
                new CCModelDependentInfo("F-02G", -81, 3, 2, 158),
                new CCModelDependentInfo("F-06F", -78, 3, 2, 158),
                new CCModelDependentInfo("F-05F", -78, 3, 2, 158),
                new CCModelDependentInfo("F-01F", -74, 3, 2, 158),
                new CCModelDependentInfo("M02", -77, 3, 2, 158),
                new CCModelDependentInfo("M01", -78, 3, 2, 158),
                new CCModelDependentInfo("SC-01H", -78, 3, 2, 158),
                new CCModelDependentInfo("SC-05G", -77, 3, 2, 158),
                new CCModelDependentInfo("SC-04G", -84, 3, 2, 158),
                new CCModelDependentInfo("SC-01G", -80, 3, 2, 158),
                new CCModelDependentInfo("SC-02G", -82, 3, 2, 158),
                new CCModelDependentInfo("SC-04F", -83, 3, 2, 158),
                new CCModelDependentInfo("SC-02F", -78, 3, 2, 158),
                new CCModelDependentInfo("SC-01F", -69, 3, 2, 158),
                new CCModelDependentInfo("SC-04E", -70, 3, 2, 158),
                new CCModelDependentInfo("SCV32", -74, 3, 2, 158),
                new CCModelDependentInfo("SCV31", -84, 3, 2, 158),
                new CCModelDependentInfo("SCL24", -80, 3, 2, 158),
                new CCModelDependentInfo("SCL23", -83, 3, 2, 158),
                new CCModelDependentInfo("SCL22", -69, 3, 2, 158),
                new CCModelDependentInfo("404SH", -84, 3, 2, 158),
                new CCModelDependentInfo("Qua phone", -78, 3, 2, 158),
                new CCModelDependentInfo("KYV36", -78, 3, 2, 158),
                new CCModelDependentInfo("KYV34", -79, 3, 2, 158),
                new CCModelDependentInfo("KYV35", -72, 3, 2, 158),
                new CCModelDependentInfo("KYV33", -80, 3, 2, 158),
                new CCModelDependentInfo("KYV32", -78, 3, 2, 158),
                new CCModelDependentInfo("KYL23", -78, 3, 2, 158),
                new CCModelDependentInfo("KYV31", -72, 3, 2, 158),
                new CCModelDependentInfo("KYY24", -76, 3, 2, 158),
                new CCModelDependentInfo("KYY23", -74, 3, 2, 158),
                new CCModelDependentInfo("404KC", -78, 3, 2, 158),
                new CCModelDependentInfo("404KC", -78, 3, 2, 158),
                new CCModelDependentInfo("302KC", -78, 3, 2, 158),
                new CCModelDependentInfo("KC-S301", -78, 3, 2, 158),
                new CCModelDependentInfo("KC-01", -78, 3, 2, 158),
                new CCModelDependentInfo("Nexus 5X", -72, 3, 2, 158),
                new CCModelDependentInfo("DM-01G", -78, 3, 2, 158),
                new CCModelDependentInfo("LGV32", -78, 3, 2, 158),
                new CCModelDependentInfo("LGV31", -79, 3, 2, 158),
                new CCModelDependentInfo("LGL24", -78, 3, 2, 158),
                new CCModelDependentInfo("LGL22", -78, 3, 2, 158),
                new CCModelDependentInfo("T02", -88, 3, 2, 158),
                new CCModelDependentInfo("ASUS_Z00AD", -68, 3, 2, 158),
                new CCModelDependentInfo("FT142D", -79, 3, 2, 158),
                new CCModelDependentInfo("HTV31", -78, 3, 2, 158),
                new CCModelDependentInfo("HTL23", -79, 3, 2, 158),
                new CCModelDependentInfo("HTL22", -78, 3, 2, 158),
                new CCModelDependentInfo("Nexus 6P", -80, 3, 2, 158),
                new CCModelDependentInfo("SO-04H", -75, 3, 2, 158),
                new CCModelDependentInfo("SC-02H", -78, 3, 2, 158),
                new CCModelDependentInfo("SH-04H", -73, 3, 2, 0),
                new CCModelDependentInfo("F-03H", -78, 3, 2, 158),
                new CCModelDependentInfo("DM-02H", -78, 3, 2, 158),
                new CCModelDependentInfo("SOV33", -75, 3, 2, 158),
                new CCModelDependentInfo("SCV33", -78, 3, 2, 158),
                new CCModelDependentInfo("502SO", -75, 3, 2, 158),
                new CCModelDependentInfo("506SH", -73, 3, 2, 0),
                new CCModelDependentInfo("503KC", -78, 3, 2, 158),
                new CCModelDependentInfo("SHV34", -73, 3, 2, 0),
                new CCModelDependentInfo("SHV35", -73, 3, 2, 0)
        ));
    }

    /**
     * Null until init stores a context.
     */
    public static Context sharedContext() {

        return sharedSDK().mContext;
    }

    public static URL connectServerURL() {

        return sharedSDK().mServerURL;
    }

    /**
     * Replaces the URL chosen in init; a later init call overwrites it again.
     */
    public static void setConnectServerURL(URL url) {

        sharedSDK().mServerURL = url;
    }

    public static URL connectRelayServerURL() {

        return sharedSDK().mRelayServerURL;
    }

    public static void setConnectRelayServerURL(URL url) {

        sharedSDK().mRelayServerURL = url;
    }

    public final static String CCVMRelayServerURLPrefKey = "CCVMRelayServerURLPrefKey";

    /**
     * Writes the URL's string form under CCVMRelayServerURLPrefKey in the private CCVMPreference
     * file using commit, which writes synchronously; its boolean result is ignored. Needs init
     * first for the context and a non-null url. It does not change mRelayServerURL.
     */
    static public void saveRelayServerURL(URL url) {

        SharedPreferences sharedPref = sharedContext().getSharedPreferences("CCVMPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(CCVMRelayServerURLPrefKey, url.toString());
        editor.commit();
    }

    /**
     * Returns the saved string, or null if saveRelayServerURL has never written one; building a
     * URL from it is left to the caller, since connectRelayServerURL is not updated here.
     */
    static public String getRelayServerURL() {

        SharedPreferences sharedPref = sharedContext().getSharedPreferences("CCVMPreference", Context.MODE_PRIVATE);
        return sharedPref.getString(CCVMRelayServerURLPrefKey, null);
    }

    /**
     * Stores the list, then scans it in order for the first entry whose name equals Build.MODEL
     * ignoring case. Later entries with the same name are never chosen, so for a name listed twice
     * the earlier row's values apply. With no match, mModelDependent stays null and the getters
     * use the stored defaults.
     */
    static public void setModelDependencies(List<CCModelDependentInfo> models) {

        sharedSDK().mModelDependencies = models;

        final String model = Build.MODEL;
        // Cleared before the scan so a match from an earlier list does not survive when the new
        // list has no entry for this device.
        sharedSDK().mModelDependent = null;
        for (CCModelDependentInfo info : models) {
            if (info.getModelName().compareToIgnoreCase(model) == 0) { // 一致
                sharedSDK().mModelDependent = info;
                break;
            }
        }
    }

    static public List<CCModelDependentInfo> getModelDependencies() {

        return sharedSDK().mModelDependencies;
    }

    /**
     * A non-null entry is used as given, even if it is not in the list. Null re-runs the scan over
     * the stored list to restore the device's table match, so the list must already have been set
     * by init or setModelDependencies.
     */
    static public void setModelDependent(@Nullable CCModelDependentInfo modelDependent) {

        if (null != modelDependent) { // 直指定
            sharedSDK().mModelDependent = modelDependent;
        } else { // デフォルト値へリセット
            setModelDependencies(sharedSDK().mModelDependencies);
        }
    }

    static public @Nullable
    CCModelDependentInfo getModelDependentInfo() {

        return sharedSDK().mModelDependent;
    }

    /**
     * Accepts type 0 or 1 and count 0 to 2; anything else returns false and leaves the map
     * unchanged. For example, count 3 for type 0 returns false, and vibrationCount(0) stays 1.
     */
    static public boolean setVibrationCount(int count, int type) {

        if (0 > type || 1 < type || 0 > count || 2 < count) {
            return false;
        }

        sharedSDK().mVibrationTimingInfo.put(type, count);

        return true;
    }

    /**
     * Only keys 0 and 1 are ever stored, through the constructor and the range check in
     * setVibrationCount, so only those types have a value.
     */
    static public int vibrationCount(int type) {

        return sharedSDK().mVibrationTimingInfo.get(type);
    }

    /**
     * Advertiseをやめてから何回サンプリングが外れたらScanに移行するかの回数
     */
    static final int CONTROLAREA_OUTCOUNT = 2;
    /// エントリーアプリ：デフォルト値のイメージ
    static final int CONTROLAREA_FORE_ENTER_RSSI = -78;
    static final int CONTROLAREA_ENTER_SAMPLINGCOUNT = 3; // 挟み込みの確認数(サンプリング数)

    /**
     * With both relative offsets at zero, the button enter and leave thresholds equal the entry
     * threshold whenever no model entry applies.
     */
    static final int BUTTON_CONTROLAREA_ENTER_RELATIVE_RSSI = 0;

    static final int BUTTON_CONTROLAREA_LEAVE_RELATIVE_RSSI = 0;

    /**
     * Kept below CONTROLAREA_ENTER_SAMPLINGCOUNT (2 against 3), as the within-count getter's note
     * requires.
     */
    static final int CONTROLAREA_ENTER_WITHINCOUNT = 2; // 挟み込みのカウント数

    static final boolean NETWORK_LOG = false;

    /**
     * The selected model entry's MTU takes precedence; without an entry the result is
     * BLUETOOTH_MTU, which is 0.
     */
    public static int getBluetoothMtu() {

        CCModelDependentInfo dependent = getModelDependentInfo();
        if (null != dependent) {
            return dependent.getMTU();
        }
        return BLUETOOTH_MTU;
    }

    static final int BLUETOOTH_MTU = 0;

    /// 機種依存用のRSSIのデータを取得。
    static public int getVendingMachineControlAreaEnterForegroundRSSI() {
        // While a model entry is selected, values passed to
        // setVendingMachineControlAreaEnterForegroundRSSI are stored but not returned here; the
        // stored value, default -78, is used only when no entry is selected.
        CCModelDependentInfo dependent = getModelDependentInfo();
        if (null != dependent) { // 機種依存の値
            return dependent.getRSSI();
        }
        return sharedSDK().mVmControlAreaEnterForegroundRSSI; // 直指定した場合
    }

    static public void setVendingMachineControlAreaEnterForegroundRSSI(int rssi) {

        sharedSDK().mVmControlAreaEnterForegroundRSSI = rssi;
    }

    /**
     * Unlike the other control-area getters, this one ignores the model entry and returns the
     * stored value, whose default is CONTROLAREA_OUTCOUNT (2).
     */
    static public int getVendingMachineControlAreaAdaptiveAdvertisingOutCount() {

        return sharedSDK().mVmControlAreaAdaptiveAdvertisingOutCount;
    }

    static public void setVendingMachineControlAreaAdaptiveAdvertisingOutCount(int outCount) {

        sharedSDK().mVmControlAreaAdaptiveAdvertisingOutCount = outCount;
    }

    /// 機種依存用のサンプリング数のデータを取得。
    static public int getVendingMachineControlAreaEnterSamplingCount() {
        // Uses the same precedence as the RSSI getter: the model entry first, otherwise the stored
        // count, default 3.
        CCModelDependentInfo dependent = getModelDependentInfo();
        if (null != dependent) {
            return dependent.getSampling();
        }
        return sharedSDK().mVmControlAreaEnterSamplingCount;
    }

    static public void setVendingMachineControlAreaEnterSamplingCount(int similarCount) {

        sharedSDK().mVmControlAreaEnterSamplingCount = similarCount;
    }

    /// デフォルト値は２回。samplingより小さい数を設定すること
    static public int getVendingMachineControlAreaEnterWithinCount() {

        CCModelDependentInfo dependent = getModelDependentInfo();
        if (null != dependent) {
            return dependent.getWithInCount();
        }
        return sharedSDK().mVmControlAreaEnterWithinCount;
    }

    /**
     * No check against the sampling count happens here, so keeping the within count below the
     * sampling count is left to the caller.
     */
    static public void setVendingMachineControlAreaEnterWithinCount(int withInCount) {

        sharedSDK().mVmControlAreaEnterWithinCount = withInCount;
    }

    /// entryに対する相対値
    static public int getVendingMachineButtonControlAreaEnterRelativeRSSI() {

        // The model entry's value takes precedence; otherwise the stored relative offset, default
        // 0, is returned.
        CCModelDependentInfo dependent = getModelDependentInfo();
        if (null != dependent) { // 機種依存
            return dependent.getButtonOnRelativeRSSI();
        }
        return sharedSDK().mVmButtonControlAreaEnterRelativeRSSI;
    }

    static public void setVendingMachineButtonControlAreaEnterRelativeRSSI(int rssi) {

        sharedSDK().mVmButtonControlAreaEnterRelativeRSSI = rssi;
    }

    static public int getVendingMachineButtonControlAreaLeaveRelativeRSSI() {
        CCModelDependentInfo dependent = getModelDependentInfo();
        if (null != dependent) {
            return dependent.getButtonOffRelativeRSSI();
        }
        return sharedSDK().mVmButtonControlAreaLeaveRelativeRSSI;
    }

    static public void setVendingMachineButtonControlAreaLeaveRelativeRSSI(int rssi) {

        sharedSDK().mVmButtonControlAreaLeaveRelativeRSSI = rssi;
    }

    /// ボタンエリア調査用ゲット
    static public int getVendingMachineButtonControlAreaEnterRSSI() {

        // Adds the effective entry threshold and the effective relative offset, each chosen
        // separately by model precedence. With the defaults this is -78 + 0 = -78; with a relative
        // offset of -5 it would be -83.
        return getVendingMachineControlAreaEnterForegroundRSSI() + getVendingMachineButtonControlAreaEnterRelativeRSSI();
    }

    static public int getVendingMachineButtonControlAreaLeaveRSSI() {

        // Same sum using the leave offset; because both offsets default to 0, the enter and leave
        // thresholds are both -78 until one of them is changed.
        return getVendingMachineControlAreaEnterForegroundRSSI() + getVendingMachineButtonControlAreaLeaveRelativeRSSI();
    }

    static public boolean isConnectServerEnabled() {

        return sharedSDK().mConnectServerEnabled;
    }

    static public void setConnectServerEnabled(boolean enable) {

        sharedSDK().mConnectServerEnabled = enable;
    }

    static public boolean isConnectEmulator() {

        // mConnectEmulator is not set in the constructor, so it starts as Java's default false.
        return sharedSDK().mConnectEmulator;
    }

    static public void setConnectEmulator(boolean enable) {

        sharedSDK().mConnectEmulator = enable;
    }

    /**
     * Reads both thresholds from the learning manager and returns null when the base threshold is
     * 0, so callers must handle null. Otherwise it wraps the base and averaging thresholds, in
     * that constructor order.
     */
    static public @Nullable
    CCVMRSSILearningInfo getRSSILearningInfo() {
        int averagingRSSIThreshold = CCRSSILearningManager.sharedRssiLearningManager().getAveragingRSSIThreshold();
        int baseRSSIThreshold = CCRSSILearningManager.sharedRssiLearningManager().getBaseRSSIThreshold();
        if (0 == baseRSSIThreshold) {
            return null;
        }
        return new CCVMRSSILearningInfo(baseRSSIThreshold, averagingRSSIThreshold);
    }

    /**
     * Set only by init; read by sharedContext and through it by the preference methods.
     */
    private Context mContext;

    private byte[] mSslData;
    private boolean mTestEnabled;
    private boolean mCycle3Test;

    private URL mServerURL;
    private URL mRelayServerURL;
    private boolean mConnectServerEnabled;
    private boolean mConnectEmulator;
    private @Nullable
    CCModelDependentInfo mModelDependent;
    /**
     * Kept so that setModelDependent(null) can rescan it; null until init or setModelDependencies
     * sets it.
     */
    private List<CCModelDependentInfo> mModelDependencies;

    private String mPIOServerHost;
    private int mPIOServerPort;

    private Map<Integer,Integer> mVibrationTimingInfo; // type,count

    /// エントリーエリア調査用
    private int mVmControlAreaEnterForegroundRSSI;

    /// エントリーエリアのサンプリング数
    private int mVmControlAreaEnterSamplingCount;

    /// samplingより小さい数であること
    private int mVmControlAreaEnterWithinCount;

    /// 広告をやめてから何回放送をしたらスキャンに復帰するか
    private int mVmControlAreaAdaptiveAdvertisingOutCount;

    /// ボタンエリア調査用 - 相対値
    private int mVmButtonControlAreaEnterRelativeRSSI;

    private int mVmButtonControlAreaLeaveRelativeRSSI;

    /// RSSI自動調整
    private boolean mRSSILearningEnabled;
}
