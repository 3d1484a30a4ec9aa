/*
 * Tracks vending machines seen in BLE scans and manages one GATT connection at a time, sitting
 * between CCVMBLEClientManager (whose listener callbacks it implements) and
 * CCVendingMachine/CCVMPeripheral objects. start() lazily creates and opens the client manager,
 * and scanning begins once onOpened reports success. Each onDiscovered either refreshes or adds an
 * entry in mDiscoveredVMs, then expires entries idle for more than 2000 ms and re-arms a 2-second
 * timer that drops every entry if no further sighting arrives. Connection calls record
 * mConnectVendingMachine, while GATT requests record mPeripheral so that the matching result
 * callback can be routed back to it with a CCError built from the status.
 */
package jp.co.galrevik.cocacolasdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.co.galrevik.cocacolasdk.ble.CCVMBLECharacteristicInfo;
import jp.co.galrevik.cocacolasdk.ble.CCVMBLEClientManager;
import jp.co.galrevik.cocacolasdk.ble.CCVMBLEScanRecord;
import jp.co.galrevik.cocacolasdk.ble.CCVMBLEServiceInfo;

class CCVMCentralManager implements CCVMBLEClientManager.CCVMBLEClientManagerListener {
    private static final int EXIST_MAXTIMEINTERVAL = 2000;
    private static final int REQUEST_MTU = 158;
    private static final long connectTimeoutInterval = 10000;
    private CCVMCentralManagerCallback mCallback;
    private Timer mCheckExistTimer;
    private CCVMBLEClientManager mClientManager;
    private CCVendingMachine mConnectVendingMachine;
    private boolean mDiscovering;
    private boolean mPause;
    private Context mScanContext;
    private boolean mScanning;
    private boolean mClientOpened = false;
    /**
     * Machines from scans, in discovery order; cleared by stop() and lostVM() and pruned by
     * updateExistDiscoverVMs(), but kept across pause() so start() can re-report them.
     */
    private List<CCVendingMachine> mDiscoveredVMs = new ArrayList();
    /**
     * Service filter passed to every startScan; set only by the constructor.
     */
    private List<UUID> mDiscoverSevices = null;
    /**
     * Target for GATT result callbacks; overwritten by each discoverServices,
     * discoverCharacteristics, readValue, setNotifyValue and writeValue call, so results go to the
     * most recent requester.
     */
    private CCVMPeripheral mPeripheral = null;

    private void stopScan(Context context) {
        stopScan(context, false);
    }

    /**
     * The context argument is not read; pause=true keeps mDiscoveredVMs so a later start() can
     * resume with the same machines, while pause=false empties it without any onLostVMs callback.
     */
    private void stopScan(Context context, boolean pause) {
        CCLog.d("BLE\u30b9\u30ad\u30e3\u30f3\u505c\u6b62");
        CCVMBLEClientManager clientManager = this.mClientManager;
        if (clientManager != null) {
            clientManager.stopScan();
        }
        this.mScanning = false;
        if (!pause) {
            this.mDiscoveredVMs.clear();
        }
    }

    private void startScan(Context context) {
        CCLog.d("BLE\u30b9\u30ad\u30e3\u30f3\u958b\u59cb");
        CCVMBLEClientManager clientManager = this.mClientManager;
        if (clientManager != null) {
            clientManager.startScan(this.mDiscoverSevices);
        }
        this.mScanning = true;
    }

    /**
     * Arms a one-shot 2000 ms timer that calls lostVM() unless re-armed first; because
     * onDiscovered calls this on every sighting, the list is only wiped after 2 s with no scan
     * callbacks at all. Nothing is armed while paused, not scanning or with an empty list.
     */
    private void startCheckExistTimerIfNeeded() {
        if (this.mPause || this.mDiscoveredVMs.size() == 0 || !this.mScanning) {
            return;
        }
        // Each call replaces the previous timer, so at most one countdown is pending.
        stopCheckExistTimer();
        final Timer timer = new Timer(true);
        this.mCheckExistTimer = timer;
        this.mCheckExistTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (CCVMCentralManager.this) {
                    // A task that fired just as its timer was replaced may still be waiting for
                    // the lock; comparing against the current timer stops that stale task from
                    // wiping the list.
                    if (CCVMCentralManager.this.mCheckExistTimer == timer) {
                        CCVMCentralManager.this.lostVM();
                    }
                }
            }
        }, 2000L);
    }

    private void stopCheckExistTimer() {
        Timer timer = this.mCheckExistTimer;
        if (timer != null) {
            timer.cancel();
            this.mCheckExistTimer = null;
        }
    }

    /**
     * Idempotent while discovering. When resuming from pause, stale entries are expired first and
     * the survivors are re-sent through onUpdateDiscoveredVM, since sightings during the pause
     * raised no callbacks.
     */
    public synchronized void start(Context context) {
        CCLog.d("BLE\u306e\u63a2\u7d22\u3092\u958b\u59cb");
        if (isDiscovering()) {
            return;
        }
        this.mDiscovering = true;
        if (this.mPause) {
            this.mPause = false;
            if (!this.mDiscoveredVMs.isEmpty()) {
                updateExistDiscoverVMs();
                for (CCVendingMachine vendingMachine : this.mDiscoveredVMs) {
                    CCVMCentralManagerCallback callback = this.mCallback;
                    if (callback != null) {
                        callback.onUpdateDiscoveredVM(this, vendingMachine);
                    }
                }
            }
        }
        // The client manager is created on first start and reused; connect and GATT methods below
        // need it to exist.
        if (this.mClientManager == null) {
            this.mClientManager = new CCVMBLEClientManager(this);
        }
        // If the client is not open yet, scanning and onStart happen later in onOpened(true)
        // rather than here.
        if (!this.mClientOpened) {
            this.mClientManager.open(context);
        } else {
            startScan(context);
            startCheckExistTimerIfNeeded();
            CCVMCentralManagerCallback callback = this.mCallback;
            if (callback != null) {
                callback.onStart(this);
            }
        }
        this.mScanContext = context;
    }

    /**
     * Keeps discovered machines but stops scanning and the expiry timer; mPause also makes
     * onDiscovered skip callbacks and updateExistDiscoverVMs skip expiry.
     */
    public synchronized void pause() {
        CCLog.d("BLE\u306e\u63a2\u7d22\u3092\u4e00\u6642\u505c\u6b62");
        Context context = this.mScanContext;
        if (context != null) {
            stopScan(context, true);
        }
        stopCheckExistTimer();
        this.mPause = true;
        this.mDiscovering = false;
    }

    /**
     * Unlike pause, empties the discovered list and closes the client; mClientOpened is reset only
     * when onClosed arrives.
     */
    public synchronized void stop(Context context) {
        this.mPause = false;
        this.mDiscovering = false;
        stopScan(context);
        CCVMBLEClientManager clientManager = this.mClientManager;
        if (clientManager != null) {
            clientManager.close();
        }
        CCLog.d("BLE\u306e\u63a2\u7d22\u3092\u7d42\u4e86");
    }

    public boolean isDiscovering() {
        return this.mDiscovering;
    }

    /**
     * All hooks have empty bodies, so a subclass overrides only the events it needs.
     * onOccurUnusedBLE receives 1 when Bluetooth is disabled, or the scan error code from
     * onScanError.
     */
    public static abstract class CCVMCentralManagerCallback {
        public void onDiscoverVM(CCVMCentralManager manager, CCVendingMachine vendingMachine) {
        }

        public void onUpdateDiscoveredVM(CCVMCentralManager manager, CCVendingMachine vendingMachine) {
        }

        public void onLostVMs(CCVMCentralManager manager, List<CCVendingMachine> vendingMachines) {
        }

        public void onStart(CCVMCentralManager manager) {
        }

        public void onOccurUnusedBLE(CCVMCentralManager manager, int reason) {
        }
    }

    public void setCallback(CCVMCentralManagerCallback callback) {
        this.mCallback = callback;
    }

    public CCVMCentralManagerCallback getCallback() {
        return this.mCallback;
    }

    /**
     * Only one machine can be connecting or connected. Requesting the same machine again (same
     * identifier) is ignored; a different machine gets a request-failed will-disconnect followed
     * by did-fail-to-connect, and the existing connection is left alone. The MTU comes from CCSDK
     * and the connect timeout is 10000 ms.
     */
    public void connectVendingMachine(CCVendingMachine vendingMachine, CCCard card, CCVMSevenSegmentDisplay segmentDisplay, long waitingTime, int alwaysSelect, int cardUse) {
        CCVendingMachine machine = this.mConnectVendingMachine;
        if (machine != null) {
            if (machine.getIdentifier().compareTo(vendingMachine.getIdentifier()) == 0) {
                return;
            }
            CCLog.d("他の自動販売機に接続中のため接続失敗");
            vendingMachine.onPeripheralWillDisconnect(this, CCErrorHelper.makeRequestFailedError());
            vendingMachine.onPeripheralDidFailToConnect();
            return;
        }
        // Set before connect so that onConnected, onConnectionFailed and onDisconnected can match
        // the device against it.
        this.mConnectVendingMachine = vendingMachine;
        vendingMachine.onPeripheralWillConnect(this, card, segmentDisplay, waitingTime, alwaysSelect, cardUse);
        int mtu = CCSDK.getBluetoothMtu();
        this.mClientManager.connect(vendingMachine.getPeripheral().getDevice(), mtu, 10000L);
    }

    public void connectVendingMachine(CCVendingMachine vendingMachine, CCCard card, CCVMSevenSegmentDisplay segmentDisplay) {
        // Defaults: no waiting time, alwaysSelect 0, cardUse 1.
        connectVendingMachine(vendingMachine, card, segmentDisplay, 0L, 0, 1);
    }

    /**
     * For a machine that is connecting or connected, the BLE disconnect is requested and the
     * outcome arrives through onDisconnected. For one already in the disconnected state no BLE
     * call is made; both disconnect notifications are delivered right away with the given error.
     */
    public void disconnectVendingMachine(CCError error) {
        CCVendingMachine machine = this.mConnectVendingMachine;
        if (machine != null && machine.getState() != CCVendingMachine.CCVendingMachineStateDisconnected) {
            // Only states 1 and 2 trigger a disconnect; state 0 is handled below and any other
            // state does nothing. The field is cleared later, in onDisconnected, not here.
            if (machine.getState() == CCVendingMachine.CCVendingMachineStateConnecting || this.mConnectVendingMachine.getState() == CCVendingMachine.CCVendingMachineStateConnected) {
                CCLog.d("ペリフェラルから自分の意思で切断する");
                this.mConnectVendingMachine.onPeripheralWillDisconnect(this, error);
                this.mClientManager.disconnect(this.mConnectVendingMachine.getPeripheral().getDevice());
                return;
            }
            return;
        }
        CCVendingMachine disconnectedMachine = this.mConnectVendingMachine;
        if (disconnectedMachine != null && disconnectedMachine.getState() == CCVendingMachine.CCVendingMachineStateDisconnected) {
            this.mConnectVendingMachine.onPeripheralWillDisconnect(this, error);
            this.mConnectVendingMachine.onPeripheralDidDisconnect();
        }
    }

    public void disconnectVendingMachine() {
        disconnectVendingMachine(null);
    }

    public CCVMCentralManager(List<UUID> serviceUUIDs) {
        this.mDiscoverSevices = serviceUUIDs;
    }

    public boolean isConnectingVendingMachine() {
        return this.mConnectVendingMachine != null;
    }

    public CCVendingMachine getConnectVendingMachine() {
        return this.mConnectVendingMachine;
    }

    /**
     * Expires machines whose last sighting is more than 2000 ms old; for example, an entry updated
     * 2500 ms ago is removed and reported, while one updated exactly 2000 ms ago stays. Iterating
     * backwards keeps removals from shifting entries that have not been checked yet. One onLostVMs
     * call reports all removed machines.
     */
    public synchronized void updateExistDiscoverVMs() {
        if (this.mPause) {
            return;
        }
        Date now = new Date();
        List<CCVendingMachine> lostVMs = new ArrayList<>();
        for (int i = this.mDiscoveredVMs.size() - 1; i >= 0; i--) {
            CCVendingMachine machine = this.mDiscoveredVMs.get(i);
            if (2000 < now.getTime() - machine.getUpdateDate().getTime()) {
                lostVMs.add(machine);
                this.mDiscoveredVMs.remove(machine);
            }
        }
        if (lostVMs.size() > 0 && this.mCallback != null) {
            this.mCallback.onLostVMs(this, lostVMs);
        }
    }

    /**
     * Runs from the check-exist timer. The list is copied before clearing, so the callback gets
     * its own list, and the timer field is reset so a later sighting can arm a new one.
     */
    public synchronized void lostVM() {
        CCLog.d("自動販売機が近くにない状態になった");
        if (this.mDiscoveredVMs.size() > 0) {
            List<CCVendingMachine> lostVMs = new ArrayList<>(this.mDiscoveredVMs);
            this.mDiscoveredVMs.clear();
            if (this.mCallback != null) {
                this.mCallback.onLostVMs(this, lostVMs);
            }
        }
        this.mCheckExistTimer = null;
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<CCVendingMachine> getVendingMachines() {
        return this.mDiscoveredVMs;
    }

    @Override
    public void onChangeEnabled(CCVMBLEClientManager manager, boolean enabled) {
        // Losing Bluetooth performs a full stop, which clears the discovered list without
        // onLostVMs, then reports reason 1.
        if (!enabled) {
            stop(this.mScanContext);
            if (this.mCallback != null) {
                this.mCallback.onOccurUnusedBLE(this, 1);
            }
        }
    }

    @Override
    public void onClosed(CCVMBLEClientManager manager) {
        this.mClientOpened = false;
    }

    @Override
    public void onConnected(CCVMBLEClientManager manager, BluetoothDevice device) {
        CCSDK.appendFileLog("BLE_CONNECT");
        CCLog.d("ペリフェラルに接続完了 " + device.getAddress());
        // Identifiers are name-based UUIDs built from the device address bytes, the same
        // derivation onDiscovered uses, so the same address always gives the same UUID.
        UUID uuid = UUID.nameUUIDFromBytes(device.getAddress().getBytes());
        CCVendingMachine connectedMachine = this.mConnectVendingMachine;
        if (connectedMachine != null && connectedMachine.getIdentifier().equals(uuid)) {
            this.mConnectVendingMachine.onPeripheralDidConnect();
        }
    }

    @Override
    public void onConnectionFailed(CCVMBLEClientManager manager, boolean timeout, boolean connectFailed) {
        CCError error;
        // connectFailed takes precedence over timeout; if neither is set the error is unknown.
        if (connectFailed) {
            error = CCErrorHelper.makeRequestFailedError();
        } else if (timeout) {
            error = CCErrorHelper.makeTimeoutError();
        } else {
            error = CCErrorHelper.makeUnknownError();
        }
        CCVendingMachine machine = this.mConnectVendingMachine;
        // The field is cleared before the callbacks, so isConnectingVendingMachine() is already
        // false while they run.
        this.mConnectVendingMachine = null;
        if (machine != null) {
            machine.onPeripheralWillDisconnect(this, error);
            machine.onPeripheralDidDisconnect();
        }
    }

    @Override
    public void onDisconnected(CCVMBLEClientManager manager, BluetoothDevice device) {
        CCSDK.appendFileLog("BLE_DISCONNECT");
        CCLog.d("ペリフェラルから切断");
        UUID uuid = UUID.nameUUIDFromBytes(device.getAddress().getBytes());
        CCVendingMachine connectedMachine = this.mConnectVendingMachine;
        // Disconnects from any device other than the recorded machine are ignored.
        if (connectedMachine != null && connectedMachine.getIdentifier().equals(uuid)) {
            CCError error = CCErrorHelper.makeDisconnectError();
            CCVendingMachine machine = this.mConnectVendingMachine;
            this.mConnectVendingMachine = null;
            machine.onPeripheralWillDisconnect(this, error);
            machine.onPeripheralDidDisconnect();
        }
    }

    @Override
    public synchronized void onDiscovered(CCVMBLEClientManager manager, BluetoothDevice device, int rssi, CCVMBLEScanRecord advertisementData) {
        // An RSSI of 127 is not treated as a sighting: no machine is added or refreshed, but
        // expiry and the timer still run.
        if (127 == rssi) {
            updateExistDiscoverVMs();
            startCheckExistTimerIfNeeded();
            return;
        }
        byte[] byte_data = advertisementData.getBytes();
        CCVMAdvertiseInfo advertiseInfo;
        try {
            // Advertisements that fail to parse are skipped like the 127 case, so non-matching
            // devices never enter the list.
            advertiseInfo = new CCVMAdvertiseInfo(CCVMBLEScanRecord.parseFromBytes(advertisementData.getBytes()), CCSDK.isConnectEmulator());
        } catch (CCException e) {
            updateExistDiscoverVMs();
            startCheckExistTimerIfNeeded();
            return;
        }
        UUID uuid = UUID.nameUUIDFromBytes(device.getAddress().getBytes());
        Iterator<CCVendingMachine> it = this.mDiscoveredVMs.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            CCVendingMachine machine = it.next();
            // A known machine gets fresh RSSI, advertisement data and timestamp; since its
            // timestamp is now current, the following expiry pass can only remove other machines.
            if (machine.getIdentifier().compareTo(uuid) == 0) {
                machine.setRSSI(rssi);
                machine.getPeripheral().setRSSI(rssi);
                machine.getPeripheral().setAdvertisementData(byte_data);
                machine.setAdvertiseInfo(advertiseInfo);
                machine.setUpdateDate(new Date());
                updateExistDiscoverVMs();
                startCheckExistTimerIfNeeded();
                // While paused the list is still updated but listeners are not told.
                if (!this.mPause && this.mCallback != null) {
                    this.mCallback.onUpdateDiscoveredVM(this, machine);
                }
                return;
            }
        }
        // New machines are created with mScanContext, the context from the latest start().
        CCVMPeripheral peripheral = new CCVMPeripheral(device, this);
        peripheral.setRSSI(rssi);
        peripheral.setAdvertisementData(byte_data);
        CCVendingMachine vendingMachine = new CCVendingMachine(this.mScanContext, peripheral, this);
        vendingMachine.setAdvertiseInfo(advertiseInfo);
        vendingMachine.setRSSI(rssi);
        vendingMachine.setUpdateDate(new Date());
        this.mDiscoveredVMs.add(vendingMachine);
        updateExistDiscoverVMs();
        startCheckExistTimerIfNeeded();
        if (!this.mPause && this.mCallback != null) {
            this.mCallback.onDiscoverVM(this, vendingMachine);
        }
    }

    @Override
    public void onScanError(CCVMBLEClientManager manager, int error) {
        // Pausing instead of stopping keeps the discovered machines and the open client, so
        // start() can resume scanning.
        pause();
        if (this.mCallback != null) {
            this.mCallback.onOccurUnusedBLE(this, error);
        }
    }

    @Override
    public void onDiscoveredServices(CCVMBLEClientManager manager, BluetoothDevice device, int status) {
        CCVMPeripheral peripheral = this.mPeripheral;
        if (peripheral != null) {
            List<CCVMBLEServiceInfo> services = manager.getServices();
            CCError error = null;
            // Timeout status maps to a timeout error; any other nonzero status, or a zero status
            // with no service list, maps to an unknown error. The peripheral always gets a UUID
            // list, which is empty when services is null.
            if (status == CCVMBLEClientManager.GATT_ERROR_BLE_TIMEOUT) {
                error = CCErrorHelper.makeTimeoutError();
            } else if (status != 0 || services == null) {
                error = CCErrorHelper.makeUnknownError();
            }
            List<UUID> serviceUUIDs = new ArrayList<>();
            if (services != null) {
                for (CCVMBLEServiceInfo serviceInfo : services) {
                    serviceUUIDs.add(serviceInfo.getUUID());
                }
            }
            this.mPeripheral.onDiscoverServices(this, serviceUUIDs, error);
        }
    }

    @Override
    public void onReadCharacteristic(CCVMBLEClientManager manager, UUID serviceUUID, UUID characteristicUUID, byte[] value, int status) {
        CCError error;
        if (this.mPeripheral != null) {
            // Same status mapping as the other GATT callbacks: the timeout code gives a timeout
            // error, other nonzero codes give an unknown error, and 0 gives no error.
            if (status == CCVMBLEClientManager.GATT_ERROR_BLE_TIMEOUT) {
                error = CCErrorHelper.makeTimeoutError();
            } else if (status != 0) {
                error = CCErrorHelper.makeUnknownError();
            } else {
                error = null;
            }
            this.mPeripheral.onUpdateValueForCharacteristic(this, serviceUUID, characteristicUUID, value, error);
        }
    }

    @Override
    public void onSetNotifyChanged(CCVMBLEClientManager manager, UUID serviceUUID, UUID characteristicUUID, int status) {
        CCError error;
        if (this.mPeripheral != null) {
            if (status == CCVMBLEClientManager.GATT_ERROR_BLE_TIMEOUT) {
                error = CCErrorHelper.makeTimeoutError();
            } else if (status != 0) {
                error = CCErrorHelper.makeUnknownError();
            } else {
                error = null;
            }
            this.mPeripheral.onUpdateNotificationStateForCharacteristic(this, serviceUUID, characteristicUUID, error);
        }
    }

    @Override
    public void onNotifyCharacteristic(CCVMBLEClientManager manager, UUID serviceUUID, UUID characteristicUUID, byte[] value) {
        if (this.mPeripheral != null) {
            CCError error = null;
            // A notification with no value is still forwarded, paired with an unknown error.
            if (value == null) {
                error = CCErrorHelper.makeUnknownError();
            }
            this.mPeripheral.onNotidyValueForCharacteristic(this, serviceUUID, characteristicUUID, value, error);
        }
    }

    @Override
    public void onWriteCharacteristic(CCVMBLEClientManager manager, UUID serviceUUID, UUID characteristicUUID, int status) {
        CCError error;
        if (this.mPeripheral != null) {
            if (status == CCVMBLEClientManager.GATT_ERROR_BLE_TIMEOUT) {
                error = CCErrorHelper.makeTimeoutError();
            } else if (status != 0) {
                error = CCErrorHelper.makeUnknownError();
            } else {
                error = null;
            }
            this.mPeripheral.onWriteValueForCharacteristic(this, serviceUUID, characteristicUUID, error);
        }
    }

    @Override
    public synchronized void onOpened(CCVMBLEClientManager manager, boolean opened) {
        // Marks the client open only on success, so the next start() scans directly instead of
        // reopening; on failure scanning stops and the list is cleared.
        if (opened) {
            startScan(this.mScanContext);
            if (this.mCallback != null) {
                this.mCallback.onStart(this);
            }
            this.mClientOpened = true;
            return;
        }
        stopScan(this.mScanContext);
        this.mClientOpened = false;
    }

    @Nullable
    private CCVMBLEServiceInfo getService(UUID serviceUUID) {
        List<CCVMBLEServiceInfo> serviceInfos = this.mClientManager.getServices();
        if (serviceInfos != null) {
            for (CCVMBLEServiceInfo serviceInfo : serviceInfos) {
                if (serviceInfo.getUUID().compareTo(serviceUUID) == 0) {
                    return serviceInfo;
                }
            }
            return null;
        }
        return null;
    }

    @Nullable
    private CCVMBLECharacteristicInfo getCharacteristic(UUID _characteristicUUID, UUID _serviceUUID) {
        CCVMBLEServiceInfo serviceInfo = getService(_serviceUUID);
        if (serviceInfo != null) {
            return serviceInfo.getCharacteristic(_characteristicUUID);
        }
        return null;
    }

    @Nullable
    public List<CCVMBLECharacteristicInfo> getCharacteristicsForServiceUUID(UUID _serviceUUID) {
        CCVMBLEServiceInfo serviceInfo = getService(_serviceUUID);
        if (serviceInfo != null) {
            return serviceInfo.getCharacteristics();
        }
        return null;
    }

    /**
     * The request targets the device of the connected machine, not the peripheral argument, so a
     * machine must be recorded by connectVendingMachine first.
     */
    public void discoverServices(CCVMPeripheral peripheral, @Nullable List<UUID> serviceUUIDs, long timeout) {
        this.mPeripheral = peripheral;
        this.mClientManager.discoverServices(this.mConnectVendingMachine.getPeripheral().getDevice(), serviceUUIDs, timeout);
    }

    /**
     * No BLE request is made; after a 10 ms delay on a Handler bound to the calling thread's
     * Looper, the cached services are checked. The peripheral gets the service UUID when the
     * service exists and every listed characteristic is present (a null list requires only the
     * service), otherwise a null UUID.
     */
    public void discoverCharacteristics(CCVMPeripheral peripheral, @Nullable List<UUID> _characteristicUUIDs, UUID _serviceUUID, long timeout) {
        this.mPeripheral = peripheral;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean found = false;
                CCVMBLEServiceInfo serviceInfo = CCVMCentralManager.this.getService(_serviceUUID);
                if (serviceInfo != null) {
                    if (_characteristicUUIDs != null) {
                        for (UUID _characteristicUUID : _characteristicUUIDs) {
                            if (serviceInfo.getCharacteristic(_characteristicUUID) == null) {
                                CCLog.d("notfound characteristic : " + _characteristicUUID.toString());
                                // the first missing characteristic reports the service as not found
                                CCVMCentralManager.this.mPeripheral.onDiscoverCharacteristicsForService(CCVMCentralManager.this, null, null);
                                return;
                            }
                        }
                    }
                    found = true;
                }
                // mPeripheral is read when the task runs, so a request made within the 10 ms delay
                // receives this result instead.
                CCVMPeripheral currentPeripheral = CCVMCentralManager.this.mPeripheral;
                UUID uuid = null;
                if (found) {
                    uuid = serviceInfo.getUUID();
                }
                currentPeripheral.onDiscoverCharacteristicsForService(CCVMCentralManager.this, uuid, null);
            }
        }, 10L);
    }

    /**
     * Fails fast with a request-failed CCException when the characteristic is not in the cached
     * services; mPeripheral is left unchanged in that case.
     */
    public void readValue(CCVMPeripheral peripheral, UUID characteristicUUID, UUID serviceUUID, long timeout) throws CCException {
        if (getCharacteristic(characteristicUUID, serviceUUID) == null) {
            CCError error = CCErrorHelper.makeRequestFailedError();
            throw new CCException(error);
        }
        this.mPeripheral = peripheral;
        this.mClientManager.readCharacteristic(serviceUUID, characteristicUUID, timeout);
    }

    /**
     * Same cached-characteristic precondition as readValue; the result arrives through
     * onSetNotifyChanged.
     */
    public void setNotifyValue(CCVMPeripheral peripheral, boolean enabled, UUID characteristicUUID, UUID serviceUUID, long timeout) throws CCException {
        if (getCharacteristic(characteristicUUID, serviceUUID) == null) {
            CCError error = CCErrorHelper.makeRequestFailedError();
            throw new CCException(error);
        }
        this.mPeripheral = peripheral;
        this.mClientManager.setNotifyValue(serviceUUID, characteristicUUID, enabled, timeout);
    }

    /**
     * Same cached-characteristic precondition as readValue; completion arrives through
     * onWriteCharacteristic.
     */
    public void writeValue(CCVMPeripheral peripheral, byte[] value, UUID characteristicUUID, UUID serviceUUID, long timeout) throws CCException {
        if (getCharacteristic(characteristicUUID, serviceUUID) == null) {
            CCError error = CCErrorHelper.makeRequestFailedError();
            throw new CCException(error);
        }
        this.mPeripheral = peripheral;
        this.mClientManager.writeCharacteristic(serviceUUID, characteristicUUID, value, timeout);
    }

    /**
     * The client manager takes the service UUID first, so the arguments are passed in reverse
     * order; the three checks below do the same.
     */
    public boolean isReadValueForCharacteristicUUID(UUID _characteristicUUID, UUID _serviceUUID) {
        return this.mClientManager.isReadValueForCharacteristicUUID(_serviceUUID, _characteristicUUID);
    }

    public boolean isReadValueForCharacteristicUUIDString(String _characteristicUUID, String _serviceUUID) {
        return this.mClientManager.isReadValueForCharacteristicUUIDString(_serviceUUID, _characteristicUUID);
    }

    public boolean isWriteValueForCharacteristicUUID(UUID _characteristicUUID, UUID _serviceUUID) {
        return this.mClientManager.isWriteValueForCharacteristicUUID(_serviceUUID, _characteristicUUID);
    }

    public boolean isWriteValueForCharacteristicUUIDString(String _characteristicUUID, String _serviceUUID) {
        return this.mClientManager.isWriteValueForCharacteristicUUIDString(_serviceUUID, _characteristicUUID);
    }
}
