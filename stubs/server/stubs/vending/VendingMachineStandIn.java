// Stand-in for a vending machine, a Bluetooth LE device of the "new CA" kind, not part of the app.
// It has its own products, prices, stock, deposit and sales, and answers the SDK's commands through
// Robolectric's Bluetooth shadows: {@link #advertise} hands scan results (service UUID and the
// 5-byte manufacturer data of company 0x02BB) to the running scans, a connect to its address opens
// its GATT service, writes to it reach this machine, and its notifications are posted back on the
// main looper. Frames: commands [u16 n+5][seq][u16 cmd][u16 n][body], responses
// [u16 size][seq][u16 cmd][u16 1+n][err][body] (no error byte for 0x41, 0x42, 0x0F00), BCD
// big-endian. Machine-initiated commands (0x82 to 0x85) go one at a time on UIO_U_COM, each waiting
// for the app's ack on UIO_D_RSLT. A purchase is recorded on the buyer's card through the card
// emulation the app relays to the card server (see stubs.cardserver.CardServerStandIn), then
// reported with 0x84 (system 1, service 3; service 4 for a ticket use). With change charge set (the connect's
// charge type 1 or 3, or a 0x0C of type 1), the change of a cash sale goes to the connected account as PIO server
// responses (0x84 system 2 / service 1: account open, charge start, completion with the amount).
package stubs.vending;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

public final class VendingMachineStandIn {

    public static final UUID SERVICE = UUID.fromString("0A37B48B-BC03-42F6-972F-34A3259DA6EF");
    public static final UUID REGION = UUID.fromString("F1FB2A7C-C58A-4F7C-A24E-88607B447AD9");
    static final UUID UIO_D_COM = UUID.fromString("11BD772D-1FC7-4F8A-B9D2-E3DCA06FD308");
    static final UUID UIO_U_RSLT = UUID.fromString("2B2A5CC3-83E7-4C86-9435-4F8793DC0678");
    static final UUID UIO_U_COM = UUID.fromString("4A0E5843-55A0-4593-84E7-BA7F7D3CA3C3");
    static final UUID UIO_D_RSLT = UUID.fromString("53AD7331-90A2-4626-9A26-66C49C926C37");
    static final UUID PIO_D = UUID.fromString("9711CDE0-F312-4DA1-AF8F-EDE99972A3BF");
    static final UUID PIO_U = UUID.fromString("79D4CE25-1E76-4E90-90AF-EEB5379F089B");
    static final UUID VCARD_D = UUID.fromString("827A230D-E143-46CF-98A2-DF5297A877F8");
    static final UUID VCARD_U = UUID.fromString("775033F4-53D1-4191-829D-37E7A27E7618");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** A product column: code, temperature (0 cold, 1 hot; a cup machine's 1 ice, 2 hot), price, stock. */
    private static final class Slot {
        final long code;
        final int temperature;
        final int price;
        int stock;

        Slot(long code, int temperature, int price, int stock) {
            this.code = code;
            this.temperature = temperature;
            this.price = price;
            this.stock = stock;
        }
    }

    private final String mAddress;
    private final int mMajor;
    private final int mMinor;
    private final List<Slot> mSlots = new ArrayList<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final SecureRandom mRandom = new SecureRandom();
    /** The authentication key the machine is provisioned with, the SDK's as found in the sources. */
    private byte[] mKey = new byte[16];
    /** The machine's kind in its advertisement and machine info (0x42): 0 can/bottle machine, 1 cup machine. */
    private int mType = 1;
    private int mDeposit;
    private int mSales;
    private int mSalesCount;
    private int mAuthNumber;
    private final List<Integer> mCommands = new ArrayList<>();
    private final List<Integer> mSequences = new ArrayList<>();

    private BluetoothAdapter mAdapter;
    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mApp;
    private BluetoothGattService mService;
    private final Set<UUID> mNotifying = new HashSet<>();
    private byte[] mSeed;
    private boolean mAuthorized;
    private byte[] mOneTimeHardwareNo;
    private final Deque<byte[]> mOutbox = new ArrayDeque<>();
    private boolean mAwaitingAck;
    private int mOutSequence;
    private int mCardSequence;
    private int mListIndex;
    private Consumer<byte[]> mCardReply;
    /** Set to specified-amount charge (0x0C charge type 2): the money put in can go to the connected account. */
    private boolean mSpecifiedCharge;
    /** Set to change charge: the change of a cash sale goes to the connected account. */
    private boolean mChangeCharge;
    /** The column just sold by its button, until the app confirms that selection for cash (0x05). */
    private Slot mButtonSale;
    /** Told the product code of each sale paid through the app (Pay, pass, ticket), as the backend learns of it. */
    private LongConsumer mOnAppSale;

    public VendingMachineStandIn(String address, int major, int minor) {
        mAddress = address;
        mMajor = major;
        mMinor = minor;
    }

    public VendingMachineStandIn addProduct(long code, int temperature, int price, int stock) {
        mSlots.add(new Slot(code, temperature, price, stock));
        return this;
    }

    /** Provisions another authentication key, as a machine of another operator would have. */
    public VendingMachineStandIn setKey(byte[] key) {
        mKey = key.clone();
        return this;
    }

    /** Makes this a machine of the given kind: 0 can/bottle machine, 1 cup machine. */
    public VendingMachineStandIn setType(int type) {
        mType = type;
        return this;
    }

    /** Tells the listener of each sale the app paid for (Pay, pass, ticket) once the product has dropped. */
    public VendingMachineStandIn onAppSale(LongConsumer listener) {
        mOnAppSale = listener;
        return this;
    }

    /** Makes the machine reachable: connects to its address come to it. */
    public VendingMachineStandIn install(Context context) {
        mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        mDevice = mAdapter.getRemoteDevice(mAddress);
        shadowOf(mDevice).setGattConnectionInterceptor(this::onNewGattConnection);
        return this;
    }

    public String address() {
        return mAddress;
    }

    public int stock(long code, int temperature) {
        Slot slot = slot(code, temperature);
        return slot == null ? 0 : slot.stock;
    }

    public int deposit() {
        return mDeposit;
    }

    public int sales() {
        return mSales;
    }

    public int salesCount() {
        return mSalesCount;
    }

    /** The charge authentication number last issued (0x0C). */
    public int authNumber() {
        return mAuthNumber;
    }

    /** Commands received from the app, in order. */
    public List<Integer> commands() {
        return new ArrayList<>(mCommands);
    }

    /** Sequence numbers of those commands. */
    public List<Integer> sequences() {
        return new ArrayList<>(mSequences);
    }

    /** Sends an error response for the given command now, whether or not the app asked for it. */
    public void strayResponse(int command) {
        respond(command, 0, 1, new byte[0]);
    }

    public boolean isConnected() {
        return mGatt != null;
    }

    /** One advertisement, seen by every running scan whose filters match, at this signal strength. */
    public void advertise(int rssi) {
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(new byte[] {0x02, 0x01, 0x06}, 0, 3);
        ad.write(0x11);
        ad.write(0x07);
        ByteBuffer uuid = ByteBuffer.allocate(16);
        uuid.putLong(SERVICE.getMostSignificantBits()).putLong(SERVICE.getLeastSignificantBits());
        byte[] be = uuid.array();
        for (int i = 15; i >= 0; i--) {
            ad.write(be[i]);
        }
        // spec type 2 (new CA); strength 2, not linked, the machine's type, not next generation
        byte[] info = {0x02, (byte) (0x80 | mType << 1), (byte) mMajor, (byte) (mMinor >> 8), (byte) mMinor};
        ad.write(info.length + 3);
        ad.write(0xFF);
        ad.write(0xBB);
        ad.write(0x02);
        ad.write(info, 0, info.length);
        deliver(mDevice, ad.toByteArray(), rssi);
    }

    /** One iBeacon advertisement of the vending machine region, from the machine's beacon unit. */
    public void advertiseBeacon(String beaconAddress, int rssi) {
        ByteBuffer ad = ByteBuffer.allocate(30);
        ad.put(new byte[] {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        ad.putLong(REGION.getMostSignificantBits()).putLong(REGION.getLeastSignificantBits());
        ad.putShort((short) mMajor).putShort((short) mMinor).put((byte) -59);
        deliver(mAdapter.getRemoteDevice(beaconAddress), ad.array(), rssi);
    }

    private void deliver(BluetoothDevice device, byte[] advertisement, int rssi) {
        // Android hands over the advertisement and scan response, 62 bytes padded with zeros.
        ScanRecord record = ScanRecord.parseFromBytes(Arrays.copyOf(advertisement, 62));
        ScanResult result = new ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(mAdapter.getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            List<ScanFilter> filters = scan.scanFilters();
            boolean match = filters == null || filters.isEmpty();
            for (int i = 0; filters != null && i < filters.size() && !match; i++) {
                match = filters.get(i).matches(result);
            }
            if (match) {
                ScanCallback callback = scan.scanCallback();
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /**
     * A customer presses the product button: the machine reports the selection (0x82) and, when
     * the money put in covers the price of a column in stock, drops the product and keeps the
     * change; the purchase then goes on the connected buyer's card and is reported (0x84 1/3).
     */
    public void pressButton(long code, int temperature) {
        send(0x82, concat(bcd(code, 3), new byte[] {(byte) (temperature << 4)}));
        Slot slot = slot(code, temperature);
        if (slot != null && slot.stock > 0 && mDeposit >= slot.price) {
            mButtonSale = slot;
            vend(slot, true);
        }
    }

    /** A customer puts money in: 0x85 deposit. */
    public void insertMoney(int yen) {
        mDeposit += yen;
        send(0x85, bcd(mDeposit, 2));
    }

    /**
     * The customer ends a specified-amount charge at the machine: the money put in goes to the connected account,
     * told as PIO server responses (0x84 system 2 / service 1): charge started (2), then charge completed (0) with
     * the amount (BCD6; only a completion carries one).
     */
    public void chargeDeposit() {
        if (!mSpecifiedCharge) {
            return;
        }
        mSpecifiedCharge = false;
        send(0x84, new byte[] {0x02, 0x01, 0x00, 0x02});
        send(0x84, concat(new byte[] {0x02, 0x01, 0x00, 0x00}, bcd(mDeposit, 3)));
        mDeposit = 0;
    }

    /** The machine hands an 88h log file to the app on PIO_U: [0x88][u16 length][file]. */
    public void sendLog(byte[] file) {
        ByteBuffer frame = ByteBuffer.allocate(3 + file.length);
        frame.put((byte) 0x88).putShort((short) file.length).put(file);
        notifyApp(PIO_U, frame.array());
    }

    /** The link drops from the machine's side. */
    public void dropLink() {
        if (mGatt != null) {
            shadowOf(mGatt).notifyDisconnection(mAddress);
        }
    }

    // region link

    private void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        mService = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[] {UIO_D_COM, UIO_D_RSLT, PIO_D, VCARD_D}) {
            mService.addCharacteristic(new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        for (UUID uuid : new UUID[] {UIO_U_RSLT, UIO_U_COM, PIO_U, VCARD_U}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            mService.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
        }
        shadow.addDiscoverableService(mService);
        mApp = shadow.getGattCallback();
        shadow.setGattCallback(new Router());
        mMain.post(() -> {
            mGatt = gatt;
            shadow.notifyConnection(mAddress);
        });
    }

    private void resetSession() {
        mGatt = null;
        mNotifying.clear();
        mSeed = null;
        mAuthorized = false;
        mOneTimeHardwareNo = null;
        mOutbox.clear();
        mAwaitingAck = false;
        mCardReply = null;
        mButtonSale = null;
        mSpecifiedCharge = false;
        mChangeCharge = false;
    }

    /**
     * Sits between the shadow and the app's callback: writes and state changes reach the machine.
     * The shadow answers inside the GATT call; a phone's stack answers afterwards, so each answer
     * is posted to the main looper.
     */
    private final class Router extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mMain.post(() -> {
                if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    resetSession();
                }
                mApp.onConnectionStateChange(gatt, status, newState);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mMain.post(() -> mApp.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            mMain.post(() -> mApp.onMtuChanged(gatt, mtu, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            mMain.post(() -> mApp.onCharacteristicRead(gatt, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            boolean enable = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mMain.post(() -> {
                if (enable) {
                    mNotifying.add(d.getCharacteristic().getUuid());
                } else {
                    mNotifying.remove(d.getCharacteristic().getUuid());
                }
                mApp.onDescriptorWrite(gatt, d, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            UUID uuid = c.getUuid();
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            mMain.post(() -> {
                mApp.onCharacteristicWrite(gatt, c, status);
                onWrite(uuid, value);
            });
        }
    }

    private void notifyApp(UUID uuid, byte[] value) {
        mMain.post(() -> {
            if (mGatt == null || !mNotifying.contains(uuid)) {
                return;
            }
            BluetoothGattCharacteristic c = mService.getCharacteristic(uuid);
            c.setValue(value);
            mApp.onCharacteristicChanged(mGatt, c);
        });
    }

    private void onWrite(UUID uuid, byte[] value) {
        if (mGatt == null) {
            return;
        }
        if (UIO_D_COM.equals(uuid)) {
            onCommand(value);
        } else if (UIO_D_RSLT.equals(uuid)) {
            // ack of a machine command: [00 06][seq][cmd][00 01][result]
            mAwaitingAck = false;
            sendNext();
        } else if (VCARD_D.equals(uuid) && value.length >= 3 && mCardReply != null
                && (value[2] & 0xFF) == mCardSequence) {
            Consumer<byte[]> reply = mCardReply;
            mCardReply = null;
            reply.accept(Arrays.copyOfRange(value, 3, value.length));
        }
    }

    /** Queues a machine command on UIO_U_COM; the next goes once the app has acked this one. */
    private void send(int command, byte[] body) {
        mOutSequence = (mOutSequence + 1) & 0xFF;
        mOutbox.add(frame(command, mOutSequence, body));
        if (!mAwaitingAck) {
            sendNext();
        }
    }

    private void sendNext() {
        byte[] next = mOutbox.poll();
        if (next != null) {
            mAwaitingAck = true;
            notifyApp(UIO_U_COM, next);
        }
    }

    /** Card emulation: the request goes up on VCARD_U, the app relays the card server's reply on VCARD_D. */
    private void cardRequest(byte[] body, Consumer<byte[]> onReply) {
        mCardSequence = (mCardSequence + 1) & 0xFF;
        mCardReply = onReply;
        ByteBuffer frame = ByteBuffer.allocate(3 + body.length);
        frame.putShort((short) (body.length + 1)).put((byte) mCardSequence).put(body);
        notifyApp(VCARD_U, frame.array());
    }

    // endregion

    // region commands

    private void onCommand(byte[] frame) {
        if (frame.length < 7) {
            return;
        }
        ByteBuffer in = ByteBuffer.wrap(frame);
        int size = in.getShort() & 0xFFFF;
        int sequence = in.get() & 0xFF;
        int command = in.getShort() & 0xFFFF;
        int length = in.getShort() & 0xFFFF;
        if (size != frame.length - 2 || length != frame.length - 7) {
            return;
        }
        byte[] body = Arrays.copyOfRange(frame, 7, frame.length);
        mCommands.add(command);
        mSequences.add(sequence);
        if (!mAuthorized && command != 0x01 && command != 0x02) {
            respond(command, sequence, 1, new byte[0]);
            return;
        }
        switch (command) {
            case 0x01:
                mSeed = new byte[16];
                mRandom.nextBytes(mSeed);
                respond(command, sequence, 0, mSeed);
                break;
            case 0x02: {
                byte[] data = Arrays.copyOfRange(body, Math.max(0, body.length - 32), body.length);
                mAuthorized = mSeed != null && body.length >= 32 && Arrays.equals(data, digest(mSeed));
                respond(command, sequence, mAuthorized ? 0 : 1, new byte[0]);
                break;
            }
            case 0x0F00:
                respondWithoutError(command, sequence, deviceInfo());
                break;
            case 0x10:
                if (body.length < 42) {
                    respond(command, sequence, 0x10, new byte[] {0});
                } else {
                    mOneTimeHardwareNo = Arrays.copyOfRange(body, 6, 38);
                    // charge type (bits 6-5): 1 change, 2 deposit, 3 both
                    int chargeType = (body[38] & 0x60) >> 5;
                    mChangeCharge = chargeType == 1 || chargeType == 3;
                    respond(command, sequence, 1, new byte[] {0});
                }
                break;
            case 0x08:
            case 0x09:
                respond(command, sequence, 0, new byte[0]);
                break;
            case 0x41:
                // charge, pay, digital ticket, loyalty, receipt, beacon, Bluetooth
                respondWithoutError(command, sequence, new byte[] {0x7F, 0x00});
                break;
            case 0x42:
                respondWithoutError(command, sequence, machineInfo());
                break;
            case 0x03:
                productList(sequence, body.length == 1 && (body[0] & 0x80) != 0);
                break;
            case 0x04:
                respond(command, sequence, 0, new byte[0]);
                break;
            case 0x05:
                select(sequence, body);
                break;
            case 0x07:
                respond(command, sequence, 0, new byte[0]);
                byte[] disconnect = new byte[26];
                disconnect[0] = (byte) 0x80;
                send(0x83, disconnect);
                break;
            case 0x0C:
                charge(sequence, body);
                break;
            default:
                respond(command, sequence, 1, new byte[0]);
                break;
        }
    }

    private byte[] digest(byte[] seed) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(seed);
            sha.update(mKey);
            return sha.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] deviceInfo() {
        ByteBuffer out = ByteBuffer.allocate(30);
        out.put(Arrays.copyOf("STANDIN".getBytes(), 10)).put(Arrays.copyOf("VM-BT".getBytes(), 10));
        out.putInt(mMinor).put(bcd(200, 2)).put(bcd(110, 2)).put(bcd(320, 2));
        return out.array();
    }

    private byte[] machineInfo() {
        ByteBuffer out = ByteBuffer.allocate(15 + 4 + 25);
        out.put(bcd(mMajor * 100000L + mMinor, 5)).put(bcd(1300000000L + mMinor, 5)).put(bcd(1, 1)).put(bcd(130001, 3));
        // money brands: cash (1) and the app's payment (1001)
        out.put((byte) 2).put(bcd(1, 2)).put(bcd(1001, 2));
        // maker 1, specification 2 / the machine's type, year 2023 release 1, R/W 1, R/W maker 1, V33 0x11
        out.put(bcd(1, 1)).put((byte) (0x20 | mType)).put((byte) 0x20).put((byte) 0x31).put((byte) 1).put((byte) 1).put((byte) 0x11);
        out.put(new byte[] {1, 0, 0, 0, 0, 0}).put(new byte[12]);
        return out.array();
    }

    /** Two products a frame: frame 1 begins, 2 continues, 3 ends. */
    private void productList(int sequence, boolean more) {
        int first = more ? mListIndex : 0;
        int end = Math.min(first + 2, mSlots.size());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(end == mSlots.size() ? 3 : (first == 0 ? 1 : 2));
        for (int i = first; i < end; i++) {
            Slot slot = mSlots.get(i);
            byte[] code = bcd(slot.code, 3);
            out.write(code, 0, 3);
            out.write(slot.temperature << 4 | (slot.stock > 0 ? 0 : 1));
            byte[] price = bcd(slot.price, 2);
            out.write(price, 0, 2);
            for (int m = 0; m < 8; m++) {
                out.write(price, 0, 2);
            }
        }
        mListIndex = end;
        respond(0x03, sequence, 0, out.toByteArray());
    }

    private void select(int sequence, byte[] body) {
        if (body.length != 12 && body.length != 20) {
            respond(0x05, sequence, 1, new byte[0]);
            return;
        }
        int payment = body[0] & 0x0F;
        long code = bcdValue(Arrays.copyOfRange(body, 1, 4));
        int temperature = (body[11] & 0x30) >> 4;
        if (payment == 0 && mButtonSale != null && mButtonSale.code == code && mButtonSale.temperature == temperature) {
            // the cash sale of the button press is already done: its confirmation is accepted as is
            mButtonSale = null;
            respond(0x05, sequence, 0, concat(new byte[] {0}, bcd(code, 3), new byte[] {(byte) (temperature << 4)}));
            return;
        }
        Slot slot = null;
        int flags = 0;
        for (Slot s : mSlots) {
            if (s.code == code) {
                slot = s;
                if (s.temperature == temperature) {
                    break;
                }
            }
        }
        if (slot == null) {
            flags |= 0x01;
        } else if (slot.temperature != temperature) {
            flags |= 0x04;
        } else if (slot.stock == 0) {
            flags |= 0x08;
        } else if (payment == 0 && mDeposit < slot.price) {
            flags |= 0x02;
        }
        respond(0x05, sequence, 0, concat(new byte[] {(byte) flags}, bcd(code, 3), new byte[] {(byte) (temperature << 4)}));
        if (flags != 0 || (body[0] & 0x80) != 0) {
            return;
        }
        Slot sold = slot;
        if (payment == 1 && body.length == 20) {
            byte[] ticket = concat(new byte[] {2}, mOneTimeHardwareNo, Arrays.copyOfRange(body, 12, 20));
            cardRequest(ticket, reply -> {
                boolean used = reply.length > 0 && reply[0] == 0;
                send(0x84, serverResponse(4, reply));
                if (used) {
                    vend(sold, false);
                }
            });
        } else {
            // cash (0) from the money put in; Pay and pass are paid through the app
            vend(sold, payment == 0);
        }
    }

    /** Drops the product, then records the purchase on the buyer's card and reports it (0x84 1/3). */
    private void vend(Slot slot, boolean paidByDeposit) {
        slot.stock--;
        mSales += slot.price;
        mSalesCount++;
        if (paidByDeposit) {
            mDeposit -= slot.price;
        } else if (mOnAppSale != null) {
            mOnAppSale.accept(slot.code);
        }
        if (mGatt == null || mOneTimeHardwareNo == null) {
            // nobody's phone is connected: a plain cash sale
            return;
        }
        byte[] purchase = concat(new byte[] {1}, mOneTimeHardwareNo, bcd(slot.code, 3),
                new byte[] {(byte) (slot.price >> 8), (byte) slot.price});
        cardRequest(purchase, reply -> {
            send(0x84, serverResponse(3, reply));
            if (paidByDeposit && mChangeCharge && mDeposit > 0) {
                chargeChange();
            }
        });
    }

    /**
     * The change of a cash sale goes to the connected account: account opened (1), charge started (2), then charge
     * completed (0) with the amount (BCD6), as PIO server responses (0x84 system 2 / service 1).
     */
    private void chargeChange() {
        send(0x84, new byte[] {0x02, 0x01, 0x00, 0x01});
        send(0x84, new byte[] {0x02, 0x01, 0x00, 0x02});
        send(0x84, concat(new byte[] {0x02, 0x01, 0x00, 0x00}, bcd(mDeposit, 3)));
        mDeposit = 0;
    }

    /** [system BCD2][service BCD2][server access 0 ok / 1 failed][response code]. */
    private static byte[] serverResponse(int service, byte[] reply) {
        boolean reached = reply.length > 0;
        return new byte[] {0x01, (byte) service, (byte) (reached ? 0 : 1), (byte) (reached ? reply[0] & 0x7F : 0)};
    }

    private void charge(int sequence, byte[] body) {
        if (body.length != 1) {
            respond(0x0C, sequence, 1, new byte[0]);
            return;
        }
        mSpecifiedCharge = ((body[0] & 0x30) >> 4) == 2;
        if (((body[0] & 0x30) >> 4) == 1) {
            mChangeCharge = true;
        }
        if (((body[0] & 0x30) >> 4) == 3) {
            mAuthNumber = 10000 + mRandom.nextInt(90000);
            respond(0x0C, sequence, 0, bcd(mAuthNumber, 3));
        } else {
            respond(0x0C, sequence, 0, bcd(0, 3));
        }
    }

    // endregion

    // region frames

    private void respond(int command, int sequence, int error, byte[] body) {
        notifyApp(UIO_U_RSLT, frame(command, sequence, concat(new byte[] {(byte) error}, body)));
    }

    private void respondWithoutError(int command, int sequence, byte[] body) {
        notifyApp(UIO_U_RSLT, frame(command, sequence, body));
    }

    private static byte[] frame(int command, int sequence, byte[] body) {
        ByteBuffer out = ByteBuffer.allocate(7 + body.length);
        out.putShort((short) (body.length + 5)).put((byte) sequence).putShort((short) command)
                .putShort((short) body.length).put(body);
        return out.array();
    }

    private Slot slot(long code, int temperature) {
        for (Slot slot : mSlots) {
            if (slot.code == code && slot.temperature == temperature) {
                return slot;
            }
        }
        return null;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** Big-endian BCD of value in the given number of bytes. */
    static byte[] bcd(long value, int bytes) {
        byte[] out = new byte[bytes];
        for (int i = bytes - 1; i >= 0; i--) {
            int two = (int) (value % 100);
            out[i] = (byte) ((two / 10) << 4 | (two % 10));
            value /= 100;
        }
        return out;
    }

    static long bcdValue(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = value * 100 + ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
        }
        return value;
    }

    // endregion
}
