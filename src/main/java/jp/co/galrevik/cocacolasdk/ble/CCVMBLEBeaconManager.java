/*
 * Tracks which beacons of one monitored region are in range and reports entries and exits to a
 * listener. startMonitoringForRegion stores the region, empties the device map and starts a timer.
 * Each scanResult that parses as a beacon with the region's proximity UUID either adds the device,
 * keyed by address, and reports entry, or refreshes its last-seen time. Every 2 seconds the timer
 * runnable drops devices unseen for 30 seconds and reports their exit, and it reports the region
 * exit once the map empties; scanFailed with code 1 and stopMonitoringForRegion report every
 * tracked device as outside and clear the map.
 */
package jp.co.galrevik.cocacolasdk.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * CCVMBLEBeaconManager
 *
 */
class CCVMBLEBeaconManager {

    private static final boolean DLOG = false;

    private static final String TAG = "CCVMBLEBeaconManager";

    /**
     * The timer checks every 2000 ms and a beacon counts as gone 30000 ms after its last scan
     * result, so its exit is reported roughly 30 to 32 seconds after it was last seen.
     */
    private static final int REGIONSTATE_BEACON_WATCHING_INTERVAL = 2000; // mSec
    private static final int REGIONSTATE_BEACON_EXITTIME_MS = 30000; // mSec

    /**
     * Values passed as the state argument of the listener callbacks; this class never sends
     * REGIONSTATE_UNKNOWN.
     */
    public static final int REGIONSTATE_UNKNOWN = 0;
    public static final int REGIONSTATE_INSIDE = 1;
    public static final int REGIONSTATE_OUTSIDE = 2;

    private Context                      mContext;
    @Nullable
    private CCVMBLEBeaconRegion          mRegion;
    private CCVMBLELocationManagerListener mListener;
    private CCVMBLECentralManager        mCentralManager;
    /**
     * Keyed by BluetoothDevice address, so each physical beacon appears once however many
     * advertisements arrive.
     */
    private HashMap<String,CCVMBLEBeaconInfo>       mDiscoveredDevices;

    /**
     * Created by startMonitoringForRegion and set to null by stopMonitoringForRegion; the timer
     * runnable does nothing while it is null.
     */
    @Nullable
    private Handler                      mTimerHandler = null;

    /**
     * Constructor
     * 
     */
    public CCVMBLEBeaconManager(Context context, CCVMBLELocationManagerListener listener) {
        mContext = context;
        mRegion = null;
        mListener = listener;
        mDiscoveredDevices = new HashMap<String,CCVMBLEBeaconInfo>();

        mCentralManager = new CCVMBLECentralManager(null);
    }
    
    /**
     * Returns the map field itself, so changes a caller makes affect the tracking.
     */
    public HashMap<String, CCVMBLEBeaconInfo> getDiscoveredDevices() {
        return mDiscoveredDevices;
    }

    public void scanFailed(int errorCode) {
        if (mRegion == null) {
            return;
        }
        
        // エラーコード1のときは検出済みのビーコンを全て領域外として通知する
        if (errorCode == 1) {
            Map.Entry<String,CCVMBLEBeaconInfo> entry;
            Iterator<Map.Entry<String, CCVMBLEBeaconInfo>> it = mDiscoveredDevices.entrySet().iterator();
            while (it.hasNext()) {
                entry = it.next();
                int major = entry.getValue().getMajor();
                int minor = entry.getValue().getMinor();
                if (mRegion != null) {
                    if (mRegion.isNotifyOnExit()) {
                        mListener.didDetermineDetailState(this, REGIONSTATE_OUTSIDE, mRegion, major, minor);
                    }
                }
                // Removing through the iterator lets entries be deleted while the map is being
                // walked, without a ConcurrentModificationException.
                it.remove();
            }
            // The region-level exit follows the per-device exits and is sent even when no devices
            // were tracked.
            if (mRegion != null) {
                if (mRegion.isNotifyOnExit()) {
                    mListener.didDetermineState(this, REGIONSTATE_OUTSIDE, mRegion);
                }
            }
            if (mDiscoveredDevices.size() > 0) {
                if (mTimerHandler != null) {
                    mTimerHandler.postDelayed(mTimerRunnable, REGIONSTATE_BEACON_WATCHING_INTERVAL);
                }
            }

        }
    }

    public void scanResult(BluetoothDevice device, int rssi, byte[] scanRecord, long periodicAdvInt) {
        if (mRegion == null) {
            return;
        }
        
        // Returns null for records of 30 bytes or fewer or without the beacon signature; such
        // results are ignored.
        CCVMBLEBeaconParser parser = CCVMBLEBeaconParser.formScanData(scanRecord);
        if (parser == null) {
            return;
        }
        
        // Only beacons whose proximity UUID equals the region's are tracked; all others are
        // dropped without notice.
        if (!mRegion.getProximityUUID().equals(parser.getUuid())) {
            return;
        }
        
        // Entry events fire only on a first sighting, so a device already in the map reports entry
        // again only after it has been removed.
        if (!mDiscoveredDevices.containsKey(device.getAddress())) {
            // insert device info
            mDiscoveredDevices.put(device.getAddress(), new CCVMBLEBeaconInfo(new Date().getTime(), device, parser.getMajor(), parser.getMinor()));

            // Both entry events depend on notifyOnEntry, and the region-level event is sent for
            // every new beacon, not only the first.
            if (mRegion != null) {
                if (mRegion.isNotifyOnEntry()) {
                    mListener.didDetermineState(this, REGIONSTATE_INSIDE, mRegion);
                }
                if (mRegion.isNotifyOnEntry()) {
                    mListener.didDetermineDetailState(this, REGIONSTATE_INSIDE, mRegion, parser.getMajor(), parser.getMinor());
                }
            }

            // Restarting the timer matters after the map has emptied, because the runnable stops
            // re-posting itself once no devices remain.
            if (mTimerHandler != null) {
                mTimerHandler.removeCallbacks(mTimerRunnable);
                mTimerHandler.postDelayed(mTimerRunnable, REGIONSTATE_BEACON_WATCHING_INTERVAL);
            }
        } else {
            // update device info
            mDiscoveredDevices.get(device.getAddress()).setLastUpdateTime(new Date().getTime());
        }
    }

    /**
     * Replaces the tracked map with the caller's instance; later scans and timer checks act on
     * that instance directly.
     */
    public void setDiscoveredDevices(HashMap<String, CCVMBLEBeaconInfo> discoveredDevices) {
        mDiscoveredDevices = discoveredDevices;
    }

    /**
     * Clears devices left from any earlier region before monitoring starts; the first timer check
     * runs 2 seconds later.
     */
    public void startMonitoringForRegion(@NonNull CCVMBLEBeaconRegion region) throws CCVMBLEException {
        mRegion = region;
        mDiscoveredDevices.clear();
        mTimerHandler = new Handler();
        mTimerHandler.postDelayed(mTimerRunnable, REGIONSTATE_BEACON_WATCHING_INTERVAL);
    }
    /**
     * The region argument is not read: exits are reported against the stored region, and only when
     * devices were being tracked.
     */
    public void stopMonitoringForRegion(@NonNull CCVMBLEBeaconRegion region) {
        if (mDiscoveredDevices.size() > 0) {
            Map.Entry<String,CCVMBLEBeaconInfo> entry;
            Iterator<Map.Entry<String, CCVMBLEBeaconInfo>> it = mDiscoveredDevices.entrySet().iterator();
            while (it.hasNext()) {
                entry = it.next();
                int major = entry.getValue().getMajor();
                int minor = entry.getValue().getMinor();
                if (mRegion != null) {
                    if (mRegion.isNotifyOnExit()) {
                        mListener.didDetermineDetailState(this, REGIONSTATE_OUTSIDE, mRegion, major, minor);
                    }
                }
            }
            if (mRegion != null) {
                if (mRegion.isNotifyOnExit()) {
                    mListener.didDetermineState(this, REGIONSTATE_OUTSIDE, mRegion);
                }
            }
            mDiscoveredDevices.clear();
        }

        // With mRegion null, later scanResult and scanFailed calls return at once.
        mRegion = null;
        mCentralManager.close();

        if (mTimerHandler != null) {
            mTimerHandler.removeCallbacks(mTimerRunnable);
            mTimerHandler = null;
        }
    }

    /**
     * Example: a beacon last seen at t=0 survives the checks at 2 s, 4 s and so on until the first
     * check at or after 30 s removes it and reports its exit; if it was the last beacon, the timer
     * stops and the region exit is sent.
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTimerHandler != null) {
                long curtime = new Date().getTime();
                boolean isNotificateExit = false;
                
                Iterator<Map.Entry<String, CCVMBLEBeaconInfo>> it = mDiscoveredDevices.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, CCVMBLEBeaconInfo> entry = it.next();
                    // Because the test is >=, a beacon exactly 30000 ms old is already removed.
                    if ((curtime - entry.getValue().getLastUpdateTime()) >= REGIONSTATE_BEACON_EXITTIME_MS) {
                        int major = entry.getValue().getMajor();
                        int minor = entry.getValue().getMinor();
                        it.remove();
                        if (mRegion != null) {
                            if (mRegion.isNotifyOnExit()) {
                                mListener.didDetermineDetailState(CCVMBLEBeaconManager.this, REGIONSTATE_OUTSIDE, mRegion, major, minor);
                            }
                        }
                        isNotificateExit = true;
                    }
                }
                
                // Re-posting only while devices remain lets the timer stay idle when nothing is in
                // range; scanResult restarts it when the next new beacon appears.
                if (mDiscoveredDevices.size() > 0) {
                    mTimerHandler.postDelayed(mTimerRunnable, REGIONSTATE_BEACON_WATCHING_INTERVAL);
                } else {
                    // The region exit is sent only when this pass removed the last beacon, not on
                    // passes that found the map already empty.
                    if (isNotificateExit) {
                        if (mRegion != null) {
                            if (mRegion.isNotifyOnExit()) {
                                mListener.didDetermineState(CCVMBLEBeaconManager.this, REGIONSTATE_OUTSIDE, mRegion);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Each callback receives the manager itself, a state constant and the region; this class never
     * calls didFailWithError.
     */
    public interface CCVMBLELocationManagerListener {
        public void didDetermineState(@NonNull CCVMBLEBeaconManager bleLocationManager,
                                      int state,
                                      @NonNull CCVMBLEBeaconRegion region);
        public void didDetermineDetailState(@NonNull CCVMBLEBeaconManager bleLocationManager,
                                            int state,
                                            @NonNull CCVMBLEBeaconRegion region,
                                            int major,
                                            int minor);
        public void didFailWithError(@NonNull CCVMBLEBeaconManager bleLocationManager,
                                     int error);
    }

}
