/*
 * Runs ticket, pass, disconnect, permission and log-upload flows through the process-wide
 * VendingMachineController against a local card server, backend, PIO gateway and a simulated
 * Bluetooth vending machine, and checks its pricing, firmware and machine-type rules on hand-built
 * SDK objects. setUp grants permissions, starts the servers, points the app at them, registers a
 * user and installs a machine with two products; connect() then runs setup, opens the connect
 * screen and keeps the machine advertising until it is connected. The tests assert on what the
 * other side saw: machine stock, used tickets on the card server, the pass count in the backend
 * wallet. tearDown stops the search before disconnecting and clears setupDone, since one
 * controller serves every test.
 */
package unnamed;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacolasdk.CCVMDeviceInfo;
import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVendingMachineManager;
import jp.co.galrevik.vmapp.api.model.pass.PassAuthorizeVO;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.dialog.VmPermissionDialog;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;
import jp.co.galrevik.vmapp.ui.vm.VendingMachineActivity;
import stubs.backend.BackendServer;
import stubs.backend.StubSetting;
import stubs.cardserver.CardServerStandIn;
import stubs.pio.PioGatewayStandIn;
import stubs.vending.VendingMachineStandIn;

/**
 * Purchases through VendingMachineController.getInstance() as the app runs them: setup() with the
 * app's server setting pointed at the stand-ins, the machine search and the auto-connecter, then
 * the ticket and pass purchases (cash and Pay run through the screens in VendingScreensTest); and the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class VendingMachineControllerTest {

    /**
     * Product code shared by the tickets put on the card and by the ProductInfo that product()
     * builds, so a ticket and the product it buys carry the same code.
     */
    private static final long CCJC_CODE = 10000000000001L;
    /**
     * Serial of the drink ticket that addTicket puts on the card and cardTicket looks up again.
     */
    private static final long DRINK_SERIAL = 5001L;

    private final Application app = RuntimeEnvironment.getApplication();
    private CardServerStandIn cardServer;
    private BackendServer backend;
    private VendingMachineStandIn machine;
    private VendingMachineController controller;
    /**
     * Made in setUp: its hardwareNo bytes key the card server's tickets, and its wallet is both
     * set and read back by the pass test.
     */
    private stubs.backend.Backend.User user;

    @Before
    public void setUp() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        // Granted so the search may run; the nearby-devices test denies the two Bluetooth ones
        // again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACTIVITY_RECOGNITION);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        cardServer = CardServerStandIn.start();
        backend = BackendServer.start();
        Map<String, String> card = new HashMap<>();
        // The card server's URL goes in under StubSetting.SWAPI_BASE_URL, next to the backend that
        // pointAppAt is given.
        card.put(StubSetting.SWAPI_BASE_URL, cardServer.url().toString());
        StubSetting.pointAppAt(app, backend, card);
        // The user's ids and token go into VmApp so the app's requests are made as this user.
        user = backend.backend.newUser("device-token");
        VmApp.getInstance().setAppId(user.appId);
        VmApp.getInstance().setHardwareNo(user.hardwareNo);
        VmApp.getInstance().setAccessToken(user.accessToken);
        VmApp.getInstance().markSetupFinished();
        // Empties CCVendingMachineManager's static sInstance by reflection (null as the target,
        // since the field is static), so no manager built in an earlier test is left there.
        Field instance = CCVendingMachineManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Two products, 110001 at temperature 0 and 110002 at temperature 1; the last value, 5, is
        // the count the purchase tests await dropping to 4, and the third (130, 150) matches the
        // value given to that product's ticket.
        machine = new VendingMachineStandIn("AA:BB:CC:00:00:01", 0x01, 1)
                .addProduct(110001, 0, 130, 5)
                .addProduct(110002, 1, 150, 5)
                .install(app);
        controller = VendingMachineController.getInstance();
    }

    @After
    public void tearDown() {
        // the search stops first, so that the auto-connecter does not bring the machine back in
        controller.stopVmSearch2();
        // Only a connected controller is disconnected, and the wait lets the link close before the
        // servers go.
        if (controller.isConnected2()) {
            controller.disconnectMachine();
            await("disconnected", () -> !controller.isConnected2());
        }
        // the controller is a process-wide singleton: the next test sets it up again
        controller.setupDone = false;
        cardServer.close();
        backend.close();
    }

    /**
     * setup(), then with the connect screen in front the search and the auto-connecter bring the machine
     * in with its products (and the card's tickets, which load only with a screen).
     */
    private VendingMachineActivity connect() {
        // setup comes before the screen is built, and the search is prepared only after setup()
        // has resumed the screen.
        controller.setup(app);
        VendingMachineActivity screen = Robolectric.buildActivity(VendingMachineActivity.class).setup().get();
        controller.prepareStartVmSearch();
        // advertise runs inside the condition, so the machine advertises again on every poll until
        // the controller is connected and has read the product list.
        await("connected machine with its products", () -> {
            machine.advertise(-60);
            return controller.isConnected2() && controller.getProductList() != null;
        });
        return screen;
    }

    /** The card's digital ticket with this serial, as the controller read it on connect. */
    private CCDTicket cardTicket(long serial) {
        // Waits because the tickets arrive after the connection; a serial not found fails the test
        // naming it.
        await("the card's tickets", () -> controller.getTickets() != null);
        for (CCDTicket ticket : controller.getTickets()) {
            if (ticket.getTicketSerial() == serial) {
                return ticket;
            }
        }
        throw new AssertionError("no ticket " + serial);
    }

    /**
     * Matches both code and temperature and wraps the machine's product with fixed display fields
     * and CCJC_CODE; e.g. product(110002, 1) picks the second product installed in setUp.
     */
    private Product product(long code, int temperature) {
        for (CCVMProduct p : controller.getProductList()) {
            if (p.getBottlerProductCode() == code && p.getTemperature() == temperature) {
                return new Product(new ProductInfo("brand", "name", "500ml", null, temperature, CCJC_CODE,
                        String.valueOf(code), p, 1, Collections.emptyList(), true));
            }
        }
        throw new AssertionError("no product " + code);
    }

    @Test
    public void ticketPurchaseUsesTheDrinkTicket() {
        // Added before connect() so the card already holds it when the tickets are read; 1 and 150
        // match product 110002 as installed.
        cardServer.addTicket(user.hardwareNo.getBytes(), DRINK_SERIAL, CCJC_CODE, 1, 150);
        connect();
        controller.onTicketReceived(product(110002, 1), cardTicket(DRINK_SERIAL), VendingMachineController.PaymentType.TICKET);
        // A dispensed drink shows as the stock of 110002 at temperature 1 falling from 5 to 4.
        await("ticket exchange", () -> machine.stock(110002, 1) == 4);

        // The review flag is awaited first, so the card server is asked only once the purchase has
        // completed.
        await("ticket completion", () -> VmApp.getInstance().isUseTicketReview());
        assertTrue(cardServer.isTicketUsed(user.hardwareNo.getBytes(), DRINK_SERIAL));
    }

    @Test
    public void passPurchaseExchangesThroughTheMachine() {
        // the backend puts the contracted pass's ticket of the day on the user's card
        backend.backend.cardServer = cardServer;
        // The test expects this status to authorize as AUTHORIZE_OK; one exchange of the day is
        // left, and the await below sees it reach 0.
        user.wallet.passContractStatus = 3;
        user.wallet.passDayExchangeable = 1;
        VendingMachineActivity screen = connect();
        await("pass authorized with its ticket", () -> PassExchangeManager.INSTANCE.canExchange());
        assertEquals(PassAuthorizeVO.ContractStatus.AUTHORIZE_OK, PassExchangeManager.INSTANCE.getAuthorizedPass().getContractStatus());
        CCDTicket ticket = PassExchangeManager.INSTANCE.findUnexchangedTicket();
        // The exchange runs against the screen from connect(), for product 110001 at temperature
        // 0.
        PassExchangeManager.INSTANCE.exchange(product(110001, 0), ticket, screen);
        // the pass's exchange of the day is used up on the backend (the payment type returns to its default once
        // the purchase ends)
        await("pass exchange", () -> machine.stock(110001, 0) == 4 && user.wallet.passDayExchangeable == 0);

        assertTrue(cardServer.isTicketUsed(user.hardwareNo.getBytes(), ticket.getTicketSerial()));
    }

    @Test
    public void disconnectDuringAPurchaseEndsIt() {
        cardServer.addTicket(user.hardwareNo.getBytes(), DRINK_SERIAL, CCJC_CODE, 0, 130);
        connect();
        controller.onTicketReceived(product(110001, 0), cardTicket(DRINK_SERIAL),
                VendingMachineController.PaymentType.TICKET);
        // The link drops right after the purchase starts, without waiting for the exchange.
        machine.dropLink();
        await("disconnect", () -> !controller.isConnected2());

        // After the disconnect the purchase state is back to idle: no transaction id, cash
        // payment, no timer, no device info.
        assertEquals("", controller.transactionId);
        assertEquals(VendingMachineController.PaymentType.CASH, controller.paymentType);
        assertFalse(controller.isTimerEnabled());
        assertNull(controller.deviceInfo);
    }

    /** Android 12 and later: with notifications and location allowed, the search asks for the nearby devices. */
    @Test
    public void searchAsksForNearbyDevicesOnceNotificationsAndLocationAreAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setUp granted these; taking them back while notifications and location are allowed makes
        // the search ask for them.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        controller.setup(app);
        VendingMachineActivity screen = Robolectric.buildActivity(VendingMachineActivity.class).setup().get();
        // Called directly with no machine advertising, since only the permission request is under
        // test.
        controller.startVmSearch();
        // Runs the main looper's pending tasks so the dialog is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(screen.getFragmentManager().findFragmentByTag(VmPermissionDialog.class.getSimpleName()));
    }

    /** A log the machine hands over goes to the PIO gateway on the app's next start. */
    @Test
    public void machineLogsAreSentToThePioGateway() throws Exception {
        connect();
        byte[] file = {0x30, 0x31, 0x32, 0x33};
        machine.sendLog(file);
        // The log is kept on the device first; the gateway starts only afterwards, so the upload
        // must come from the next start.
        await("log kept", () -> controller.getFileCount() == 1);
        try (PioGatewayStandIn gateway = PioGatewayStandIn.start()) {
            VmApp.getInstance().setPioServerUrl(gateway.host());
            VmApp.getInstance().setPioServerPort(String.valueOf(gateway.port()));
            // Only create() runs on the splash screen, after the gateway's host and port are set.
            Robolectric.buildActivity(SplashActivity.class).create();
            await("upload", () -> !gateway.files().isEmpty());
            assertArrayEquals(file, gateway.files().get(0));
        }
    }

    @Test
    public void hasEnoughMoneyNeedsAPositivePriceUnderBrand1001() throws Exception {
        // Brands [1, 1001]; the price list lines up with them by position, so the second price
        // counts: 130 passes, 0 fails, and a list with one price fails.
        controller.vmInfo = new CCVMInfo(CCVMInfo.getData(1L, 1L, 1, 1L, Arrays.asList(1, 1001)), false, true);
        assertTrue(controller.hasEnoughMoney(new CCVMProduct(110001, 0, 0, 130, Arrays.asList(100, 130))));
        assertFalse(controller.hasEnoughMoney(new CCVMProduct(110001, 0, 0, 130, Arrays.asList(100, 0))));
        assertFalse(controller.hasEnoughMoney(new CCVMProduct(110001, 0, 0, 130, Collections.singletonList(100))));
        // With brand 1 alone, even a positive second price does not count.
        controller.vmInfo = new CCVMInfo(CCVMInfo.getData(1L, 1L, 1, 1L, Collections.singletonList(1)), false, true);
        assertFalse(controller.hasEnoughMoney(new CCVMProduct(110001, 0, 0, 130, Arrays.asList(130, 130))));
    }

    @Test
    public void firmwareGates() throws Exception {
        // Hardware 200 needs Bluetooth firmware 320 (319 fails), hardware 100 passes with 300, and
        // hardware 300 fails even with 999.
        assertTrue(controller.isFirmwareSupported(deviceInfo(200, 320)));
        assertFalse(controller.isFirmwareSupported(deviceInfo(200, 319)));
        assertTrue(controller.isFirmwareSupported(deviceInfo(100, 300)));
        assertFalse(controller.isFirmwareSupported(deviceInfo(300, 999)));
        // isVersion200Device reads deviceInfo: true for hardware 200, false for 100 and false with
        // none.
        controller.deviceInfo = deviceInfo(200, 200);
        assertTrue(controller.isVersion200Device());
        controller.deviceInfo = deviceInfo(100, 320);
        assertFalse(controller.isVersion200Device());
        controller.deviceInfo = null;
        assertFalse(controller.isVersion200Device());
    }

    @Test
    public void strictVmTypeFollowsTheMachinesMtype() {
        // Before connecting, no machine info gives UNKNOWN.
        controller.vmInfo = null;
        assertEquals(VendingMachineController.MachineType.UNKNOWN, controller.getStrictVmType());
        connect();
        // the stand-in reports specification 2, type 1: a CVM
        assertEquals(VendingMachineController.MachineType.CVM, controller.getStrictVmType());
    }

    /** Device info as the machine answers 0x0F00 (maker, model, serial, versions), with its header. */
    private static CCVMDeviceInfo deviceInfo(int hardware, int bluetooth) throws Exception {
        // Two ten-byte zero arrays and serial 1 fill the fixed fields; only the hardware and
        // Bluetooth versions vary between calls.
        return new CCVMDeviceInfo(CCVMDeviceInfo.getData(new byte[10], new byte[10], 1L, false, hardware, 110, bluetooth), true);
    }
}
