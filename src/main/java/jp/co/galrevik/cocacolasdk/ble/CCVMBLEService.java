/*
 * Runs a device scan and beacon-region monitoring side by side over one CCVMBLEScanManager, which
 * takes the two requests under the keys device and beacon. One shared callback receives every scan
 * result. The flags mDeviceScanning and mMonitoring decide whether a result becomes a discovery
 * broadcast, is fed to CCVMBLEBeaconManager, or both. The beacon manager reports back through
 * mBeaconListener, which saves the discovered beacons before each state broadcast so that onInit
 * can restore them after a restart. IncomingHandler handles Messenger requests on the main looper.
 */
package jp.co.galrevik.cocacolasdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jp.co.galrevik.cocacolasdk.CCAutoRecoveryService;

/**
 * The SDK's scan service. Clients bind with an Intent whose action is this class name
 * (CCVMBLECentralManager, CCVMBLELocationManager) and talk to it through a Messenger:
 * what 1 registers replyTo, 2 unregisters it, 3 starts monitoring the region in
 * EXTRA_BEACON_START_BEACONREGION, 4 stops monitoring the region in EXTRA_BEACON_STOP_BEACONREGION,
 * 5 starts a scan (EXTRA_SCAN_START_SCANMODE, optional EXTRA_SCAN_START_UUID), 6 stops it.
 * Scan results, region states and errors go back as broadcasts to this app's package.
 * While a region is monitored, the region, its beacons and the restart flag are kept in
 * CCVMBLEPreferenceManager, so the service resumes monitoring when it is restarted.
 */
public class CCVMBLEService extends CCAutoRecoveryService {

    /**
     * Receivers match the full action strings built from this prefix, so a change here must reach
     * every listener.
     */
    private static final String PREFIX = "jp.co.galrevik.cocacolasdk.ble.BLEScanService.";

    public static final String ACTION_BLE_SCAN_DISCOVERED = PREFIX + "ACTION_BLE_SCAN_DISCOVERED";
    public static final String ACTION_BLE_SCAN_ERROR = PREFIX + "ACTION_BLE_SCAN_ERROR";
    public static final String ACTION_BLE_BEACON_DETERMINESTATE = PREFIX + "ACTION_BLE_BEACON_DETERMINESTATE";
    public static final String ACTION_BLE_BEACON_DETERMINEDETAILSTATE = PREFIX + "ACTION_BLE_BEACON_DETERMINEDETAILSTATE";
    public static final String ACTION_BLE_BEACON_ERROR = PREFIX + "ACTION_BLE_BEACON_ERROR";

    /**
     * Message.what codes sent by binding clients; the values must stay equal on both sides.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_START_MONITORING = 3;
    public static final int MSG_STOP_MONITORING = 4;
    public static final int MSG_START_SCAN = 5;
    public static final int MSG_STOP_SCAN = 6;

    /// Keys of the two requests merged by CCVMBLEScanManager.
    private static final String SCAN_KEY_DEVICE = "device";
    private static final String SCAN_KEY_BEACON = "beacon";

    /**
     * Reply Messengers registered by clients; handleMessage keeps null and duplicates out of this
     * list.
     */
    private final List<Messenger> mClients = new ArrayList<>();
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    private CCVMBLEScanManager mScanManager;
    private CCVMBLEBeaconManager mBeaconManager;
    /**
     * True while discovery broadcasts are wanted. startScan sets it before starting, so a start
     * error reported through onScanFailed still goes out as ACTION_BLE_SCAN_ERROR.
     */
    private boolean mDeviceScanning = false;
    /**
     * True once the beacon manager has accepted a region; only then are results and failures
     * passed to it.
     */
    private boolean mMonitoring = false;

    /**
     * Both merged requests share this callback, so each event is routed by the two flags. With
     * both flags set, one result is broadcast and also fed to the beacon manager.
     */
    private final CCVMBLELeScanCallback mScanCallback = new CCVMBLELeScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            if (mDeviceScanning) {
                sendBroadcast(newIntent(ACTION_BLE_SCAN_ERROR).putExtra("EXTRA_SCAN_ERROR_CODE", errorCode));
            }
            // When both consumers are active, a single failure reaches both of them.
            if (mMonitoring) {
                mBeaconManager.scanFailed(errorCode);
            }
        }

        @Override
        public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
            if (mDeviceScanning) {
                sendBroadcast(newIntent(ACTION_BLE_SCAN_DISCOVERED)
                        .putExtra("EXTRA_SCAN_BLUETOOTH_DEVICE", device)
                        .putExtra("EXTRA_SCAN_RSSI", rssi)
                        .putExtra("EXTRA_SCAN_SCANRECORD", scanRecord)
                        .putExtra("EXTRA_SCAN_TIMESTAMP", timestamp));
            }
            // A result with null advertisement bytes is still broadcast to scanning clients but is
            // never given to the beacon manager.
            if (mMonitoring && scanRecord != null) {
                mBeaconManager.scanResult(device, rssi, scanRecord, timestamp);
            }
        }
    };

    private final CCVMBLEBeaconManager.CCVMBLELocationManagerListener mBeaconListener =
            new CCVMBLEBeaconManager.CCVMBLELocationManagerListener() {
        @Override
        public void didDetermineState(@NonNull CCVMBLEBeaconManager manager, int state, @NonNull CCVMBLEBeaconRegion region) {
            // Saving first means a restart resumes with the beacons known at the most recent state
            // change.
            saveDiscoveredBeacons();
            sendBroadcast(newIntent(ACTION_BLE_BEACON_DETERMINESTATE)
                    .putExtra("EXTRA_BEACON_DETERMINESTATE_REGION", region)
                    .putExtra("EXTRA_BEACON_DETERMINESTATE_STATE", state));
        }

        @Override
        public void didDetermineDetailState(@NonNull CCVMBLEBeaconManager manager, int state, @NonNull CCVMBLEBeaconRegion region, int major, int minor) {
            saveDiscoveredBeacons();
            sendBroadcast(newIntent(ACTION_BLE_BEACON_DETERMINEDETAILSTATE)
                    .putExtra("EXTRA_BEACON_DETERMINESTATE_REGION", region)
                    .putExtra("EXTRA_BEACON_DETERMINESTATE_STATE", state)
                    .putExtra("EXTRA_BEACON_DETERMINESTATE_MAJOR", major)
                    .putExtra("EXTRA_BEACON_DETERMINESTATE_MINOR", minor));
        }

        @Override
        public void didFailWithError(@NonNull CCVMBLEBeaconManager manager, int error) {
            // Reported with the same action and extra as a failure to start monitoring.
            sendBeaconError(error);
        }
    };

    @Override
    public void onInit() {
        // Both managers must exist before startMonitoring below uses them.
        mScanManager = new CCVMBLEScanManager(this, mScanCallback);
        mBeaconManager = new CCVMBLEBeaconManager(this, mBeaconListener);

        // Restarted by the recovery alarm or the system: resume the stored region with its beacons.
        CCVMBLEPreferenceManager pref = CCVMBLEPreferenceManager.getInstance();
        CCVMBLEBeaconRegion region = pref.getBeaconRegion(this);
        // Resumes only when a region is stored and the restart flag is still set. stopMonitoring
        // clears both, so a region that a client stopped is not resumed.
        if (region != null && pref.isRestart(this)) {
            startMonitoring(region);
            HashMap<String, CCVMBLEBeaconInfo> beacons = pref.getDiscoveredBeaconList(this);
            if (beacons != null) {
                // Restores the beacons saved by saveDiscoveredBeacons into the manager that was
                // started just above.
                mBeaconManager.setDiscoveredDevices(beacons);
            }
        }
    }

    @Override
    public boolean getServiceEnableFlag() {
        // Returns the restart flag, which is true from startMonitoring until stopMonitoring.
        return CCVMBLEPreferenceManager.getInstance().isRestart(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the binder of the same Messenger, so all clients feed one
        // IncomingHandler.
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Each active request is stopped under its own key. The stored region and restart flag are
        // kept, so onInit can resume monitoring after a restart.
        if (mDeviceScanning) {
            mScanManager.stopScan(SCAN_KEY_DEVICE);
            mDeviceScanning = false;
        }
        if (mMonitoring) {
            mScanManager.stopScan(SCAN_KEY_BEACON);
            mMonitoring = false;
        }
        super.onDestroy();
    }

    private Intent newIntent(String action) {
        // setPackage limits delivery to receivers in this app.
        return new Intent(action).setPackage(getPackageName());
    }

    private void sendBeaconError(int status) {
        sendBroadcast(newIntent(ACTION_BLE_BEACON_ERROR).putExtra("EXTRA_BEACON_ERROR_STATUS", status));
    }

    private void saveDiscoveredBeacons() {
        CCVMBLEPreferenceManager.getInstance().setDiscoveredBeaconList(this, mBeaconManager.getDiscoveredDevices());
    }

    /**
     * Turns the optional ParcelUuid array into a UUID filter. Null means no filter, and an empty
     * array gives an empty list. An element of any other type makes the cast throw.
     */
    private void startScan(int scanMode, Parcelable[] uuidsOrNull) {
        List<UUID> services = null;
        if (uuidsOrNull != null) {
            services = new ArrayList<>();
            for (Parcelable uuid : uuidsOrNull) {
                services.add(((ParcelUuid) uuid).getUuid());
            }
        }

        mDeviceScanning = true;
        try {
            mScanManager.scanForPeripheralsWithServices(SCAN_KEY_DEVICE,
                    new CCVMBLEScanManager.ScanRequest(scanMode, services), mScanCallback);
        } catch (CCVMBLEException e) {
            // A synchronous start error takes the same path as an asynchronous scan failure, so it
            // also reaches the beacon manager when monitoring is on.
            mScanCallback.onScanFailed(e.getError());
        }
    }

    private void stopScan() {
        // Cleared before stopping, so a result handled after this line is no longer broadcast.
        mDeviceScanning = false;
        mScanManager.stopScan(SCAN_KEY_DEVICE);
    }

    private void startMonitoring(CCVMBLEBeaconRegion region) {
        CCVMBLEPreferenceManager pref = CCVMBLEPreferenceManager.getInstance();
        // The region and restart flag are stored before the start, so they stay stored even when
        // the start below throws.
        pref.setBeaconRegion(this, region);
        pref.setRestart(this, true);

        try {
            mBeaconManager.startMonitoringForRegion(region);
            // Set between the two calls. A region the beacon manager rejects leaves monitoring
            // off, while results of the beacon scan started next are already accepted.
            mMonitoring = true;
            // Beacons advertise no service UUID, so this request scans without a filter.
            mScanManager.scanForPeripheralsWithServices(SCAN_KEY_BEACON,
                    new CCVMBLEScanManager.ScanRequest(ScanSettings.SCAN_MODE_LOW_POWER, null), mScanCallback);
        } catch (CCVMBLEException e) {
            // A failure of either start ends as one ACTION_BLE_BEACON_ERROR broadcast carrying the
            // exception's error code.
            sendBeaconError(e.getError());
        }
    }

    private void stopMonitoring(CCVMBLEBeaconRegion region) {
        // Results stop feeding the beacon manager first, then the scan and the region stop. The
        // stored state is cleared last, so onInit will not resume it.
        mMonitoring = false;
        mScanManager.stopScan(SCAN_KEY_BEACON);
        mBeaconManager.stopMonitoringForRegion(region);

        CCVMBLEPreferenceManager pref = CCVMBLEPreferenceManager.getInstance();
        pref.clearBeaconRegion(this);
        pref.clearDiscoveredBeaconList(this);
        pref.setRestart(this, false);
    }

    /**
     * Static, so the Handler refers to the service only through mService. It runs on the main
     * looper whatever thread the message arrives on.
     */
    private static class IncomingHandler extends Handler {
        private final CCVMBLEService mService;

        IncomingHandler(CCVMBLEService service) {
            super(Looper.getMainLooper());
            mService = service;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Without the app's class loader, getParcelable cannot rebuild CCVMBLEBeaconRegion
            // from the Bundle.
            data.setClassLoader(CCVMBLEService.class.getClassLoader());

            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    // A message without replyTo is ignored, and a Messenger already in the list is
                    // not added again.
                    if (msg.replyTo != null && !mService.mClients.contains(msg.replyTo)) {
                        mService.mClients.add(msg.replyTo);
                    }
                    break;
                case MSG_UNREGISTER_CLIENT:
                    // Removing a null or unknown replyTo leaves the list unchanged.
                    mService.mClients.remove(msg.replyTo);
                    break;
                case MSG_START_MONITORING: {
                    CCVMBLEBeaconRegion region = data.getParcelable("EXTRA_BEACON_START_BEACONREGION");
                    // A request without a region is dropped, and no error broadcast is sent.
                    if (region != null) {
                        mService.startMonitoring(region);
                    }
                    break;
                }
                case MSG_STOP_MONITORING: {
                    CCVMBLEBeaconRegion region = data.getParcelable("EXTRA_BEACON_STOP_BEACONREGION");
                    if (region != null) {
                        mService.stopMonitoring(region);
                    }
                    break;
                }
                case MSG_START_SCAN:
                    // A missing mode falls back to SCAN_MODE_LOW_POWER. A missing UUID array gives
                    // null, which means no service filter.
                    mService.startScan(data.getInt("EXTRA_SCAN_START_SCANMODE", ScanSettings.SCAN_MODE_LOW_POWER),
                            data.getParcelableArray("EXTRA_SCAN_START_UUID"));
                    break;
                case MSG_STOP_SCAN:
                    mService.stopScan();
                    break;
                default:
                    // Unknown codes go to Handler's default handling.
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
