/*
 * Wraps CCVMBLECentralManager into a BLE client with a single listener. Public calls such as open,
 * startScan, connect, discoverServices, readCharacteristic, writeCharacteristic and setNotifyValue
 * go straight to the central manager, and results come back through MyBluetoothGattCallback and
 * CCVMBLELeScanLocalCallback. GATT events are reposted through a Handler made in the constructor,
 * so their listener methods run on the thread whose Looper built this object. They are dropped
 * once the manager has been collected and, for most of them, once isConnected() is false. The
 * callbacks update state held here: the connected flag, the pending MTU request and the discovered
 * service list. open must run before startScan, because the scan uses the Context stored there.
 */
package jp.co.galrevik.cocacolasdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The GATT callback reaches this object only through a weak reference, so it does not keep the
 * manager alive by itself. Its events that arrive after the manager has been collected are
 * dropped.
 */
public class CCVMBLEClientManager {

    /// GATT Error(Connection timeout)
    public final static int GATT_ERROR_BLE_TIMEOUT = 258;

    /// Infinity timeout.
    public final static long TIMEOUT_INFINITY = -1;
    // MARK: -
    // MARK: Private properties

    private CCVMBLECentralManager mCentralManager;
    /**
     * Set by open and cleared by close. startScan passes it to the central manager, so a scan
     * started before open or after close gets a null context.
     */
    private Context mContext;


    // MARK: -
    // MARK: Public properties

    public interface CCVMBLEClientManagerListener {
        /**
         * result is whatever CCVMBLECentralManager.open returned. It is delivered in a later
         * handler message, never from inside open itself.
         */
        void onOpened(CCVMBLEClientManager cmbleClientManager, boolean result);
        void onClosed(CCVMBLEClientManager central);
        /**
         * scanRecord is never null here, because results that CCVMBLEScanRecord cannot parse are
         * dropped before this is called.
         */
        void onDiscovered(CCVMBLEClientManager central, BluetoothDevice peripheral, int rssi, CCVMBLEScanRecord scanRecord);
        void onConnected(CCVMBLEClientManager central, BluetoothDevice peripheral);
        /**
         * gattSuccess and timeout come unchanged from the central manager's failure callback. This
         * is delivered even when the manager does not count as connected.
         */
        void onConnectionFailed(CCVMBLEClientManager central, boolean gattSuccess, boolean timeout);
        /**
         * Fired only for STATE_DISCONNECTED. Other state changes reach no listener method.
         */
        void onDisconnected(CCVMBLEClientManager central, BluetoothDevice peripheral);
        /**
         * characteristicValue is a copy taken when the read completed, or null if the
         * characteristic held no value. error carries the raw GATT status, so the bytes are only
         * meaningful when the status reports success.
         */
        void onReadCharacteristic(CCVMBLEClientManager central, UUID serviceUUID, UUID characteristicUUID, byte[] characteristicValue, int error);
        void onWriteCharacteristic(CCVMBLEClientManager central, UUID serviceUUID, UUID characteristicUUID, int status);
        /**
         * By the time this runs, the matching entry in getServices() already has its notifying
         * flag updated from the written descriptor bytes.
         */
        void onSetNotifyChanged(CCVMBLEClientManager central, UUID serviceUUID, UUID characteristicUUID, int status);
        void onNotifyCharacteristic(CCVMBLEClientManager central, UUID serviceUUID, UUID characteristicUUID, byte[] characteristicValue);
        /**
         * When this runs, getServices() already returns the list built from this discovery.
         */
        void onDiscoveredServices(CCVMBLEClientManager centralManager, BluetoothDevice peripheral, int status);
        void onScanError(CCVMBLEClientManager centralManager, int errorCode);
        /**
         * Relayed from the enabled listener that open registers on the central manager.
         */
        void onChangeEnabled(CCVMBLEClientManager centralManager, boolean enabled);
    }

    // MARK: -
    // MARK: Private properties

    private boolean mConnected = false;
    /**
     * The single receiver of every event. The constructor sets it and nothing here replaces it.
     */
    private CCVMBLEClientManagerListener mListener = null;

    /**
     * Null until the first service discovery that completes while connected. It is replaced whole
     * on each discovery and kept across disconnects.
     */
    @Nullable
    private List<CCVMBLEServiceInfo> mServiceInfoList = null;

    /**
     * MTU to request once the link is up. A value of 0 or less means no request is made, and
     * onConnected fires straight away.
     */
    private int mRequestMTU = 0;
    /**
     * True while onConnected is held back until the MTU exchange finishes. It is set in
     * onConnectionStateChange and cleared by onMtuChanged or by the three-argument connect.
     */
    private boolean mConnectedAfter = false;

    /**
     * Registered with the central manager in open. It relays Bluetooth on/off changes and skips
     * them when no listener is set.
     */
    private CCVMBLECentralManager.OnChangeEnabledListener mOnChangeEnabledListener =
            new CCVMBLECentralManager.OnChangeEnabledListener() {
        @Override
        public void onChangeEnabled(boolean enabled) {
            if (mListener != null) {
                mListener.onChangeEnabled(CCVMBLEClientManager.this, enabled);
            }
        }
    };

    // MARK: -
    public CCVMBLEClientManager(CCVMBLEClientManagerListener listener) {
        mListener = listener;
        // new Handler() binds to the Looper of the calling thread, so the constructor must run on
        // a thread that has one, such as the main thread. Every GATT event is later posted there.
        mCentralManager = new CCVMBLECentralManager(new MyBluetoothGattCallback(this, new Handler()));
    }

    /**
     * Passes 0 as the middle argument and leaves mRequestMTU and mConnectedAfter untouched. The
     * MTU step in onConnectionStateChange therefore follows whatever the last three-argument
     * connect stored.
     */
    public void connect(BluetoothDevice peripheral, long timeout) {
        mCentralManager.connectPeripheral(peripheral, 0, timeout);
    }

    public void connect(BluetoothDevice peripheral, int mtu, long timeout) {
        // Cleared so that only an MTU change following this connection's request can release a
        // held onConnected.
        mConnectedAfter = false;
        // Kept here rather than passed to the central manager. onConnectionStateChange reads it
        // after the link comes up.
        mRequestMTU = mtu;
        mCentralManager.connectPeripheral(peripheral, timeout);
    }

    public void close() {
        // The central manager is closed before the listener hears onClosed. Unlike onOpened,
        // onClosed is called synchronously here.
        mCentralManager.close();
        mContext = null;
        mListener.onClosed(this);
    }

    public void disconnect(BluetoothDevice peripheral) {
        mCentralManager.cancelPeripheralConnection(peripheral);
    }

    public void discoverServices(BluetoothDevice peripheral, @Nullable List<UUID> serviceUUIDs
            , long timeout) {
        // Results arrive in onServicesDiscovered, which rebuilds mServiceInfoList and then calls
        // onDiscoveredServices.
        mCentralManager.discoverServices(serviceUUIDs, timeout);
    }

    /**
     * ** Service・Characteristic情報リスト
     * @return List of service information.
     */
    @Nullable
    public List<CCVMBLEServiceInfo> getServices() {
        // Returns the same list the callbacks update, so its notifying flags change as descriptor
        // writes complete. The list comes from Arrays.asList, so it is fixed-size: its elements
        // can be replaced but none can be added or removed.
        return mServiceInfoList;
    }

    /**
     * Is connected.
     * @return true if connected.
     */
    public boolean isConnected() {
        // Asks the central manager rather than reading mConnected, which only mirrors
        // connection-state events once they reach the handler thread.
        return mCentralManager.isConnected();
    }

    /**
     * Can use characteristic for read.
     * @param serviceUUID ServiceUUID
     * @param characteristicUUID CharacteristicUUID
     * @return Enable or Disable
     */
    public boolean isReadValueForCharacteristicUUID(UUID serviceUUID, UUID characteristicUUID) {
        return mCentralManager.isReadValueForCharacteristicUUID(serviceUUID, characteristicUUID);
    }

    public boolean isReadValueForCharacteristicUUIDString(
            String serviceUUIDString, String valueForCharacteristicUUIDString) {
        // String form of the check above. Any parsing of the strings is done by the central
        // manager.
        return mCentralManager.isReadValueForCharacteristicUUIDString(
                serviceUUIDString, valueForCharacteristicUUIDString);
    }

    /**
     * Can use characteristic for write.
     * @param serviceUUID ServiceUUID
     * @param characteristicUUID CharacteristicUUID
     * @return Enable or Disable
     */
    public boolean isWriteValueForCharacteristicUUID(UUID serviceUUID, UUID characteristicUUID) {
        return mCentralManager.isWriteValueForCharacteristicUUID(serviceUUID, characteristicUUID);
    }

    public boolean isWriteValueForCharacteristicUUIDString(
            String serviceUUIDString, String valueForCharacteristicUUIDString) {
        return mCentralManager.isWriteValueForCharacteristicUUIDString(
                serviceUUIDString, valueForCharacteristicUUIDString);
    }

    public void open(final Context context) {
        // The result is captured before the enabled listener is attached and reported later. A
        // failed open therefore leads to onOpened(false) rather than an exception.
        boolean result = mCentralManager.open(context);
        mCentralManager.setOnChangeEnabledListener(mOnChangeEnabledListener);
        mContext = context;

        // Posting delays onOpened until after open returns, so the caller can finish its own setup
        // first. The new Handler uses the calling thread's Looper.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onOpened(CCVMBLEClientManager.this, result);
            }
        });
    }

    public void readCharacteristic(UUID serviceUUID, UUID characteristicUUID, long timeout) {
        // Completion comes back through onCharacteristicRead as onReadCharacteristic, and only
        // while still connected.
        mCentralManager.readCharacteristic(serviceUUID, characteristicUUID, timeout);
    }

    public void setNotifyValue(UUID serviceUUID, UUID characteristicUUID, boolean enabled, long timeout) {
        // The new notify state is written into mServiceInfoList and reported when
        // onDescriptorWrite runs for the characteristic's descriptor.
        mCentralManager.setNotifyValue(serviceUUID, characteristicUUID, enabled, timeout);
    }

    public void startScan(@Nullable List<UUID> serviceUUIDs) {
        try {
            // Low-latency scan mode is used on every start, and each start makes a new local
            // callback that forwards results to this manager's listener.
            mCentralManager.scanForPeripheralsWithServices(mContext, ScanSettings.SCAN_MODE_LOW_LATENCY,
                    serviceUUIDs, new CCVMBLELeScanLocalCallback(this, new Handler()));
        } catch (CCVMBLEException e) {
            // Start failures such as Bluetooth off or missing permission are only printed here.
            // The listener hears nothing of them, not even onScanError.
            e.printStackTrace();
        }
    }

    public void stopScan() {
        mCentralManager.stopScan();
    }

    public void writeCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value ,
                                    long timeout) {
        // Completion comes back through onCharacteristicWrite, which reports only the status and
        // not the bytes.
        mCentralManager.writeCharacteristic(serviceUUID, characteristicUUID, value, timeout);
    }

    // MARK: -
    // MARK: Private inner classes

    /**
     * Gattリスナー
     */
    public static class MyBluetoothGattCallback extends CCVMBLECentralManager.CCVMBLEGattCallback {


        // MARK: -
        // MARK: Private class method

        /**
         * Get service infomation list.
         * @param gatt Bluetooth GATT object
         * @param filteringServiceUUIDs Service UUID list to filtering.
         * @return CCVMBLEServiceInfo infomation list.
         */
        private static CCVMBLEServiceInfo[] getServices(BluetoothGatt gatt,
                                                        List<UUID> filteringServiceUUIDs) {

            // Reads the services the GATT object holds from the last discovery. They are copied
            // into info objects that can be parceled and kept after the connection ends.
            List<BluetoothGattService> services = gatt.getServices();

            List<CCVMBLEServiceInfo> serviceInfos = new ArrayList<CCVMBLEServiceInfo>(services.size());

            for (BluetoothGattService service : services) {

                // Is Filtering?
                if (null != filteringServiceUUIDs) {
                    // A null filter keeps every service. Otherwise a service is kept only if its
                    // UUID is in the list.
                    if (!filteringServiceUUIDs.contains(service.getUuid())) {
                        continue;
                    }
                }

                // Is exist?
                boolean duplicate = false;
                // If a service UUID has already been added, the later instance is skipped. So when
                // two services share one UUID, only the first one's characteristics appear.
                for (CCVMBLEServiceInfo serviceInfo : serviceInfos) {
                    if (serviceInfo.getUUID().equals(service.getUuid())) {
                        duplicate = true;
                    }
                }

                if (duplicate == true) {
                    continue;
                }

                // Add service.
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();

                List<CCVMBLECharacteristicInfo> characteristicInfos =
                        new ArrayList<CCVMBLECharacteristicInfo>(characteristics.size());

                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    boolean notifying = false;

                    // Check notifying.
                    BluetoothGattDescriptor CCCDDescriptor =
                            characteristic.getDescriptor(CCVMBLECentralManager.CLIENT_CHARACTERISTIC_CONFIG);
                    // notifying is true only when the descriptor's current value equals the
                    // notification-enable bytes. A missing descriptor, a null value or the
                    // indication-enable value all give false.
                    if (null != CCCDDescriptor) {
                        notifying = Arrays.equals(CCCDDescriptor.getValue(),
                                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    }

                    // create characteristic info.
                    CCVMBLECharacteristicInfo characteristicInfo = new CCVMBLECharacteristicInfo(characteristic.getPermissions(),
                            characteristic.getProperties(),
                            notifying,
                            characteristic.getService().getUuid(),
                            characteristic.getUuid());
                    // Add to charanteristic list
                    characteristicInfos.add(characteristicInfo);
                }

                // Add to service list.
                serviceInfos.add(new CCVMBLEServiceInfo(service.getUuid(),
                        characteristicInfos.toArray(new CCVMBLECharacteristicInfo[characteristicInfos.size()])));
            }

            // return service list.
            return serviceInfos.toArray(new CCVMBLEServiceInfo[serviceInfos.size()]);
        }

        // MARK: -
        // MARK: Private properties
        private WeakReference<CCVMBLEClientManager> mClientManager = null;
        /**
         * Handler made by the owning manager's constructor. Every callback below posts to it, so
         * listener code runs on that thread instead of the Bluetooth callback thread.
         */
        private Handler mHandler;

        // MARK: -
        // MARK: Instance creation/destruction
        public MyBluetoothGattCallback(CCVMBLEClientManager clientManager , Handler handler) {
            // Held weakly, so the central manager, which is given this callback, has no strong
            // path back to the client manager.
            mClientManager = new WeakReference<>(clientManager);
            mHandler = handler;
        }

        // MARK: -
        // MARK: Delegate methods

        /**
         * Notification or Identification　of Characteristic　update
         * @param gatt   Bluetooth GATT object.
         * @param characteristic Characteristic information changed.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {
            // The superclass handler runs first, synchronously on the callback thread, before
            // anything is posted.
            super.onCharacteristicChanged(gatt, characteristic);

            final byte[] rawValue = characteristic.getValue();
            // Cloned now because the runnable runs later, and the characteristic's value may be
            // replaced before then. A null value stays null.
            final byte[] notifiedValue = (rawValue != null) ? rawValue.clone() : null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    CCVMBLEClientManager clientManager = mClientManager.get();

                    // The event is dropped when the manager has been collected or has no listener.
                    if (clientManager == null || clientManager.mListener == null) {
                        return;
                    }

                    // Forward the notified value
                    if (clientManager.isConnected()) {
                        // The value is taken when the callback fired, not when the runnable runs.
                        clientManager.mListener.onNotifyCharacteristic(
                                clientManager,
                                characteristic.getService().getUuid(),
                                characteristic.getUuid(),
                                notifiedValue);
                    }
                }
            });
        }

        /**
         * Completion of Read characteristic
         * @param gatt   Bluetooth GATT object.
         * @param characteristic Read Characteristic information.
         * @param status Result code
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic,
                                         final int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            final byte[] rawValue = characteristic.getValue();
            // Copied for the same reason as in onCharacteristicChanged. The listener gets these
            // bytes together with the status, so it must check the status before using them.
            final byte[] readValue = (rawValue != null) ? rawValue.clone() : null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CCVMBLEClientManager clientManager = mClientManager.get();
                    if (clientManager == null || clientManager.mListener == null) {
                        return;
                    }

                    // Reads that finish after the link has dropped are not reported.
                    if (clientManager.isConnected()) {
                        clientManager.mListener.onReadCharacteristic(
                                clientManager,
                                characteristic.getService().getUuid(),
                                characteristic.getUuid(),
                                readValue,
                                status);
                    }
                }
            });
        }

        /**
         * Completion of write characteristic
         * @param gatt   Bluetooth GATT object.
         * @param characteristic Write Characteristic information.
         * @param status Result code
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);


            // Only the status and UUIDs are posted. Writes that finish after disconnecting are
            // dropped by the isConnected check.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CCVMBLEClientManager clientManager = mClientManager.get();
                    if (clientManager == null || clientManager.mListener == null) {
                        return;
                    }
                    if (clientManager.isConnected()) {
                        clientManager.mListener.onWriteCharacteristic(
                                clientManager,
                                characteristic.getService().getUuid(),
                                characteristic.getUuid(),
                                status);
                    }
                }
            });
        }

        @Override
        public void onConnectionFailed(final boolean gattSuccess, final boolean timeout) {
            super.onConnectionFailed(gattSuccess, timeout);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CCVMBLEClientManager clientManager = mClientManager.get();
                    if (clientManager == null || clientManager.mListener == null) {
                        return;
                    }

                    // Unlike the read, write and notify results, this is reported whether or not
                    // the central manager counts as connected.
                    clientManager.mListener.onConnectionFailed(clientManager, gattSuccess, timeout);
                }
            });
        }

        /**
         * Change Connection
         * @param gatt   Bluetooth GATT Object
         * @param status 処理結果
         * @param newState 接続状態
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // status is not forwarded. Only newState decides which listener method runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CCVMBLEClientManager clientManager = mClientManager.get();
                    if (clientManager == null) {
                        return;
                    }

                    // Example: after connect(device, 185, t), STATE_CONNECTED sets mConnected and
                    // requestMTU(185) returns true, so mConnectedAfter is set and onConnected
                    // waits for onMtuChanged. With mtu 0, onConnected fires here at once.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        clientManager.mConnected = true;
                        if (clientManager.mRequestMTU > 0) {
                            // If the MTU request cannot be started, the connection is reported now
                            // instead of waiting for an MTU change that will not come.
                            if (!clientManager.mCentralManager.requestMTU(clientManager.mRequestMTU)) {
                                clientManager.mListener.onConnected(clientManager, gatt.getDevice());
                            } else {
                                // Connected is reported once the MTU has changed.
                                clientManager.mConnectedAfter = true;
                            }

                        } else {
                            clientManager.mListener.onConnected(clientManager, gatt.getDevice());
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // mServiceInfoList is kept, so getServices() still returns the last
                        // discovery after a disconnect. States other than connected and
                        // disconnected are ignored.
                        clientManager.mConnected = false;
                        clientManager.mListener.onDisconnected(clientManager, gatt.getDevice());
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      final BluetoothGattDescriptor descriptor,
                                      final int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    CCVMBLEClientManager clientManager = mClientManager.get();
                    if (clientManager == null || clientManager.mListener == null) {
                        return;
                    }

                    // The flag comes from the bytes the descriptor now holds, so writing the
                    // disable value or the indication value gives false.
                    boolean notifying = Arrays.equals(descriptor.getValue(),
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                    // The cached flag is updated before the connection check and regardless of
                    // status, so a failed write still changes it.
                    if (null != clientManager.mServiceInfoList) {

                        UUID serviceUUID = descriptor.getCharacteristic().getService().getUuid();
                        UUID characteristicUUID = descriptor.getCharacteristic().getUuid();

                        // Service entries are unique by UUID, so at most one matches. A
                        // characteristic that is not in that entry is skipped.
                        for (CCVMBLEServiceInfo serviceInfo : clientManager.mServiceInfoList) {
                            if (serviceUUID.equals(serviceInfo.getUUID())) {
                                CCVMBLECharacteristicInfo characteristicInfo =
                                        serviceInfo.getCharacteristic(characteristicUUID);
                                if (null != characteristicInfo) {
                                    characteristicInfo.setNotifying(notifying);
                                }
                            }
                        }
                    }

                    //NotificationState confirmed or Identification event
                    if (clientManager.isConnected()) {
                        clientManager.mListener.onSetNotifyChanged(clientManager,
                                descriptor.getCharacteristic().getService().getUuid(),
                                descriptor.getCharacteristic().getUuid(),
                                status);
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, final int status) {
            super.onMtuChanged(gatt, mtu, status);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CCVMBLEClientManager clientManager = mClientManager.get();
                    if (clientManager == null) {
                        return;
                    }

                    // Report the connection that was held back for the MTU request
                    if (clientManager.isConnected()
                            && clientManager.mConnected && clientManager.mConnectedAfter) {
                        clientManager.mListener.onConnected(clientManager, gatt.getDevice());
                        // Cleared after reporting, so a later MTU change cannot report the same
                        // connection twice.
                        clientManager.mConnectedAfter = false;
                    }
                }
            });
        }

        /**
         * Completion of rssi achievement
         * @param gatt  Bluetooth GATT Object
         * @param rssi  rssi value
         * @param status　Processing Result
         */
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, final int status) {
            // Only the superclass handler runs. RSSI results never reach the listener.
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
            super.onServicesDiscovered(gatt, status);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CCVMBLEClientManager clientManager = mClientManager.get();
                    if (clientManager == null || clientManager.mListener == null
                            || !clientManager.isConnected()) {
                        // Discovery results that arrive after disconnecting are discarded and
                        // leave the previous list in place.
                        return;
                    }

                    // The list is rebuilt whatever the status is, using
                    // getFilteringServiceUUIDList() as the filter. This happens before the
                    // listener is told, so getServices() is already current inside
                    // onDiscoveredServices.
                    BluetoothDevice peripheral = gatt.getDevice();

                    // Build the Service・Characteristic information list
                    clientManager.mServiceInfoList =
                            Arrays.asList(getServices(gatt, getFilteringServiceUUIDList()));
                    // Onservicediscovered discovered detection event transfer
                    clientManager.mListener.onDiscoveredServices(
                            clientManager,
                            peripheral,
                            status);
                }
            });
        }
    }


    /**
     * Results are handled on whatever thread the scanner calls back on. Unlike the GATT callback,
     * nothing here is posted to a handler.
     */
    public class CCVMBLELeScanLocalCallback implements CCVMBLELeScanCallback {

        // MARK: -
        // MARK: Private properties
        private WeakReference<CCVMBLEClientManager> mClientManager = null;

        public CCVMBLELeScanLocalCallback(CCVMBLEClientManager clientManager, Handler handler) {
            // Holds the manager weakly, like the GATT callback does.
            mClientManager = new WeakReference<>(clientManager);
        }


        @Override
        public void onScanFailed(int errorCode) {
            // Start failures thrown inside startScan never reach this method. Only failures the
            // scanner reports through this callback do.
            CCVMBLEClientManager clientManager = mClientManager.get();
            if (clientManager != null && clientManager.mListener != null) {
                clientManager.mListener.onScanError(clientManager, errorCode);
            }
        }

        @Override
        public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
            CCVMBLEClientManager clientManager = mClientManager.get();
            if (clientManager != null && clientManager.mListener != null) {
                // Records that CCVMBLEScanRecord cannot parse into a non-null result are dropped
                // without notice.
                CCVMBLEScanRecord record = CCVMBLEScanRecord.parseFromBytes(scanRecord);
                if (record != null) {
                    clientManager.mListener.onDiscovered(CCVMBLEClientManager.this, device, rssi, record);
                }
            }
        }
    }


}
