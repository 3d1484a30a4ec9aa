/*
 * Runs the SDK's vending machine jobs against a VendingMachineStandIn, the card server and a
 * PioGatewayStandIn, all reached through an SdkTestBed that is built before each test and closed
 * after it. Each test first creates machines on the bed. It then connects, scans or reads through
 * CCVendingMachineManager and CCVendingMachine, and waits with await on a Recorder, a one-element
 * flag array or the bed's broadcast list. Finally it asserts what the machine logged: its command
 * codes and sequence numbers, stock, deposit and sales. Every asynchronous result is awaited
 * before a later step or assertion uses it.
 */
package jp.co.galrevik.cocacolasdk;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.ParcelUuid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import stubs.pio.PioGatewayStandIn;
import stubs.vending.VendingMachineStandIn;

/** The SDK's jobs through CCVendingMachineManager and CCVendingMachine against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK needs no app state
public class VendingMachineJobsTest {

    /**
     * Replaced in setUp and closed in tearDown, so every test starts from a new bed.
     */
    private SdkTestBed bed;

    @Before
    public void setUp() throws Exception {
        bed = new SdkTestBed();
    }

    @After
    public void tearDown() {
        bed.close();
    }

    @Test
    public void scanFindsTheNearestMachine() {
        VendingMachineStandIn near = bed.machine("AA:BB:CC:00:00:01", 1);
        VendingMachineStandIn far = bed.machine("AA:BB:CC:00:00:02", 2);
        bed.manager.start();
        await("nearest machine", () -> {
            // The advertising sits inside the waited condition, so both machines advertise again
            // on every check until the manager names a nearest one. The nearer machine sends the
            // stronger signal: -55 against -72.
            far.advertise(-72);
            near.advertise(-55);
            return bed.manager.getNearestDiscoverVM() != null;
        });

        // The manager identifies a machine by the name-based UUID of its address string's bytes,
        // so the expected identifier is rebuilt the same way from the address.
        UUID nearId = UUID.nameUUIDFromBytes(near.address().getBytes());
        assertEquals(nearId, bed.manager.getNearestDiscoverVM().getIdentifier());
        // Both machines stay in the discovered list; only the nearest one was chosen.
        assertEquals(2, bed.manager.getDiscoverVMs().size());
        // The change of nearest machine is expected as the latest broadcast, so it is read from
        // the end of the list.
        Intent nearest = bed.broadcasts.get(bed.broadcasts.size() - 1);
        assertEquals(CCVendingMachineManager.ACTION_DID_CHANGE_NEAREST_DISCOVER_VM, nearest.getAction());
        assertEquals(new ParcelUuid(nearId), nearest.getParcelableExtra(CCVendingMachineManager.EXTRA_VENDING_MACHINE));
        // Machine number 1 is expected as serial 0x00010001, just as number 0x0102 gives
        // 0x00010102 in the region test.
        assertEquals(0x00010001, nearest.getIntExtra(CCVendingMachineManager.EXTRA_VENDINGMACHINE_SERIALNUMBER, 0));
    }

    @Test
    public void connectsAndAuthorizes() throws Exception {
        VendingMachineStandIn machine = bed.machine("AA:BB:CC:00:00:01", 1);
        SdkTestBed.Recorder recorder = new SdkTestBed.Recorder();
        // No await follows, so connect has to return only after authorization and capability have
        // reached the recorder.
        CCVendingMachine vm = bed.connect(machine, recorder);

        assertTrue(recorder.authorized);
        assertTrue(recorder.capability.isDigitalTicket());
        assertEquals(CCVendingMachine.CCVendingMachineStateConnected, vm.getState());
        // seed, authentication, device info, connect, card emulation ready, capability
        assertEquals(Arrays.asList(0x01, 0x02, 0x0F00, 0x10, 0x08, 0x41), machine.commands());
        // each command takes the next sequence number
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), machine.sequences());
        // the card server authenticated the SDK and published the one-time number the machine got
        assertTrue(bed.cardServer.commands().containsAll(Arrays.asList(1, 3)));
    }

    @Test
    public void readsMachineInfoDeviceInfoCapabilityAndProducts() throws Exception {
        VendingMachineStandIn machine = bed.machine("AA:BB:CC:00:00:01", 7);
        SdkTestBed.Recorder recorder = new SdkTestBed.Recorder();
        CCVendingMachine vm = bed.connect(machine, recorder);

        // Each read is awaited before the next one is sent, so every result is checked against the
        // request that asked for it.
        vm.readInfo();
        await("machine info", () -> recorder.info != null);
        vm.readDeviceInfo();
        await("device info", () -> recorder.deviceInfo != null);
        vm.readProducts();
        await("products", () -> recorder.products != null);

        // The machine code is 100000 plus the number the machine was made with: 7 gives 100007,
        // and 9 gives 100009 in the stray-response test.
        assertEquals(100007L, recorder.info.getMachineCode());
        assertEquals(0x11, recorder.info.getV33Version().intValue());
        assertEquals(200, recorder.deviceInfo.getHardwareVersion());
        assertEquals(320, recorder.deviceInfo.getSoftwareVersionBT());
        // The capability arrived during connect; no read call in this test asks for it.
        assertTrue(vm.getCapability().isCharge());
        // three products come in two frames; the empty column is sold out
        assertEquals(3, recorder.products.size());
        // Index 1 is the second product, code 110002, reported at temperature 1 and a price of
        // 150.
        CCVMProduct hot = recorder.products.get(1);
        assertEquals(110002L, hot.getBottlerProductCode());
        assertEquals(1, hot.getTemperature());
        assertEquals(150, hot.getPrice());
        assertEquals(CCVMProduct.STATE_SOLDOUT, recorder.products.get(2).getState());
    }

    @Test
    public void cashPurchaseEndsWithTheServerResponseOfService3() throws Exception {
        VendingMachineStandIn machine = bed.machine("AA:BB:CC:00:00:01", 1);
        SdkTestBed.Recorder recorder = new SdkTestBed.Recorder();
        CCVendingMachine vm = bed.connect(machine, recorder);
        // One-element array, so the anonymous receiver can hand back a result. It turns true only
        // on a completion with no error.
        boolean[] receipt = new boolean[1];
        // Registered before any money goes in; the final await waits on this completion for system
        // 1, service 3.
        vm.registerCardEmulationCompletionReceiver(new CCCardEmulationCompletionReceiver() {
            public int getSystemId() {
                return 1;
            }

            public int getServiceId() {
                return 3;
            }

            public void onCompleteCardEmulation(CCVendingMachine sender, boolean delay, CCError error) {
                receipt[0] = error == null;
            }
        });

        machine.insertMoney(200);
        // The button is pressed only once the SDK reports the whole 200 as deposited.
        await("deposit", () -> vm.getDepositAmount() == 200);
        machine.pressButton(110001, 0);
        await("selection", () -> recorder.selection != null);
        // Rebuilt from the pressed button's code and temperature at a price of 130, which is what
        // the machine charges: 200 - 130 leaves a deposit of 70 and sales of 130.
        CCVMProduct product = new CCVMProduct(recorder.selection.getBottlerProductCode(),
                recorder.selection.getTemperature(), 0, 130, Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0));
        vm.selectProduct(0, product, 10000000000001L);
        // The test ends on the card emulation completion, not on selectProduct's callback, and
        // then checks that selectError stayed null.
        await("purchase", () -> receipt[0]);

        assertEquals(null, recorder.selectError);
        assertEquals(4, machine.stock(110001, 0));
        assertEquals(70, machine.deposit());
        assertEquals(130, machine.sales());
        // the machine recorded the purchase on this phone's card through the relayed card emulation
        assertEquals(1, bed.cardServer.purchases(bed.hardwareNo));
    }

    @Test
    public void selectResultFlagsReportShortMoneyAndNoSale() throws Exception {
        VendingMachineStandIn machine = bed.machine("AA:BB:CC:00:00:01", 1);
        SdkTestBed.Recorder recorder = new SdkTestBed.Recorder();
        CCVendingMachine vm = bed.connect(machine, recorder);
        List<Integer> money = Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0);

        // No money is in the machine yet, so the price of 130 cannot be covered; fail state 0x02
        // is the short-money case.
        vm.selectProduct(0, new CCVMProduct(110001, 0, 0, 130, money), 1);
        await("short money", () -> recorder.selected);
        assertEquals((byte) 0x02, recorder.selectError.getUserInfo().get("CCErrorSelectProductFailStateKey"));

        // Cleared so that the next await waits for the second selection's result instead of
        // passing on the first.
        recorder.selected = false;
        machine.insertMoney(500);
        // 500 now covers the price of 160, so the 0x08 that follows is the no-sale case rather
        // than short money.
        vm.selectProduct(0, new CCVMProduct(110003, 0, 0, 160, money), 1);
        await("no sale", () -> recorder.selected);
        assertEquals((byte) 0x08, recorder.selectError.getUserInfo().get("CCErrorSelectProductFailStateKey"));
        // Neither attempt counted as a sale.
        assertEquals(0, machine.salesCount());
    }

    @Test
    public void lightUpFramesOfMoreThanSixProductsTakeTheNextSequenceNumber() throws Exception {
        VendingMachineStandIn machine = bed.machine("AA:BB:CC:00:00:01", 1);
        boolean[] lit = new boolean[1];
        // An anonymous Recorder subclass overrides only the light-up callback and keeps the rest
        // of the recording.
        CCVendingMachine vm = bed.connect(machine, new SdkTestBed.Recorder() {
            @Override
            public void onLightUpButtons(CCVendingMachine vm, CCError error) {
                lit[0] = error == null;
            }
        });
        List<Integer> money = Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0);
        List<CCVMProduct> products = new ArrayList<>();
        // Seven products, one more than fits in a single frame.
        for (int i = 1; i <= 7; i++) {
            products.add(new CCVMProduct(110000 + i, 0, 0, 130, money));
        }

        vm.lightUpButton(products, 2);
        await("buttons lit", () -> lit[0]);

        // six products a frame: the seventh goes in a second frame, under the next sequence number
        List<Integer> frames = new ArrayList<>();
        // commands() and sequences() are read as parallel lists, with index i of one matching
        // index i of the other; only the 0x04 commands of the light-up are collected.
        for (int i = 0; i < machine.commands().size(); i++) {
            if (machine.commands().get(i) == 0x04) {
                frames.add(machine.sequences().get(i));
            }
        }
        assertEquals(2, frames.size());
        // The numbers are consecutive, so the second frame took a new sequence number rather than
        // reusing the first one.
        assertEquals(frames.get(0) + 1, (int) frames.get(1));
    }

    @Test
    public void authorizationWithAnotherKeyFails() throws Exception {
        // A key other than the SDK's, so authentication has to fail.
        VendingMachineStandIn machine = bed.machine("AA:BB:CC:00:00:01", 1).setKey(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
        SdkTestBed.Recorder recorder = new SdkTestBed.Recorder();
        // connect still returns when authorization fails; the recorder holds the error.
        bed.connect(machine, recorder);

        assertTrue(recorder.error != null);
        assertEquals(null, recorder.capability);
        // The SDK stops after seed and authentication and sends none of the later connect
        // commands.
        assertEquals(Arrays.asList(0x01, 0x02), machine.commands());
    }

    @Test
    public void responseForAnotherCommandIsIgnored() throws Exception {
        VendingMachineStandIn machine = bed.machine("AA:BB:CC:00:00:01", 9);
        SdkTestBed.Recorder recorder = new SdkTestBed.Recorder();
        CCVendingMachine vm = bed.connect(machine, recorder);

        vm.readInfo();
        // The stray response arrives while the info read is still pending. It must be dropped, not
        // taken as the info answer.
        machine.strayResponse(0x05);
        await("machine info", () -> recorder.info != null);

        assertEquals(100009L, recorder.info.getMachineCode());
        // recorder.selected staying false shows the stray 0x05 response reached no select
        // callback.
        assertEquals(false, recorder.selected);
    }

    @Test
    public void machineLogsAreUploadedToThePioGateway() throws Exception {
        VendingMachineStandIn machine = bed.machine("AA:BB:CC:00:00:01", 1);
        bed.connect(machine, new SdkTestBed.Recorder());
        byte[] file = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35};
        // The count checks below assume the manager holds no file before sendLog.
        CCVM88hFileManager files = CCVM88hFileManager.shared88hFileManager();

        machine.sendLog(file);
        // The log first lands in the file manager; nothing goes to the gateway until
        // sendToPIOServer.
        await("log stored", () -> files.getFileCount() == 1);
        try (PioGatewayStandIn gateway = PioGatewayStandIn.start()) {
            // Host and port are set before the upload so it reaches this gateway;
            // try-with-resources stops the gateway after the checks.
            CCSDK.setPIOServerHost(gateway.host());
            CCSDK.setPIOServerPort(gateway.port());
            boolean[] finished = new boolean[1];
            files.setCallback(new CCVM88hFileManager.CCVM88hFileManagerCallback() {
                @Override
                public void onFinish(CCVM88hFileManager manager, CCError error) {
                    finished[0] = error == null;
                }
            });
            files.sendToPIOServer();
            await("upload", () -> finished[0]);

            assertArrayEquals(file, gateway.files().get(0));
            // A successful upload leaves no stored file behind.
            assertEquals(0, files.getFileCount());
        }
    }

    @Test
    public void twoSendsWithTimeoutQueuedTogetherKeepTheAnsweredConnection() throws Exception {
        try (PioGatewayStandIn gateway = PioGatewayStandIn.start()) {
            boolean[] answered = new boolean[1];
            Throwable[] error = new Throwable[1];
            // No connect call is made; the connection reports onFinishConnected by itself, and the
            // sends are queued from there.
            CCVMPIOConnection connection = new CCVMPIOConnection(gateway.host(), gateway.port(),
                    new CCVMPIOConnection.CCVMPIOConnectionListener() {
                @Override
                public void onFinishConnected(CCVMPIOConnection sender) {
                    // both are queued before the executor runs the first
                    sender.sendData(new byte[] {0x30, 0x31, 0x32}, true);
                    sender.sendData(new byte[] {0x33, 0x34, 0x35}, true);
                }

                @Override
                public boolean onReceiveData(CCVMPIOConnection sender, byte[] data) {
                    answered[0] = true;
                    // Returns true for every answer.
                    return true;
                }

                @Override
                public void onOccurError(CCVMPIOConnection sender, Throwable ex) {
                    error[0] = ex;
                }
            });
            await("answer", () -> answered[0]);
            // past the 3 s response timeout of either send
            Thread.sleep(3500);

            // No error after the wait means the second send's timeout did not fail the connection
            // that had already answered.
            assertEquals(null, error[0]);
            connection.disconnect();
        }
    }

    @Test
    public void regionEnterAndExitAreBroadcast() {
        VendingMachineStandIn machine = bed.machine("AA:BB:CC:00:00:01", 0x0102);
        bed.manager.start();
        await("region entered", () -> {
            // The beacon advertises from its own address, not the machine's, and repeats on every
            // check until the manager reports entering and has broadcast something.
            machine.advertiseBeacon("AA:BB:CC:00:10:01", -65);
            return bed.manager.isEntering() && !bed.broadcasts.isEmpty();
        });
        // Enter is the first broadcast. It carries the machine ids as an int array, with number
        // 0x0102 as 0x00010102.
        Intent enter = bed.broadcasts.get(0);
        assertEquals(CCVendingMachineManager.ACTION_DID_ENTER_REGION, enter.getAction());
        assertArrayEquals(new int[] {0x00010102}, enter.getIntArrayExtra(CCVendingMachineManager.EXTRA_VENDINGMACHINEIDS));

        // Bluetooth goes off: the region is left
        bed.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Leaving is driven by the platform's Bluetooth state broadcast sent through the
        // application.
        await("region left", () -> !bed.manager.isEntering());
        // Exit is the latest broadcast.
        assertEquals(CCVendingMachineManager.ACTION_DID_EXIT_REGION, bed.broadcasts.get(bed.broadcasts.size() - 1).getAction());
    }
}
