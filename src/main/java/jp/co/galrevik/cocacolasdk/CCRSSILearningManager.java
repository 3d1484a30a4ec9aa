/*
 * Learns a signal-strength threshold from past RSSI readings kept in the default
 * SharedPreferences, and decides whether a new reading counts as connecting. One shared instance
 * must get a Context through init before any other method, because every read and write goes
 * through userDefaults. save makes the first reading the base threshold and appends each reading
 * to a JSON array holding at most the newest 100. checkConnecting compares a reading with the base
 * or, once two or more samples exist, with the higher of the base and the delta-adjusted average.
 */
package jp.co.galrevik.cocacolasdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class CCRSSILearningManager {
    public static final float dDeltaRSSI = 1.16F;
    public static final String dKeyBaseRSSI = "baserssi";
    public static final String dKeyRSSIList = "rssiList";
    public static final int dMaxSaveCount = 100;
    private static CCRSSILearningManager sInstance;
    private Context mContext;
    /**
     * Subtracted from every sample when averaging; it starts equal to dDeltaRSSI and changes only
     * through setDeltaRSSI.
     */
    private float mDeltaRSSI = 1.16F;

    private CCRSSILearningManager() {
    }

    public SharedPreferences userDefaults() {
        return PreferenceManager.getDefaultSharedPreferences(this.mContext);
    }

    /**
     * Created lazily on first call; after that all callers share this instance and the Context
     * given to init.
     */
    public static CCRSSILearningManager sharedRssiLearningManager() {
        if (sInstance == null) {
            sInstance = new CCRSSILearningManager();
        }
        return sInstance;
    }

    public boolean checkConnecting(int targetRssi) {
        // With no saved samples every signal is accepted
        boolean connecting = true;
        int saveCount = getSaveCount();
        if (saveCount != 0) {
            if (saveCount == 1) {
                connecting = targetRssi >= getBaseRSSIThreshold();
            } else {
                // Example with samples -60 and -70, base -60 and delta 1.16: the average threshold
                // is -66 and the base -60 is higher, so a reading of -62 fails and -58 passes.
                float averaging = getAveragingRSSIThreshold();
                float base = getBaseRSSIThreshold();
                connecting = targetRssi >= (base >= averaging ? base : averaging);
            }
        }

        return connecting;
    }

    public int getAveragingRSSIThreshold() {
        List<Integer> saveList = rssiList();
        int size = saveList.size();
        if (size == 0) {
            return 0;
        }
        float sum = 0;
        for (int i = 0; i < size; i++) {
            sum += saveList.get(i) - this.mDeltaRSSI;
        }
        // The cast truncates the float mean toward zero, e.g. (-61.16 + -71.16) / 2 = -66.16
        // becomes -66.
        return (int) (sum / size);
    }

    public int getBaseRSSIThreshold() {
        return userDefaults().getInt(dKeyBaseRSSI, 0);
    }

    public float getDeltaRSSI() {
        return this.mDeltaRSSI;
    }

    public int getSaveCount() {
        return rssiList().size();
    }

    public void init(Context context) {
        this.mContext = context;
    }

    /**
     * True before the first save or after reset, when the list is empty and the base is unset.
     */
    public boolean neverConnected() {
        return getSaveCount() == 0 && getBaseRSSIThreshold() == 0;
    }

    public void reset() {
        SharedPreferences.Editor edit = userDefaults().edit();
        edit.remove(dKeyBaseRSSI);
        edit.remove(dKeyRSSIList);
        edit.commit();
    }

    /**
     * Decodes the stored JSON array of ints. An absent or empty string, or any parse failure,
     * gives a new empty list, and entries read before the failure are dropped.
     */
    public List<Integer> rssiList() {
        String data = userDefaults().getString(dKeyRSSIList, "");
        List<Integer> dataList = null;

        if (data.equals("")) {
            dataList = null;
        } else {
            try {
                dataList = new ArrayList<Integer>();
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    int num = array.getInt(i);
                    dataList.add(Integer.valueOf(num));
                }
            } catch (Exception e) {
                e.printStackTrace();
                dataList = null;
            }
        }

        return dataList == null ? new ArrayList<Integer>() : dataList;
    }

    public void save(int rssi) {
        int i;
        SharedPreferences preferences = userDefaults();
        SharedPreferences.Editor edit = preferences.edit();
        List<Integer> list;
        JSONArray array;
        int count;
        int baseRSSI = preferences.getInt(dKeyBaseRSSI, 0);
        // A stored base of 0 means no base yet, so the reading becomes the base and the list
        // restarts with it alone. A reading of 0 keeps the base at 0, so the next save takes this
        // branch again.
        if (baseRSSI == 0) {
            edit.putInt(dKeyBaseRSSI, rssi);
            list = new ArrayList<>();
            list.add(rssi);
            array = new JSONArray();
            count = list.size();

            for (i = 0; i < count; i++) {
                try {
                    array.put(i, list.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            edit.putString(dKeyRSSIList, array.toString());
        } else {
            list = new ArrayList<Integer>(rssiList());
            list.add(rssi);

            // Removes the oldest entries from the front until only the newest 100 remain.
            while (list.size() > dMaxSaveCount) {
                list.remove(0);
            }

            array = new JSONArray();
            count = list.size();
            for (i = 0; i < count; i++) {
                try {
                    array.put(i, list.get(i));
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            edit.putString(dKeyRSSIList, array.toString());
        }

        // commit writes synchronously and returns only when the write has finished.
        edit.commit();
    }

    public void setDeltaRSSI(float deltaRSSI) {
        this.mDeltaRSSI = deltaRSSI;
    }

}
