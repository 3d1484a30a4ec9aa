/*
 * Stores the monitored beacon region, the list of discovered beacons, and an auto-restart flag in
 * the private "sdkble" SharedPreferences file. The region is kept as four separate keys. The
 * beacon list is kept as a string set: each CCVMBLEBeaconInfo is written to a Parcel, marshalled
 * to bytes, and Base64-encoded, and reading reverses these steps. One eagerly created instance is
 * shared through getInstance; it holds no state, and each method looks up the preferences through
 * the Context it is given. Writes go through apply, so they are committed asynchronously.
 */
package jp.co.galrevik.cocacolasdk.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class CCVMBLEPreferenceManager {
    private final static String PREF_NAME = "sdkble";

    private final static String KEY_PROXIMITYUUID = "proximityUUID";
    private final static String KEY_IDENTIFIER = "identifier";
    private final static String KEY_NOTIFYONENTRY = "notifyOnEntry";
    private final static String KEY_NOTIFYONEXIT = "notifyOnExit";
    private final static String KEY_BEACONLIST = "beaconList";
    private final static String KEY_AUTORESTART = "autostart";

    /**
     * Loads the bytes and rewinds to position 0 so the creator reads from the start; the caller
     * owns the returned Parcel and must recycle it.
     */
    private static Parcel unmarshall(byte[] data) {
        Parcel parcel = Parcel.obtain();

        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);

        return parcel;
    }

    public static <T extends Parcelable> T unmarshall(byte[] data, Parcelable.Creator<T> creator) {
        Parcel parcel = unmarshall(data);
        try {
            // The finally block recycles the Parcel even when createFromParcel throws.
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static CCVMBLEPreferenceManager ourInstance = new CCVMBLEPreferenceManager();

    private CCVMBLEPreferenceManager() {
    }

    public static CCVMBLEPreferenceManager getInstance() {
        return ourInstance;
    }

    /**
     * Writes with flags 0 and copies the bytes out before the Parcel is recycled.
     */
    private static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();

        parcelable.writeToParcel(parcel, 0);

        byte[] bytes = parcel.marshall();

        parcel.recycle();

        return bytes;
    }

    /**
     * Writes empty strings instead of removing the keys; getBeaconRegion treats an empty UUID or
     * identifier as no region, so it then returns null.
     */
    public void clearBeaconRegion(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(KEY_PROXIMITYUUID, "");
        editor.putString(KEY_IDENTIFIER, "");
        editor.putBoolean(KEY_NOTIFYONENTRY, false);
        editor.putBoolean(KEY_NOTIFYONEXIT, false);

        editor.apply();
    }

    public void clearDiscoveredBeaconList(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Storing null removes the set, so getDiscoveredBeaconList then returns null rather than
        // an empty map.
        editor.putStringSet(KEY_BEACONLIST, null);

        editor.apply();
    }

    @Nullable
    public CCVMBLEBeaconRegion getBeaconRegion(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        String uuidstr = pref.getString(KEY_PROXIMITYUUID, "");
        // Only emptiness is checked; a malformed stored UUID makes UUID.fromString throw
        // IllegalArgumentException below.
        if (uuidstr.isEmpty()) {
            return null;
        }

        String key = pref.getString(KEY_IDENTIFIER, "");
        if (key.isEmpty()) {
            return null;
        }

        boolean notifyOnEntry = pref.getBoolean(KEY_NOTIFYONENTRY, false);
        boolean notifyOnExit = pref.getBoolean(KEY_NOTIFYONEXIT, false);

        CCVMBLEBeaconRegion region = new CCVMBLEBeaconRegion(UUID.fromString(uuidstr), key);
        region.setNotifyOnEntry(notifyOnEntry);
        region.setNotifyOnExit(notifyOnExit);

        return region;
    }

    @Nullable
    public HashMap<String, CCVMBLEBeaconInfo> getDiscoveredBeaconList(Context context) {
        // The result is null when no set is stored, and an empty map when the stored set has no
        // decodable entries with a device.
        HashMap<String, CCVMBLEBeaconInfo> list = new HashMap<>();

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        Set<String> set = pref.getStringSet(KEY_BEACONLIST, null);

        if (set == null) {
            return null;
        }

        for (String entry : set) {
            // Reverses setDiscoveredBeaconList: Base64 text, then bytes, then a Parcel read by
            // CREATOR. Entries without a device are skipped, and entries that share a device
            // address collapse into one map key.
            CCVMBLEBeaconInfo info = (CCVMBLEBeaconInfo) unmarshall(Base64.decode(entry.getBytes(), Base64.DEFAULT), CCVMBLEBeaconInfo.CREATOR);

            if (info != null) {
                if (info.getDevice() != null) {
                    list.put(info.getDevice().getAddress(), info);
                }
            }
        }

        return list;
    }

    // 自動再開するかどうかの設定
    public boolean isRestart(final Context context) {
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_AUTORESTART, false);
    }

    public void setBeaconRegion(Context context, CCVMBLEBeaconRegion region) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // The region must carry a non-null proximity UUID, or toString throws here.
        editor.putString(KEY_PROXIMITYUUID, region.getProximityUUID().toString());
        editor.putString(KEY_IDENTIFIER, region.getIdentifier());
        editor.putBoolean(KEY_NOTIFYONENTRY, region.isNotifyOnEntry());
        editor.putBoolean(KEY_NOTIFYONEXIT, region.isNotifyOnExit());

        editor.apply();
    }

    public void setDiscoveredBeaconList(Context context, HashMap<String, CCVMBLEBeaconInfo> beaconlist) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Only the values are stored, never the map keys; reading rebuilds the keys from each
        // device's address.
        Set<String> list = new HashSet<>();

        for (Map.Entry<String, CCVMBLEBeaconInfo> entry : beaconlist.entrySet()) {
            byte[] data = marshall(entry.getValue());
            try {
                // Base64.DEFAULT adds line breaks, which Base64.decode with DEFAULT accepts on the
                // way back.
                list.add(new String(Base64.encode(data, Base64.DEFAULT), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }

        // The new set replaces the previously stored one as a whole.
        editor.putStringSet(KEY_BEACONLIST, list);

        editor.apply();
    }

    // 自動再開の設定
    public void setRestart(final Context context, boolean bPopupRejected) {
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_AUTORESTART, bPopupRejected);
        editor.apply();
    }
}
