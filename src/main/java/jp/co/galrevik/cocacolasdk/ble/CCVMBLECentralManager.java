/*
 * Drives one Bluetooth LE peripheral link on Android. open() registers an adapter on/off receiver
 * and fetches the adapter. Scanning is handed to a bound scan service over Messenger messages, and
 * results come back as local broadcasts. connectPeripheral() opens a GATT client whose system
 * callbacks all pass through mGattCallbackWrapper, which updates connection state, cancels the
 * connect and discovery timers and forwards events to the caller's CCVMBLEGattCallback. Once
 * connected, reads, writes and notification changes go through CCVMBLESerialCommandQueue, which
 * issues one command at a time, retries refused issues, arms a per-command timeout and moves on
 * only when the outstanding command has answered or timed out; open() must come before scanning or
 * connecting, and close() releases the receivers it registered.
 */
package jp.co.galrevik.cocacolasdk.ble;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks at most one link: mConnectRequestingBluetoothGatt holds the gatt between connectGatt and
 * STATE_CONNECTED, mBluetoothGatt holds it once connected, and mSerialCommmandQueue is created on
 * STATE_CONNECTED and dropped by a disconnect, the connect timeout or
 * cancelPeripheralConnection().
 */
class CCVMBLECentralManager {
    private static final boolean DLOG = false;
    private static final boolean DLOG_PERFORMANCE = false;
    /**
     * When true, responses and commands for a characteristic whose issued command was marked
     * invalid by a timeout are still handled normally; as set, they are dropped.
     */
    private static final boolean DIGNORE_TIMEOUT = false;

    private static final int RETRY_COUNT = 10;
    private static final int RETRY_INTERVAL_MILLISECONDS = 20;

    private static final String TAG = CCVMBLECentralManager.class.getSimpleName();

    /**
     * Status value handed to the read, write, descriptor-write and service-discovery callbacks in
     * place of a GATT status when this class's own timer expires first.
     */
    public static final int GATT_BLE_TIMEOUT = 0x0102;

    /**
     * Standard Client Characteristic Configuration descriptor; notify commands write
     * ENABLE_NOTIFICATION_VALUE or DISABLE_NOTIFICATION_VALUE to it.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Passing this as a timeout skips posting the connect, discovery or command timer, so the
     * request can wait indefinitely.
     */
    public static final long TIMEOUT_INFINITY = -1;

    /**
     * Set by the connect timer after it has already disconnected and closed the pending gatt. The
     * next onConnectionStateChange then skips its own teardown and, for a late STATE_CONNECTED,
     * skips notifying the caller. That callback clears the flag again.
     */
    private boolean mTimeoutDisconnectRequesting = false;
    /**
     * Set when the discovery timer has already reported GATT_BLE_TIMEOUT, so the real
     * onServicesDiscovered that arrives later is swallowed instead of being reported twice.
     */
    private boolean mTimeoutDiscoverServicesRequesting = false;

    /**
     * True from discoverServices() until a result or the discovery timer clears it; a second
     * discoverServices() call while it is set is ignored.
     */
    private boolean mRequestingDiscoverServices = false;

    private static final int CONNECT_REQUEST_NOTHING = 0;
    private static final int CONNECT_REQUEST_CONNECT = 1;
    private static final int CONNECT_REQUEST_DISCONNECT = 2;

    /**
     * CONNECT from connectPeripheral() and DISCONNECT from cancelPeripheralConnection(), until a
     * later state change resets it to NOTHING; while it is not NOTHING, new connect requests fail.
     */
    private int mConnectRequest = CONNECT_REQUEST_NOTHING;

    @Nullable
    private Context mContext;
    @Nullable
    private BluetoothAdapter mBluetoothAdapter;
    @Nullable
    private BluetoothGatt mBluetoothGatt;
    @Nullable
    private BluetoothGatt mConnectRequestingBluetoothGatt;
    @Nullable
    private BluetoothManager mBluetoothManager;
    @Nullable
    private CCVMBLESerialCommandQueue mSerialCommmandQueue;

    /**
     * Registered by open() and removed by close(); forwards adapter power changes to
     * mChangeEnabledListener.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                // Only the final ON and OFF states reach the listener; the turning-on and
                // turning-off states and a missing extra (-1) fall to default and are ignored.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        if (mChangeEnabledListener != null) {
                            mChangeEnabledListener.onChangeEnabled(false);
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (mChangeEnabledListener != null) {
                            mChangeEnabledListener.onChangeEnabled(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private CCVMBLEGattCallback mGattCallback;
    private OnChangeEnabledListener mChangeEnabledListener;

    /**
     * Service UUID filter for the current scan; null sends no UUID array to the scan service, and
     * stopScan() resets it to null.
     */
    @Nullable
    private List<UUID> mServicesOrNull = null;
    private int mScanMode = 0;
    private boolean mScanning;
    /**
     * True while mScanBroadcastReceiver is registered, so stopScan() and close() unregister it
     * exactly once.
     */
    private boolean mStartServiced;

    private boolean mIsBound = false; // indicates whether to have bound or not

    private Messenger mService = null; // the instance of the incoming messanger.
    /**
     * Wraps a ReplyHandler and is sent as replyTo on every message, which gives the scan service
     * an address for this instance.
     */
    private Messenger mMessenger = null;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service); // the instance of the outgoing messanger.

            // Inform my current messenger to BLEScanService.
            try {
                Message msg = Message.obtain(null, 1);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed registration is reported as scan failure code 0, yet startScan() below
                // still runs.
                if (mBLELeScanCallback != null) {
                    mBLELeScanCallback.onScanFailed(0);
                }
            }

            // A scan requested while binding was still in progress starts here, using the mode and
            // UUIDs stored by scanForPeripheralsWithServices().
            startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called when the connection with the service has been
            // unexpectedly disconnected.
            // Disconnect my current messenger from BLEScanService.
            try {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = mMessenger;
                // If the service process is already gone, send throws RemoteException, which is
                // only printed before mService is cleared.
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            mService = null;
        }
    };

    /**
     * Receives the scan results and errors that the scan service broadcasts. It is registered not
     * exported in scanForPeripheralsWithServices() and removed by stopScan() or close().
     */
    private BroadcastReceiver mScanBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("jp.co.galrevik.cocacolasdk.ble.BLEScanService.ACTION_BLE_SCAN_DISCOVERED".equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra("EXTRA_SCAN_BLUETOOTH_DEVICE");
                // Missing extras read as rssi 0 and timestamp 0, the scan record may be null, and
                // the device is passed on as received.
                int rssi = intent.getIntExtra("EXTRA_SCAN_RSSI", 0);
                byte[] scanRecordOrNull = intent.getByteArrayExtra("EXTRA_SCAN_SCANRECORD");
                long timestampNanos = intent.getLongExtra("EXTRA_SCAN_TIMESTAMP", 0);

                if (mBLELeScanCallback != null) {
                    mBLELeScanCallback.onScanResult(device, rssi, scanRecordOrNull, timestampNanos);
                }
            } else if ("jp.co.galrevik.cocacolasdk.ble.BLEScanService.ACTION_BLE_SCAN_ERROR".equals(action)) {
                int errorCode = intent.getIntExtra("EXTRA_SCAN_ERROR_CODE", 0);
                if (mBLELeScanCallback != null) {
                    mBLELeScanCallback.onScanFailed(errorCode);
                }
            }
        }
    };

    private Handler mHandler;

    /**
     * Connect timer, posted by connectPeripheral() unless the timeout is TIMEOUT_INFINITY; it is
     * cancelled when the link connects or disconnects, or by cancelPeripheralConnection().
     */
    private Runnable mRunnableConnectTimeout = new Runnable() {
        @Override
        public void run() {
            // Set first, so that a state-change callback for this gatt arriving afterwards skips
            // the teardown already done here.
            mTimeoutDisconnectRequesting = true;

            if (mConnectRequestingBluetoothGatt != null) {
                mConnectRequestingBluetoothGatt.disconnect();

                if (mSerialCommmandQueue != null) {
                    mSerialCommmandQueue.resetQueue();
                    mSerialCommmandQueue = null;
                }

                // close() releases the client, so the pending gatt and the queue are both gone
                // before the caller hears of the failure.
                mConnectRequestingBluetoothGatt.close();
                mBluetoothGatt = null;
                mRequestingDiscoverServices = false;

                mConnectRequest = CONNECT_REQUEST_NOTHING;
                mConnectRequestingBluetoothGatt = null;
            }

            if (mGattCallback != null) {
                // The flag is true here, so the caller gets timeout=true even when no gatt was
                // pending.
                mGattCallback.onConnectionFailed(mTimeoutDisconnectRequesting, false);
            }
        }
    };

    /**
     * Discovery timer; it acts only if discovery is still outstanding, so a result that cleared
     * mRequestingDiscoverServices first turns it into a no-op.
     */
    private Runnable mRunnableDiscoverServicesTimeout = new Runnable() {
        @Override
        public void run() {
            if (mRequestingDiscoverServices) {
                mRequestingDiscoverServices = false;

                mTimeoutDiscoverServicesRequesting = true;

                if (mGattCallback != null) {
                    mGattCallback.onServicesDiscovered(mBluetoothGatt, GATT_BLE_TIMEOUT);
                }
            }
        }
    };

    /**
     * Registered with connectGatt and with each command queue. Read, write and descriptor-write
     * responses also advance the queue, while the other events are forwarded unchanged.
     */
    private BluetoothGattCallback mGattCallbackWrapper = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            if (mGattCallback != null) {
                mGattCallback.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            // A response that arrives after a disconnect, timeout or cancel has dropped the queue
            // is not forwarded at all.
            if (mSerialCommmandQueue == null) return;

            // The matching issued command is checked before removal, and its entry and timer are
            // removed whatever the outcome. A late answer to an invalidated command is therefore
            // consumed without reaching the caller or starting the next command.
            boolean isTimeout = mSerialCommmandQueue.isTimeout(characteristic);

            mSerialCommmandQueue.removeTimeout(characteristic);

            if (!isTimeout || DIGNORE_TIMEOUT) {
                if (mGattCallback != null && (!isTimeout || DIGNORE_TIMEOUT)) {
                    mGattCallback.onCharacteristicRead(gatt, characteristic, status);
                }

                // The queue moves on only after a live answer, and only when no other valid
                // command is still outstanding.
                mSerialCommmandQueue.requestExecuteCommandOrFinish();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            if (mSerialCommmandQueue == null) return;

            // Same sequence as onCharacteristicRead: match, remove the entry and its timer, then
            // forward and advance only when the command had not been invalidated.
            boolean isTimeout = mSerialCommmandQueue.isTimeout(characteristic);

            mSerialCommmandQueue.removeTimeout(characteristic);

            if (!isTimeout || DIGNORE_TIMEOUT) {
                if (mGattCallback != null && (!isTimeout || DIGNORE_TIMEOUT)) {
                    mGattCallback.onCharacteristicWrite(gatt, characteristic, status);
                }

                mSerialCommmandQueue.requestExecuteCommandOrFinish();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // callConnectFailed turns a disconnect during connecting into onConnectionFailed;
            // isNotifyConnectionStateChange hides a connect that arrives after the connect timer
            // has fired.
            boolean callConnectFailed = false;
            boolean isNotifyConnectionStateChange = true;

            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    mBluetoothGatt = gatt;
                    mConnectRequestingBluetoothGatt = null;

                    // A fresh queue for each link; it holds this gatt and this wrapper weakly and
                    // runs its timers on mHandler.
                    mSerialCommmandQueue = new CCVMBLESerialCommandQueue(mBluetoothGatt, mGattCallbackWrapper, mHandler);

                    // After a connect timeout the caller has already heard onConnectionFailed, so
                    // this late STATE_CONNECTED is not passed on and mConnectRequest is left as it
                    // is.
                    if (mTimeoutDisconnectRequesting) {
                        isNotifyConnectionStateChange = false;
                    } else {
                        mConnectRequest = CONNECT_REQUEST_NOTHING;
                    }

                    mHandler.removeCallbacks(mRunnableConnectTimeout);

                    mTimeoutDisconnectRequesting = false;

                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                    // When the connect timer caused this disconnect, it has already closed the
                    // gatt and reset state, so only the flag is cleared.
                    if (!mTimeoutDisconnectRequesting) {
                        // Closing here frees the client for the next connectPeripheral(), which
                        // refuses while mBluetoothGatt or mConnectRequestingBluetoothGatt is set.
                        gatt.close();
                        mBluetoothGatt = null;
                        mConnectRequestingBluetoothGatt = null;

                        // A disconnect while still connecting is reported as a connection failure.
                        if (mConnectRequest == CONNECT_REQUEST_CONNECT) {
                            callConnectFailed = true;
                        }

                        if (mSerialCommmandQueue != null) {
                            mSerialCommmandQueue.resetQueue();
                            mSerialCommmandQueue = null;
                        }

                        mRequestingDiscoverServices = false;

                        mConnectRequest = CONNECT_REQUEST_NOTHING;
                        mHandler.removeCallbacks(mRunnableConnectTimeout);
                    }

                    mTimeoutDisconnectRequesting = false;

                    break;
            }

            super.onConnectionStateChange(gatt, status, newState);

            if (mGattCallback != null) {
                if (callConnectFailed) {
                    // The flag was cleared just above, so a failure found here always reports
                    // timeout=false; a normal disconnect reaches onConnectionStateChange instead.
                    mGattCallback.onConnectionFailed(mTimeoutDisconnectRequesting, false);
                } else if (isNotifyConnectionStateChange) {
                    mGattCallback.onConnectionStateChange(gatt, status, newState);
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);

            if (mGattCallback != null) {
                mGattCallback.onDescriptorRead(gatt, descriptor, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            if (mSerialCommmandQueue == null) return;

            // Descriptor writes are matched through their owning characteristic, which is the key
            // that notify commands are stored under.
            boolean isTimeout = mSerialCommmandQueue.isTimeout(descriptor.getCharacteristic());

            mSerialCommmandQueue.removeTimeout(descriptor.getCharacteristic());

            if (!isTimeout || DIGNORE_TIMEOUT) {
                if (mGattCallback != null && (!isTimeout || DIGNORE_TIMEOUT)) {
                    mGattCallback.onDescriptorWrite(gatt, descriptor, status);
                }

                mSerialCommmandQueue.requestExecuteCommandOrFinish();
            }
        }

        // MTU, RSSI and reliable-write results bypass the command queue, so requestMTU() can run
        // while a queued command is still outstanding.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);

            if (mGattCallback != null) {
                mGattCallback.onMtuChanged(gatt, mtu, status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);

            if (mGattCallback != null) {
                mGattCallback.onReadRemoteRssi(gatt, rssi, status);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);

            if (mGattCallback != null) {
                mGattCallback.onReliableWriteCompleted(gatt, status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            // Cleared before any early return, so a new discoverServices() can be issued even when
            // this result is swallowed.
            mRequestingDiscoverServices = false;

            // Remove back ground time out handler.
            mHandler.removeCallbacks(mRunnableDiscoverServicesTimeout);

            // The caller already received GATT_BLE_TIMEOUT for this discovery, so the real result
            // is dropped and only the flag is reset.
            if (mTimeoutDiscoverServicesRequesting) {
                mTimeoutDiscoverServicesRequesting = false;
                return;
            }

            if (mGattCallback != null) {
                mGattCallback.onServicesDiscovered(gatt, status);
            }
        }
    };

    /**
     * Callback type the caller supplies: the standard GATT events plus onConnectionFailed, and a
     * holder for the service UUID list that discoverServices() stores.
     */
    public static class CCVMBLEGattCallback extends BluetoothGattCallback {
        private List<UUID> mFilteringServiceUUIDList;

        public List<UUID> getFilteringServiceUUIDList() {
            return mFilteringServiceUUIDList;
        }

        /**
         * timeout is true only when the connect timer fired, and nopermission is true only when
         * connecting threw SecurityException; every other refused or failed connect passes false
         * for both.
         */
        public void onConnectionFailed(boolean timeout, boolean nopermission) {}
        public void setFilteringServiceUUIDList(List<UUID> filteringServiceUUIDList) {
            mFilteringServiceUUIDList = filteringServiceUUIDList;
        }
    }

    /**
     * The Handler takes the constructing thread's Looper, so the connect, discovery, command and
     * retry timers all run on that thread. Construction therefore needs a thread that has a
     * Looper.
     */
    public CCVMBLECentralManager(CCVMBLEGattCallback gattCallback) {
        mGattCallback = gattCallback;
        mHandler = new Handler();
        mMessenger=new Messenger(new ReplyHandler());
    }

    /**
     * Maps a GATT connection state to its constant name for log text; any other value gives, for
     * example, "Unknown State 7".
     */
    private static String convertStateToString(int state) {
        String description;

        switch (state) {
            case BluetoothGatt.STATE_CONNECTED:
                description = "STATE_CONNECTED";
                break;

            case BluetoothGatt.STATE_CONNECTING:
                description = "STATE_CONNECTING";
                break;

            case BluetoothGatt.STATE_DISCONNECTED:
                description = "STATE_DISCONNECTED";
                break;

            case BluetoothGatt.STATE_DISCONNECTING:
                description = "STATE_DISCONNECTING";
                break;

            default:
                description = "Unknown State " + state;
                break;
        }

        return description;
    }

    /**
     * Returns null when there is no link, when the service is absent, or when the service lacks
     * the characteristic.
     */
    @Nullable
    private BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        if (mBluetoothGatt == null) return null;

        BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);

        if (service == null) return null;

        return service.getCharacteristic(characteristicUUID);
    }

    /**
     * check service
     * @param serviceClass
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Walks every running service that ActivityManager reports and compares full class names;
        // each entry is also logged at verbose level.
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            Log.v(CCVMBLELocationManager.class.getSimpleName(), service.service + service.service.getClassName());
            if (serviceClass.getName().equals(service.service.getClassName())) {

                return true;
            }
        }
        return false;
    }

    /**
     * Asks the bound service to scan with message what 5. The message carries the scan mode and,
     * when a filter is set, the UUIDs as a ParcelUuid array. Callers reach this only once mService
     * is non-null.
     */
    private void startScan(){
        try {
            Message msg = Message.obtain(null, 5);

            Bundle data = new Bundle();
            data.putInt("EXTRA_SCAN_START_SCANMODE", mScanMode);

            if(mServicesOrNull!=null) {
                List<ParcelUuid> temp = new ArrayList<>();
                for (UUID uuid : mServicesOrNull) {
                    temp.add(new ParcelUuid(uuid));
                }

                data.putParcelableArray("EXTRA_SCAN_START_UUID", temp.toArray(new ParcelUuid[temp.size()]));
            }

            msg.setData(data);

            msg.replyTo = mMessenger;

            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A send failure is reported as scan failure code 0.
            if (mBLELeScanCallback != null) {
                mBLELeScanCallback.onScanFailed(0);
            }
        }
    }

    private CCVMBLELeScanCallback mBLELeScanCallback;

    /**
     * スキャン
     *
     * @param mode
     * @param services
     * @param callback
     * @throws CCVMBLEException
     */
    public void scanForPeripheralsWithServices(Context context, int mode, @Nullable List<UUID> services, CCVMBLELeScanCallback callback) throws CCVMBLEException {
        // Without open() there is no context. The new callback is not stored yet, so only a
        // callback left from an earlier scan hears of the failure.
        if (mContext == null) {
            if (mBLELeScanCallback != null) {
                mBLELeScanCallback.onScanFailed(0);
            }
            return;
        }

        mScanMode = mode;
        mServicesOrNull = services;
        mBLELeScanCallback = callback;

        // Already bound: the scan starts now if the service is connected; otherwise
        // onServiceConnected() starts it with the values just stored. Either way mScanning is not
        // changed here.
        if (mIsBound) {
            if (mService != null) {
                startScan();
            }
            return;
        } else {
            // Not yet bound: register for the relayed results first, then start and bind the scan
            // service.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("jp.co.galrevik.cocacolasdk.ble.BLEScanService.ACTION_BLE_SCAN_DISCOVERED");
            intentFilter.addAction("jp.co.galrevik.cocacolasdk.ble.BLEScanService.ACTION_BLE_SCAN_ERROR");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                mContext.registerReceiver(mScanBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            }else{
                // ContextCompat keeps it so below Android 14 (before 13 through the app's
                // signature permission).
                ContextCompat.registerReceiver(mContext, mScanBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }

            mStartServiced = true;

            // The action is the service class name, and the intent is limited to this app's
            // package.
            Intent intentService = new Intent(CCVMBLEService.class.getName()).setPackage(mContext.getPackageName());

            // The service is started as well as bound only when ActivityManager does not list it
            // as running.
            if (!isMyServiceRunning(CCVMBLEService.class)) {
                mContext.startService(intentService);
            }
            // A false return from bindService undoes the receiver registration and reports failure
            // code 0; a true return leaves the scan to start in onServiceConnected().
            if (mContext.bindService(intentService, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                mIsBound = true;
            } else {
                mContext.unregisterReceiver(mScanBroadcastReceiver);
                mStartServiced = false;
                if (mBLELeScanCallback != null) {
                    mBLELeScanCallback.onScanFailed(0);
                }
            }
        }

        mScanning = true;
    }
    /**
     * スキャン停止
     */
    public void stopScan() {
        // Sends the stop message (what 6) and then the unregister message (what 2) before
        // unbinding; each send failure is only printed.
        if (mIsBound) {
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, 6);

                    Bundle data = new Bundle();
                    msg.setData(data);

                    msg.replyTo = mMessenger;

                    mService.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // Disconnect my current messenger from BLEScanService.
                try {
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Unbind the scan service
            mContext.unbindService(mServiceConnection);
            mIsBound = false;
        }

        // mStartServiced guards the unregister, so a receiver already removed after a failed bind
        // is not removed twice.
        if (mStartServiced) {
            mContext.unregisterReceiver(mScanBroadcastReceiver);
            mStartServiced = false;
        }

        mBLELeScanCallback = null;

        mServicesOrNull = null;
        mScanMode = 0;
        mScanning = false;
    }

    /**
     * Handles the messages the scan service sends back to mMessenger; its private constructor
     * means only this class creates one.
     */
    public static class ReplyHandler extends Handler {

        private ReplyHandler(){

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    }
    /**
     * ペリフェラルに接続要求
     * @param peripheral
     */
    public void connectPeripheral(final BluetoothDevice peripheral, long timeOutInterval) {
        connectPeripheral(peripheral, 0, timeOutInterval);
    }

    /**
     * ペリフェラルに接続要求
     * @param peripheral
     */
    public void connectPeripheral(final BluetoothDevice peripheral, final int transport, long timeOutInterval) {
        // Four refusals, each reported as onConnectionFailed(false, false) posted to mHandler so
        // the caller never gets it from inside this call: a connect already pending, a request
        // state other than NOTHING, an existing link, or no manager and adapter from open().
        if (mConnectRequestingBluetoothGatt != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGattCallback.onConnectionFailed(false, false);
                }
            });
            return;
        }

        if (mConnectRequest != CONNECT_REQUEST_NOTHING) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGattCallback.onConnectionFailed(false, false);
                }
            });
            return;
        }

        if (mBluetoothGatt != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGattCallback.onConnectionFailed(false, false);
                }
            });
            return;
        }

        if (mBluetoothManager == null || mBluetoothAdapter == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGattCallback.onConnectionFailed(false, false);
                }
            });
            return;
        }

        try {
            // Its result is not used; a SecurityException from it or from connectGatt is caught
            // below.
            mBluetoothManager.getConnectionState(peripheral, BluetoothGatt.GATT);

            // Clears a stale flag and any earlier timer before a new one is armed, so at most one
            // connect timer is pending.
            mTimeoutDisconnectRequesting = false;

            mHandler.removeCallbacks(mRunnableConnectTimeout);

            mConnectRequest = CONNECT_REQUEST_CONNECT;

            // Example: a timeOutInterval of 10000 posts the timer for 10 s; if STATE_CONNECTED has
            // not arrived by then, the timer closes the gatt and reports timeout=true.
            if (timeOutInterval != TIMEOUT_INFINITY) {
                mHandler.postDelayed(mRunnableConnectTimeout, timeOutInterval);
            }

            BluetoothGatt gatt;

            // The device is fetched again from the adapter by address, autoConnect is false, and
            // the wrapper receives every callback.
            gatt = mBluetoothAdapter.getRemoteDevice(peripheral.getAddress()).connectGatt(mContext, false, mGattCallbackWrapper, BluetoothDevice.TRANSPORT_LE);

            if (gatt == null) return;

            mConnectRequestingBluetoothGatt = gatt;

        } catch(SecurityException e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A SecurityException, such as one thrown for a missing Bluetooth permission,
                    // is reported as nopermission=true.
                    mGattCallback.onConnectionFailed(false, true);
                }
            });
        }
    }

    /**
     * ペリフェラルと切断要求
     * @param peripheral
     */
    public void cancelPeripheralConnection(BluetoothDevice peripheral) {
        // A disconnect that has already been requested is not repeated.
        if (mConnectRequest == CONNECT_REQUEST_DISCONNECT) {
            return;
        }

        // The connect timer is cancelled first, so it cannot fire and tear down state while this
        // disconnect runs.
        mHandler.removeCallbacks(mRunnableConnectTimeout);

        // Only a connected gatt is disconnected, and closing it is left to STATE_DISCONNECTED.
        // With mConnectRequest set to DISCONNECT, that callback forwards a normal state change
        // rather than a failure.
        if (mBluetoothGatt != null) {
            mConnectRequest = CONNECT_REQUEST_DISCONNECT;

            mBluetoothGatt.disconnect();
        }

        // Dropping the queue at once discards waiting and issued commands without callbacks, and
        // makes isConnected() false before the link actually drops.
        if (mSerialCommmandQueue != null) {
            mSerialCommmandQueue.resetQueue();
            mSerialCommmandQueue = null;
        }
    }

    /**
     * 全てのリソースが開放されるわけではありません
     */
    public void close() {
        // Releases only the adapter-state receiver, the scan receiver, the context and the manager;
        // an open gatt is only logged. mContext is set just before the receiver is registered and cleared after it
        // is unregistered. Calling close() twice, or before open(), therefore never unregisters
        // twice.
        if (mBluetoothGatt != null) {
            Log.w(TAG, "close mBluetoothGatt != null");
        }

        if (mContext != null) {
            if (mStartServiced) {
                mContext.unregisterReceiver(mScanBroadcastReceiver);
                mStartServiced = false;
            }

            mContext.unregisterReceiver(mBluetoothReceiver);

            mContext = null;
        }

        // mBluetoothAdapter is kept, so isEnabled() still answers after close(); open() fetches
        // both again.
        mBluetoothManager = null;
    }

    /**
     * サービスを検索
     */
    public void discoverServices(List<UUID> serviceList, long timeOutInterval) {
        if (mBluetoothGatt == null) {
            // Not Connected.
            return;
        }

        if (mRequestingDiscoverServices) {
            // Already requested.

            return;
        }

        if (mGattCallback != null) {
            // The list rides on the caller's callback object; nothing in this class filters the
            // services by it.
            mGattCallback.setFilteringServiceUUIDList(serviceList);
        }

        mRequestingDiscoverServices = true;
        // Reset here so that a timeout left over from an earlier discovery cannot swallow this
        // result.
        mTimeoutDiscoverServicesRequesting = false;

        if (timeOutInterval != TIMEOUT_INFINITY) {
            mHandler.postDelayed(mRunnableDiscoverServicesTimeout, timeOutInterval);
        }

        mBluetoothGatt.discoverServices();
    }

    /**
     * Runs when the object is garbage collected: it logs a gatt that was never released, then
     * releases the receivers through close(). Exceptions from close() are printed, and
     * super.finalize() still runs.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            if (mBluetoothGatt != null) {
                Log.w(TAG, "[GATT] leak mBluetoothGatt");
            }

            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finalize();
    }

    /**
     * 接続済みのペリフェラルを取得1台想定
     */
    @Nullable
    public BluetoothDevice getDevice() {
        // Returns the device of a connected link only; a link that is still connecting yields
        // null.
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getDevice();
    }

    @Nullable
    public List<UUID> getScanServices() {
        return mServicesOrNull;
    }

    /**
     * 接続中のペリフェラルからGattServiceを取得
     * @param peripheral
     */
    public List<BluetoothGattService> getServices(BluetoothDevice peripheral) {
        if (mBluetoothGatt == null) {
            return new ArrayList<>();
        }

        // Services are returned only for the connected device, compared by address; any other
        // device, or no link, gives a new empty list.
        if (!mBluetoothGatt.getDevice().getAddress().equals(peripheral.getAddress())) {
            return new ArrayList<>();
        }

        return mBluetoothGatt.getServices();
    }

    /**
     * ペリフェラルが接続済みかを返す
     */
    public boolean isConnected() {
        // Connected here means a command queue exists. It is set on STATE_CONNECTED and cleared by
        // a disconnect, the connect timeout and cancelPeripheralConnection().
        return mSerialCommmandQueue != null;
    }

    /**
     * Bluetooth有効かどうか
     */
    public boolean isEnabled() {
        // False before open() and while the adapter is off.
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public boolean isReadValueForCharacteristicUUID(UUID serviceUUID, UUID characteristicUUID) {
        if (mSerialCommmandQueue == null) return false;

        // True while a matching read is waiting, or is issued and not invalidated by a timeout;
        // when there is no queue the answer is false.
        return mSerialCommmandQueue.hasRequesting(serviceUUID, characteristicUUID, CCVMBLECommand.COMMAND_TYPE_READ);
    }

    public boolean isReadValueForCharacteristicUUIDString(String serviceUUID, String characteristicUUID) {
        if (mSerialCommmandQueue == null) return false;

        // The String form matches UUIDs against their standard text form, ignoring case.
        return mSerialCommmandQueue.hasRequesting(serviceUUID, characteristicUUID, CCVMBLECommand.COMMAND_TYPE_READ);
    }

    public boolean isWriteValueForCharacteristicUUID(UUID serviceUUID, UUID characteristicUUID) {
        if (mSerialCommmandQueue == null) return false;

        return mSerialCommmandQueue.hasRequesting(serviceUUID, characteristicUUID, CCVMBLECommand.COMMAND_TYPE_WRITE);
    }

    public boolean isWriteValueForCharacteristicUUIDString(String serviceUUID, String characteristicUUID) {
        if (mSerialCommmandQueue == null) return false;

        return mSerialCommmandQueue.hasRequesting(serviceUUID, characteristicUUID, CCVMBLECommand.COMMAND_TYPE_WRITE);
    }

    /**
     * 必ずclose();しなければならない
     * @param context
     */
    public boolean open(Context context) {
        // close() first drops any receivers and context from an earlier open(), so open() can be
        // called again without leaking a registration.
        close();

        mContext = context;

        // Registered before the manager is checked, so even a false return leaves a receiver that
        // close() must remove.
        mContext.registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // close() has just cleared mBluetoothManager, so it is fetched again on every open().
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();

        return true;
    }

    /**
     * キャラクタリスティック値取得リクエスト
     * @param serviceUUID
     * @param characteristicUUID
     */
    public void readCharacteristic(UUID serviceUUID, UUID characteristicUUID, long timeOutInterval) {
        // Not connected: the request is dropped with a warning, and no callback is made.
        if (mSerialCommmandQueue == null) {
            Log.w(TAG, "readCharacteristic mSerialCommmandQueue = null");

            return;
        }

        CCVMBLECommand command = CCVMBLECommand.createReadCommand(serviceUUID, characteristicUUID);

        // Example: readCharacteristic(s, c, 3000) queues a read whose 3 s timer starts only when
        // the read is actually issued, not when it is queued.
        mSerialCommmandQueue.postCommand(command, timeOutInterval);
    }

    /**
     * リクエストしたMTU
     * @param mtu
     * @return リクエストに成功したらtrue
     */
    public boolean requestMTU(int mtu) {
        // Returns false when there is no link or when the stack refuses; the new MTU arrives
        // through onMtuChanged.
        if (mBluetoothGatt == null) return false;

        return mBluetoothGatt.requestMtu(mtu);
    }

    /**
     * 接続済みのペリフェラルに対して、キャラクタリスティックに値を書き込むリクエスト
     * @param serviceUUID
     * @param characteristicUUID
     * @param data
     */
    public void writeCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data, long timeOutInterval) {
        if (mSerialCommmandQueue == null) {
            Log.w(TAG, "writeCharacteristic mSerialCommmandQueue = null");

            return;
        }

        // The array is stored in the command and set on the characteristic only when the write is
        // issued.
        CCVMBLECommand command = CCVMBLECommand.createWriteCommand(serviceUUID, characteristicUUID, data);

        mSerialCommmandQueue.postCommand(command, timeOutInterval);
    }

    /**
     * 接続済みのペリフェラルに対し特定のキャラクタリスティックに通知要求
     * @param serviceUUID
     * @param characteristicUUID
     * @param enable
     */
    public void setNotifyValue(UUID serviceUUID, UUID characteristicUUID, boolean enable, long timeOutInterval) {
        if (mSerialCommmandQueue == null) {
            Log.w(TAG, "setNotifyValue mSerialCommmandQueue = null");
            return;
        }

        // enable is stored as the command's data and decides which CCCD value is written.
        CCVMBLECommand command = CCVMBLECommand.createNotifyCommand(serviceUUID, characteristicUUID, enable);

        mSerialCommmandQueue.postCommand(command, timeOutInterval);
    }

    public void setOnChangeEnabledListener(OnChangeEnabledListener changeEnabledListener) {
        mChangeEnabledListener = changeEnabledListener;
    }

    /**
     * Told only of the adapter's final ON and OFF states.
     */
    public interface OnChangeEnabledListener {
        void onChangeEnabled(boolean enabled);
    }

    /**
     * One queued read, write or notify request: its target UUIDs, payload and retry counter, plus
     * an optional timer that reports to its OnTimeoutListener.
     */
    public static class CCVMBLECommand {
        private static final int COMMAND_TYPE_READ = 0;
        private static final int COMMAND_TYPE_WRITE = 1;
        private static final int COMMAND_TYPE_NOTIFY = 2;
        /**
         * Shared by all commands; incrementAndGet gives the first command 1, the next 2, and so
         * on, without duplicates across threads.
         */
        static AtomicInteger seq = new AtomicInteger(0);

        private Handler mHandler = null;
        private UUID mCharacteristicUUID;
        private UUID mServiceUUID;
        private int mCommandType;
        /**
         * null for reads, byte[] for writes and Boolean for notify; execute() casts according to
         * mCommandType.
         */
        private Object mData;
        private int mSequenceNo;
        private long mStartTime;
        private long mTimeOutInterval;
        private OnTimeoutListener mOnTimeoutListener;

        /**
         * Set by the queue's timeout handling. hasRequesting() and requestExecuteCommandOrFinish()
         * skip invalid commands, and isTimeout() reports them.
         */
        private boolean mInvalid = false;

        /**
         * Counts refused attempts to issue the command; execute() gives up once it reaches the
         * queue's limit.
         */
        private int mRetryCount = 0;

        public static CCVMBLECommand createNotifyCommand(UUID serviceUUID, UUID characteristicUUID,
                                                         boolean enable) {
            CCVMBLECommand command = new CCVMBLECommand();

            command.mServiceUUID = serviceUUID;
            command.mCharacteristicUUID = characteristicUUID;
            command.mCommandType = COMMAND_TYPE_NOTIFY;
            command.mData = enable;

            command.mSequenceNo = generateSequenceNo();
            // Milliseconds since the epoch at creation.
            command.mStartTime = new Date().getTime();

            return command;
        }

        public static CCVMBLECommand createReadCommand(UUID serviceUUID, UUID characteristicUUID) {
            CCVMBLECommand command = new CCVMBLECommand();

            command.mServiceUUID = serviceUUID;
            command.mCharacteristicUUID = characteristicUUID;
            command.mCommandType = COMMAND_TYPE_READ;
            command.mData = null;

            command.mSequenceNo = generateSequenceNo();
            command.mStartTime = new Date().getTime();

            return command;
        }

        public static CCVMBLECommand createWriteCommand(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
            CCVMBLECommand command = new CCVMBLECommand();

            command.mServiceUUID = serviceUUID;
            command.mCharacteristicUUID = characteristicUUID;
            command.mCommandType = COMMAND_TYPE_WRITE;
            command.mData = data;

            command.mSequenceNo = generateSequenceNo();
            command.mStartTime = new Date().getTime();

            return command;
        }

        private static int generateSequenceNo() {
            return seq.incrementAndGet();
        }

        private CCVMBLECommand() {
        }

        /**
         * Posted by startTimer(); hands this command to the listener.
         */
        private Runnable mRunnableTimeout = new Runnable() {
            @Override
            public void run() {
                if (mOnTimeoutListener != null) {
                    mOnTimeoutListener.onTimeout(CCVMBLECommand.this);
                }
            }
        };

        public UUID getCharacteristicUUID() {
            return mCharacteristicUUID;
        }

        public int getCommandType() {
            return mCommandType;
        }

        public Object getData() {
            return mData;
        }

        public int getRetryCount() {
            return mRetryCount;
        }

        public int getSequenceNo() {
            return mSequenceNo;
        }

        public UUID getServiceUUID() {
            return mServiceUUID;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public void incrementRetryCount() {
            mRetryCount++;
        }

        public boolean isInvalid() {
            return mInvalid;
        }

        public void setInvalid(boolean invalid) {
            mInvalid = invalid;
        }

        /**
         * Only records the handler, interval and listener; counting starts with startTimer() when
         * the command is issued, and a command without setTimer() never times out.
         */
        public void setTimer(Handler handler, long timeOutInterval, OnTimeoutListener onTimeoutListener) {
            mHandler = handler;
            mTimeOutInterval = timeOutInterval;
            mOnTimeoutListener = onTimeoutListener;
        }

        public void startTimer() {
            if (mHandler != null) {
                mHandler.postDelayed(mRunnableTimeout, mTimeOutInterval);
            }
        }

        /**
         * Clearing the handler also makes any later startTimer() a no-op, so a stopped command is
         * not re-armed until setTimer() runs again.
         */
        public void stopTimer() {
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnableTimeout);

                mHandler = null;
            }
        }

        public interface OnTimeoutListener {
            void onTimeout(CCVMBLECommand command);
        }
    }

    /**
     * Runs GATT commands strictly one at a time. mCommandList holds waiting commands, with the one
     * being issued at its head, and mTimeOutList holds issued commands awaiting an answer.
     * runnableTimerExecute on mHandler issues the head. Answers arrive through the wrapper, which
     * removes the answered entry and calls requestExecuteCommandOrFinish().
     */
    public static class CCVMBLESerialCommandQueue {
        private ConcurrentLinkedQueue<CCVMBLECommand> mCommandList = new ConcurrentLinkedQueue<>();
        private ArrayList<CCVMBLECommand> mTimeOutList = new ArrayList<>();

        /**
         * Held weakly; if the gatt or callback has been collected, commands are dropped or their
         * failures go unreported.
         */
        private WeakReference<BluetoothGatt> mBluetoothGatt;
        private WeakReference<BluetoothGattCallback> mBluetoothGattCallback;
        private Handler mHandler;

        /**
         * Example: a read that the stack keeps refusing is retried 10 times, 20 ms apart, so after
         * 11 attempts and about 200 ms of waits the caller receives GATT_FAILURE.
         */
        private int mMaxRetryCount = 10;
        private int mRetryDelayTimeMillis = 20;

        /**
         * Looks for a matching type, service and characteristic, first among waiting commands and
         * then among issued ones that have not been invalidated; both UUIDs must match here.
         */
        public boolean hasRequesting(UUID serviceUUID, UUID characteristicUUID, int commandType) {
            for (CCVMBLECommand command : mCommandList) {
                if (command == null) continue;
                if (command.getCommandType() != commandType) continue;

                if (serviceUUID.equals(command.getServiceUUID()) &&
                        characteristicUUID.equals(command.getCharacteristicUUID())) {

                    return true;
                }
            }

            for (CCVMBLECommand command : mTimeOutList) {
                if (command == null) continue;

                if (command.isInvalid()) {
                    continue;
                }

                if (command.getCommandType() != commandType) continue;

                if (serviceUUID.equals(command.getServiceUUID()) &&
                        characteristicUUID.equals(command.getCharacteristicUUID())) {

                    return true;
                }
            }

            return false;
        }

        public boolean hasRequesting(String serviceUUID, String characteristicUUID, int commandType) {
            for (CCVMBLECommand command : mCommandList) {
                if (command == null) continue;
                if (command.getCommandType() != commandType) continue;

                if (serviceUUID.compareToIgnoreCase(command.getServiceUUID().toString()) == 0 &&
                        characteristicUUID.compareToIgnoreCase(command.getCharacteristicUUID().toString()) == 0) {

                    return true;
                }
            }

            for (CCVMBLECommand command : mTimeOutList) {
                if (command == null) continue;

                if (command.isInvalid()) {
                    continue;
                }

                if (command.getCommandType() != commandType) continue;

                if (serviceUUID.compareToIgnoreCase(command.getServiceUUID().toString()) == 0 &&
                        characteristicUUID.compareToIgnoreCase(command.getCharacteristicUUID().toString()) == 0) {

                    return true;
                }
            }

            return false;
        }

        public CCVMBLESerialCommandQueue(BluetoothGatt gatt, BluetoothGattCallback callback,
                                         Handler handler) {
            mHandler = handler;

            mBluetoothGatt = new WeakReference<>(gatt);
            mBluetoothGattCallback = new WeakReference<>(callback);
        }

        /**
         * コマンドの実行
         */
        private boolean execute(CCVMBLECommand commandOrNull) {
            // Tries to issue the head command. Returns true when the runnable should run again
            // after the retry delay, because the head was dropped or must be retried. Returns
            // false once the command is issued or has finally failed; it then sits in
            // mTimeOutList, and the queue waits for an answer.
            BluetoothGattCharacteristic characteristic = getCharacteristic(commandOrNull.getServiceUUID(), commandOrNull.getCharacteristicUUID());

            // No link or no characteristic: the command is dropped silently, and the next one is
            // tried.
            if (characteristic == null) {
                mCommandList.poll();

                return true;
            }

            BluetoothGatt gatt = mBluetoothGatt.get();

            if (gatt == null) {
                mCommandList.poll();

                return true;
            }

            // An issued command matching by service or characteristic was invalidated by a
            // timeout, so the new command and that entry are both discarded.
            if (isTimeout(characteristic) && !DIGNORE_TIMEOUT) {
                mCommandList.poll();
                removeTimeout(characteristic);

                return true;
            }

            BluetoothGattCallback callback = mBluetoothGattCallback.get();

            // true while the command stays at the head of the queue for a retry
            boolean nextPending = false;

            switch (commandOrNull.getCommandType()) {
                case CCVMBLECommand.COMMAND_TYPE_READ:
                    if (!gatt.readCharacteristic(characteristic)) {
                        if (callback != null) {
                            // Refused issues are retried until mMaxRetryCount. A final failure
                            // goes through the wrapper callback, which forwards GATT_FAILURE to
                            // the caller and asks for the next command.
                            if (commandOrNull.getRetryCount() < mMaxRetryCount) {
                                commandOrNull.incrementRetryCount();

                                nextPending = true;
                            } else {
                                callback.onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_FAILURE);

                                nextPending = false;
                            }
                        }
                    } else {
                        nextPending = false;
                    }

                    break;
                case CCVMBLECommand.COMMAND_TYPE_WRITE:
                    // The payload is placed on the shared characteristic object just before
                    // writeCharacteristic sends it.
                    characteristic.setValue((byte[]) commandOrNull.getData());

                    if (!gatt.writeCharacteristic(characteristic)) {
                        if (callback != null) {
                            if (commandOrNull.getRetryCount() < mMaxRetryCount) {
                                commandOrNull.incrementRetryCount();

                                nextPending = true;
                            } else {
                                callback.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_FAILURE);

                                nextPending = false;
                            }
                        }
                    } else {
                        nextPending = false;
                    }

                    break;
                case CCVMBLECommand.COMMAND_TYPE_NOTIFY:
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);

                    // Without a CCCD nothing is written, and the command is treated as issued.
                    if (descriptor == null) {
                        nextPending = false;
                        break;
                    }

                    boolean enable = (Boolean) commandOrNull.getData();

                    // Local notification routing is switched first. The descriptor write that
                    // informs the peripheral follows only if that succeeds, and its answer arrives
                    // as onDescriptorWrite.
                    if (gatt.setCharacteristicNotification(characteristic, enable)) {
                        if (enable) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else {
                            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        }

                        if (!gatt.writeDescriptor(descriptor)) {
                            if (callback != null) {
                                if (commandOrNull.getRetryCount() < mMaxRetryCount) {
                                    commandOrNull.incrementRetryCount();

                                    nextPending = true;
                                } else {
                                    callback.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_FAILURE);

                                    nextPending = false;
                                }
                            }
                        } else {
                            nextPending = false;
                        }
                    } else {
                        // A refused setCharacteristicNotification is retried under the same limit
                        // as a refused descriptor write.
                        if (commandOrNull.getRetryCount() < mMaxRetryCount) {
                            commandOrNull.incrementRetryCount();

                            nextPending = true;
                        } else {
                            callback.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_FAILURE);

                            nextPending = false;
                        }
                    }

                    break;
            }

            // Issued or finally failed: the command's timer starts, it moves to the issued list,
            // and it is taken off the waiting head.
            if (!nextPending) {
                commandOrNull.startTimer();
                mTimeOutList.add(commandOrNull);

                mCommandList.poll();
            }

            return nextPending;
        }

        @Nullable
        private BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
            BluetoothGatt gatt = mBluetoothGatt.get();
            if (gatt == null) return null;

            BluetoothGattService service = gatt.getService(serviceUUID);

            if (service == null) return null;

            return service.getCharacteristic(characteristicUUID);
        }

        /**
         * タイムアウトをコールバックに通知し、コマンドを無効にする
         *
         * @param commandOrNull
         */
        private void handleTimeout(CCVMBLECommand commandOrNull) {
            // Reports GATT_BLE_TIMEOUT through the wrapper callback before marking the command
            // invalid. Because the wrapper's isTimeout check runs while this command is still
            // valid, the wrapper removes its entry, forwards the timeout and starts the next
            // command. When the characteristic, gatt or callback is gone, no report is made and
            // the command stays listed as invalid.
            BluetoothGattCharacteristic characteristic = getCharacteristic(commandOrNull.getServiceUUID(), commandOrNull.getCharacteristicUUID());

            BluetoothGattCallback callback = mBluetoothGattCallback.get();
            BluetoothGatt gatt = mBluetoothGatt.get();

            if (callback != null & characteristic != null & gatt != null) {
                switch (commandOrNull.getCommandType()) {
                    case CCVMBLECommand.COMMAND_TYPE_READ:
                        callback.onCharacteristicRead(mBluetoothGatt.get(), characteristic, GATT_BLE_TIMEOUT);
                        break;
                    case CCVMBLECommand.COMMAND_TYPE_WRITE:
                        callback.onCharacteristicWrite(mBluetoothGatt.get(), characteristic, GATT_BLE_TIMEOUT);
                        break;
                    case CCVMBLECommand.COMMAND_TYPE_NOTIFY:
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);

                        if (descriptor != null) {
                            callback.onDescriptorWrite(gatt, descriptor, GATT_BLE_TIMEOUT);
                        }

                        break;
                }
            }

            commandOrNull.setInvalid(true);
        }

        /**
         * Issues the head command and reschedules itself only when execute() asks, so the runnable
         * stays idle between a successful issue and its answer.
         */
        private Runnable runnableTimerExecute = new Runnable() {
            @Override
            public void run() {
                if (mCommandList.size() > 0) {
                    CCVMBLECommand command = mCommandList.peek();

                    if (command != null) {
                        if (execute(command)) {
                            mHandler.removeCallbacks(runnableTimerExecute);
                            mHandler.postDelayed(runnableTimerExecute, mRetryDelayTimeMillis);
                        }
                    }
                }
            }
        };

        /**
         * Drops every waiting and issued command, stopping their timers, without any callbacks,
         * and cancels a pending run.
         */
        private void resetQueue() {
            mCommandList.clear();

            for (int i = mTimeOutList.size() - 1; i >= 0; i--) {
                mTimeOutList.get(i).stopTimer();
                mTimeOutList.remove(i);
            }

            if (mHandler != null) {
                mHandler.removeCallbacks(runnableTimerExecute);
            }
        }

        /**
         * キャラクタリスティックにタイムアウトが発生していたらtrue発生していなかったらfalse
         * @param characteristic
         */
        public boolean isTimeout(BluetoothGattCharacteristic characteristic) {
            // Returns the invalid flag of the oldest issued command whose service UUID or
            // characteristic UUID matches. Because either match counts, a command on another
            // characteristic of the same service can decide the answer. With no match the result
            // is false.
            for (CCVMBLECommand command : mTimeOutList) {
                if (characteristic.getService().getUuid().equals(command.getServiceUUID()) || characteristic.getUuid().equals(command.getCharacteristicUUID())) {
                    return command.isInvalid();
                }
            }

            return false;
        }

        /**
         * 新しいコマンドを追加する
         * @param command
         * @param timeOutInterval
         */
        public void postCommand(CCVMBLECommand command, long timeOutInterval) {
            // The emptiness check before adding decides whether to start the runnable. If commands
            // are already waiting, the chain of answers and retries reaches this one in turn.
            boolean isEmpty = mCommandList.isEmpty();

            mCommandList.add(command);

            // With TIMEOUT_INFINITY no timer is set, so the command waits for its answer
            // indefinitely.
            if (timeOutInterval != TIMEOUT_INFINITY) {
                command.setTimer(mHandler, timeOutInterval, new CCVMBLECommand.OnTimeoutListener() {
                    @Override
                    public void onTimeout(CCVMBLECommand command) {
                        CCVMBLESerialCommandQueue.this.handleTimeout(command);
                    }
                });
            }

            if (isEmpty) {
                mHandler.removeCallbacks(runnableTimerExecute);
                mHandler.post(runnableTimerExecute);
            }
        }

        /**
         * タイムアウトキューより、対象のキャラクタリスティックのコマンドを削除
         * @param characteristic
         */
        public void removeTimeout(BluetoothGattCharacteristic characteristic) {
            // Scans from the newest entry and removes only the first command that matches by
            // service or characteristic UUID, stopping its timer.
            for (int i = mTimeOutList.size() - 1; i >= 0; i--) {
                CCVMBLECommand command = mTimeOutList.get(i);

                if (command.getServiceUUID().equals(characteristic.getService().getUuid()) || command.getCharacteristicUUID().equals(characteristic.getUuid())) {
                    mTimeOutList.get(i).stopTimer();
                    mTimeOutList.remove(i);

                    break;
                }
            }
        }

        /**
         * CommandListが空ならリクエストなし無視する
         */
        public void requestExecuteCommandOrFinish() {
            // Advances only when commands are waiting and no issued command is still valid;
            // invalidated entries do not block.
            if (mCommandList.isEmpty()) return;

            for (CCVMBLECommand command : mTimeOutList) {
                if (command == null) continue;

                if (command.isInvalid()) {
                    continue;
                }

                return;
            }

            // Removing before posting keeps at most one run of the runnable pending.
            mHandler.removeCallbacks(runnableTimerExecute);
            mHandler.post(runnableTimerExecute);
        }

    }
}
