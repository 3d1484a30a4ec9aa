/*
 * Wraps one Android BluetoothDevice and routes every GATT operation through the CCVMCentralManager
 * it was built with. The manager reports results later by calling the matching on... method here,
 * which logs the event and forwards it to the callback. setCallback must be called before any
 * operation starts, because the on... methods use the callback without a null check. The object
 * also keeps the last RSSI, a bounded history of nonzero RSSI readings and the raw advertisement
 * bytes.
 */
package jp.co.galrevik.cocacolasdk;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jp.co.galrevik.cocacolasdk.ble.CCVMBLECharacteristicInfo;

class CCVMPeripheral {
    /**
     * Every method has an empty body, so a subclass overrides only the events it needs; error is
     * null on success.
     */
    public static abstract class CCVMPeripheralCallback {
        public void onDiscoverServices(CCVMPeripheral sender, List<UUID> serviceUUIDs, @Nullable CCError error) { }

        public void onDiscoverCharacteristicsForService(CCVMPeripheral sender, UUID serviceUUID, @Nullable CCError error) { }

        public void onWriteValueForCharacteristic(CCVMPeripheral sender, UUID serviceUUID, UUID characteristicUUID, @Nullable CCError error) { }

        public void onReadValueForCharacteristic(CCVMPeripheral sender, UUID serviceUUID, UUID characteristicUUID, @Nullable byte[] data, @Nullable CCError error) { }

        public void onNotidyValueForCharacteristic(CCVMPeripheral sender, UUID serviceUUID, UUID characteristicUUID, @Nullable byte[] data, @Nullable CCError error) { }

        public void onUpdateNotificationStateForCharacteristic(CCVMPeripheral sender, UUID serviceUUID, UUID characteristicUUID, @Nullable CCError error) { }

        public void onDisconnectWithError(CCVMPeripheral sender, @Nullable CCError error) { }
    }

    private static final int RSSIHistoriesMax = 10;

    /**
     * Supplies the address that getIdentifier hashes; it is assigned only in the constructor.
     */
    private BluetoothDevice mDevice;

    /**
     * Performs all discovery, read, write and notify work for this peripheral.
     */
    private CCVMCentralManager mCentralManager;

    /**
     * Holds readings oldest first; setRSSI trims it.
     */
    private List<Integer> mRSSIHistory;

    private Map<String, Integer> mReadQueues;

    private Map<String, Integer> mWriteQueues;

    /**
     * Stored as given by setAdvertisementData; getAdvertisementData returns the same array typed
     * as Object.
     */
    private byte[] mAdvertisementData;

    /**
     * The last value passed to setRSSI, including 0, which is kept out of the history.
     */
    private int mRSSI;

    private int mState;

    private CCVMPeripheralCallback mCallback;


    public CCVMPeripheral(BluetoothDevice device, CCVMCentralManager centralManager) {
        mRSSIHistory = new ArrayList<Integer>();
        mReadQueues = new HashMap<String, Integer>();
        mWriteQueues = new HashMap<String, Integer>();

        mDevice = device;
        mCentralManager = centralManager;
    }

    /**
     * Maps six known characteristic UUIDs to short labels for the log lines; any other UUID gives
     * an empty label, so the log simply omits it. Uppercasing plus a case-insensitive compare
     * makes the match independent of the string's case.
     */
    private String debugString(UUID characteristicUUID) {
        String uuid = characteristicUUID.toString().toUpperCase(Locale.ROOT);

        if (uuid.compareToIgnoreCase("11BD772D-1FC7-4F8A-B9D2-E3DCA06FD308") == 0) {
            return "[SDK⇒BT REQ]";
        }

        if (uuid.compareToIgnoreCase("2B2A5CC3-83E7-4C86-9435-4F8793DC0678") == 0) {
            return "[SDK⇒BT RES]";
        }

        if (uuid.compareToIgnoreCase("4A0E5843-55A0-4593-84E7-BA7F7D3CA3C3") == 0) {
            return "[BT⇒SDK REQ]";
        }

        if (uuid.compareToIgnoreCase("53AD7331-90A2-4626-9A26-66C49C926C37") == 0) {
            return "[BT⇒SDK RES]";
        }

        if (uuid.compareToIgnoreCase("827A230D-E143-46CF-98A2-DF5297A877F8") == 0) {
            return "[VCard RES]";
        }

        if (uuid.compareToIgnoreCase("775033F4-53D1-4191-829D-37E7A27E7618") == 0) {
            return "[VCard REQ]";
        }
        return "";
    }

    /**
     * The history cap is the larger of the adaptive advertising-out count and the control-area
     * entry sampling count. Both are read from CCSDK on every call, so changing either setting
     * changes the cap at the next setRSSI.
     */
    private int maxControlAreaEnterSamplingCount() {
        int AdaptiveCount = CCSDK.getVendingMachineControlAreaAdaptiveAdvertisingOutCount();

        return Math.max(AdaptiveCount, CCSDK.getVendingMachineControlAreaEnterSamplingCount());
    }

    public void clearRSSIHistory() {
        CCLog.d("RSSI履歴をクリア");

        mRSSIHistory.clear();
    }

    /**
     * The result arrives later through onDiscoverCharacteristicsForService.
     */
    public void discoverCharacteristics(final List<UUID> characteristicUuids,
                                        final UUID serviceUuid, long timeoutMillis) {
        mCentralManager.discoverCharacteristics(this, characteristicUuids, serviceUuid, timeoutMillis);
    }

    /**
     * The result arrives later through onDiscoverServices.
     */
    public void discoverServices(final List<UUID> serviceUuids, long timeoutMillis) {
        mCentralManager.discoverServices(this, serviceUuids, timeoutMillis);
    }

    public Object getAdvertisementData() {
        return mAdvertisementData;
    }

    public CCVMPeripheralCallback getCallback() {
        return mCallback;
    }

    @Nullable
    public List<CCVMBLECharacteristicInfo> getCharacteristicsForServiceUUID(UUID serviceUUID) {
        return mCentralManager.getCharacteristicsForServiceUUID(serviceUUID);
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * Builds a name-based UUID from the device address, so the same address always gives the same
     * identifier.
     */
    public UUID getIdentifier() {
        String bleAddress = mDevice.getAddress();

        return UUID.nameUUIDFromBytes(bleAddress.getBytes());
    }

    public int getRSSI() {
        return mRSSI;
    }

    /**
     * Returns the live list, not a copy, so callers see later setRSSI changes and their own edits
     * change the history.
     */
    public List<Integer> getRSSIHistory() {
        return mRSSIHistory;
    }

    /**
     * CharacteristicがReadバリューを持っているかをチェック
     *
     * @param serviceUUID        サービスUUID
     * @param characteristicUUID チャレクタリスティックUUID
     * @return Readバリューを持っていたらtrue
     */
    public boolean isReadValueForCharacteristicUUID(UUID serviceUUID, UUID characteristicUUID) {
        return mCentralManager.isReadValueForCharacteristicUUID(serviceUUID, characteristicUUID);
    }

    /**
     * CharacteristicがReadバリューを持っているかをチェック
     *
     * @param serviceUUID        サービスUUID(String)
     * @param characteristicUUID チャレクタリスティックUUID(String)
     * @return Readバリューを持っていたらtrue
     */
    public boolean isReadValueForCharacteristicUUIDString(String serviceUUID, String characteristicUUID) {
        return mCentralManager.isReadValueForCharacteristicUUIDString(serviceUUID, characteristicUUID);
    }

    /**
     * CharacteristicがWriteバリューを持っているかをチェック
     *
     * @param serviceUUID        サービスUUID
     * @param characteristicUUID チャレクタリスティックUUID
     * @return Writeバリューを持っていたらtrue
     */
    public boolean isWriteValueForCharacteristicUUID(UUID serviceUUID, UUID characteristicUUID) {
        return mCentralManager.isWriteValueForCharacteristicUUID(serviceUUID, characteristicUUID);
    }

    /**
     * CharacteristicがWriteバリューを持っているかをチェック
     *
     * @param serviceUUID        サービスUUID(String)
     * @param characteristicUUID チャレクタリスティックUUID(String)
     * @return Writeバリューを持っていたらtrue
     */
    public boolean isWriteValueForCharacteristicUUIDString(String serviceUUID, String characteristicUUID) {
        return mCentralManager.isWriteValueForCharacteristicUUIDString(serviceUUID, characteristicUUID);
    }

    /**
     * 切断された
     *
     * @param centralManager セントラルマネージャー
     * @param error          エラー
     */
    public void onDisconnectWithError(CCVMCentralManager centralManager, @Nullable CCError error) {
        // Throws NullPointerException if no callback has been set; the same holds for the other
        // forwarding methods below.
        mCallback.onDisconnectWithError(this, error);
    }

    /**
     * キャラクタリスティックを発見
     *
     * @param centralManager セントラルマネージャー
     * @param serviceUuid    サービスUUID
     * @param error          エラー
     */
    public void onDiscoverCharacteristicsForService(CCVMCentralManager centralManager,
                                                    UUID serviceUuid,
                                                    @Nullable CCError error) {
        mCallback.onDiscoverCharacteristicsForService(this, serviceUuid, error);
    }

    /**
     * サービスを発見
     *
     * @param centralManager セントラルマネージャー
     * @param serviceUuid    サービスUUID
     * @param error          エラー
     */
    public void onDiscoverServices(CCVMCentralManager centralManager, List<UUID> serviceUuid, @Nullable CCError error) {
        mCallback.onDiscoverServices(this, serviceUuid, error);
    }

    /**
     * Characteristicのデータが変化した
     *
     * @param centralManager     セントラルマネージャー
     * @param serviceUuid        サービスUUID
     * @param characteristicUuid キャラクタリスティックUUID
     * @param data               データ
     * @param error              エラー
     */
    public void onNotidyValueForCharacteristic(CCVMCentralManager centralManager,
                                               UUID serviceUuid,
                                               UUID characteristicUuid,
                                               byte[] data,
                                               @Nullable CCError error) {
        // Hex-dumps, file-logs and debug-logs the notified bytes before forwarding, so the trace
        // is written even if the callback throws.
        CCSDK.dump(data);
        CCSDK.appendFileLog(String.format("BLE_RESPONSE_NOTIFY(%s):%s", characteristicUuid, CCUtil.bytesToString2(data)));
        CCLog.dfmt("✅%sPeripheral didUpdateValueForCharacteristic %s data=%s",
                debugString(characteristicUuid),
                characteristicUuid.toString(),
                CCUtil.bytesToString2(data));
        mCallback.onNotidyValueForCharacteristic(this,
                serviceUuid,
                characteristicUuid,
                data,
                error);
    }

    /**
     * Notifyの通知状態が更新された
     *
     * @param centralManager     セントラルマネージャー
     * @param serviceUuid        サービスUUID
     * @param characteristicUuid キャラクタリスティックUUID
     * @param error              エラー
     */
    public void onUpdateNotificationStateForCharacteristic(CCVMCentralManager centralManager,
                                                           UUID serviceUuid,
                                                           UUID characteristicUuid,
                                                           @Nullable CCError error) {
        mCallback.onUpdateNotificationStateForCharacteristic(this,
                serviceUuid,
                characteristicUuid,
                error);
    }

    /**
     * Characteristicのデータを受信した
     *
     * @param centralManager     セントラルマネージャー
     * @param serviceUuid        サービスUUID
     * @param characteristicUuid キャラクタリスティックUUID
     * @param value              データ
     * @param error              エラー
     */
    public void onUpdateValueForCharacteristic(CCVMCentralManager centralManager,
                                               UUID serviceUuid,
                                               UUID characteristicUuid,
                                               byte[] value,
                                               @Nullable CCError error) {
        // Read results reach the callback through onReadValueForCharacteristic.
        CCSDK.dump(value);
        CCSDK.appendFileLog(String.format("BLE_RESPONSE_READ(%s):%s", characteristicUuid, value));
        CCLog.dfmt("✅%sPeripheral didUpdateValueForCharacteristic(Read) %s data=%s",
                debugString(characteristicUuid),
                characteristicUuid.toString(),
                CCUtil.bytesToString2(value));
        mCallback.onReadValueForCharacteristic(this,
                serviceUuid,
                characteristicUuid,
                value,
                error);
    }

    /**
     * Writeの結果が返ってきた
     *
     * @param centralManager     セントラルマネージャー
     * @param serviceUuid        サービスUUID
     * @param characteristicUuid キャラクタリスティックUUID
     * @param error              エラー
     */
    public void onWriteValueForCharacteristic(CCVMCentralManager centralManager,
                                              UUID serviceUuid,
                                              UUID characteristicUuid,
                                              @Nullable CCError error) {
        // Only the characteristic UUID is logged, since a write response carries no data.
        CCSDK.appendFileLog(String.format("BLE_RESPONSE_WRITE(%s)", characteristicUuid));
        CCLog.dfmt("✅⏩%sPeripheral didWriteValueForCharacteristic %s",
                debugString(characteristicUuid),
                characteristicUuid.toString());
        mCallback.onWriteValueForCharacteristic(this,
                serviceUuid,
                characteristicUuid,
                error);
    }

    /**
     * Readを実行
     *
     * @param serviceUuid        サービスUUID
     * @param characteristicUuid キャラクタリスティックUUID
     * @param timeoutMillis      タイムアウト(ミリ秒)
     * @throws CCException エラー
     */
    public void readValue(UUID serviceUuid, UUID characteristicUuid, long timeoutMillis) throws CCException {
        // The request is logged before the central manager runs it; the value comes back later
        // through onUpdateValueForCharacteristic.
        CCSDK.appendFileLog(String.format("BLE_REQUEST_READ(%s)", serviceUuid));
        CCLog.dfmt("✅%sPeripheral readValue %s",
                this.debugString(serviceUuid),
                serviceUuid.toString());
        mCentralManager.readValue(this, serviceUuid, characteristicUuid, timeoutMillis);
    }

    /**
     * 広告パラメーターをセット
     *
     * @param advertisementData 広告パラメーター
     */
    public void setAdvertisementData(final byte[] advertisementData) {
        mAdvertisementData = advertisementData;
    }

    /**
     * デリゲートをセット
     *
     * @param callback デリゲート
     */
    public void setCallback(final CCVMPeripheralCallback callback) {
        mCallback = callback;
    }

    /**
     * 通知を有効/無効
     *
     * @param isNotify           有効(true)/無効(false)
     * @param serviceUuid        サービスUUID
     * @param characteristicUuid キャラクタリスティックUUID
     * @param timeoutMillis      タイムアウト(ミリ秒)
     * @throws CCException エラー
     */
    public void setNotifyValue(boolean isNotify, UUID serviceUuid, UUID characteristicUuid, long timeoutMillis) throws CCException {
        // Completion is reported through onUpdateNotificationStateForCharacteristic.
        mCentralManager.setNotifyValue(this, isNotify, serviceUuid, characteristicUuid, timeoutMillis);
    }

    /**
     * RSSIをセット
     *
     * @param rssi RSSI
     */
    public void setRSSI(int rssi) {
        mRSSI = rssi;

        // A reading of 0 updates mRSSI but is not added to the history.
        if (0 != rssi) {
            mRSSIHistory.add(rssi);

            int maxCount = maxControlAreaEnterSamplingCount();
            // Removes at most one oldest entry per call: with a cap of 5, the sixth nonzero
            // reading pushes out the first and the list stays at 5. If the cap is lowered, the
            // list keeps its current length rather than shrinking.
            if (maxCount < mRSSIHistory.size()) {
                mRSSIHistory.remove(0);
            }
        }
    }

    /**
     * Writeを実行
     *
     * @param data               送信するデータ
     * @param serviceUuid        サービスUUID
     * @param characteristicUuid キャラクタリスティックUUID
     * @param timeoutMillis      タイムアウト(ミリ秒)
     * @throws CCException エラー
     */
    public void writeValue(byte[] data, UUID serviceUuid, UUID characteristicUuid, long timeoutMillis) throws CCException {
        CCSDK.dump(data);
        CCSDK.appendFileLog(String.format("BLE_REQUEST_WRITE(%s):%s", serviceUuid, CCUtil.bytesToString2(data)));
        CCLog.dfmt("✅⏪%sPeripheral writeValue %s data=%s",
                this.debugString(serviceUuid),
                serviceUuid.toString(),
                CCUtil.bytesToString2(data));
        // Hands the write to the central manager; completion comes back through
        // onWriteValueForCharacteristic.
        mCentralManager.writeValue(this, data, serviceUuid, characteristicUuid, timeoutMillis);
    }
}
