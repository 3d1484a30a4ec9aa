/*
 * Sets up the SDK the way the app does, inside Robolectric. The constructor grants location and
 * Bluetooth permissions, turns the shadow Bluetooth adapter on and starts the card server. It then
 * initializes CCSDK against the server's url, replaces the manager singleton and records three
 * local broadcast actions. connect chains start, discovery, connect and authorize, waiting on each
 * step through await, and close stops the manager before shutting the card server down. Recorder
 * keeps the last value each callback reported.
 */
package jp.co.galrevik.cocacolasdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.cardserver.CardServerStandIn;
import stubs.vending.VendingMachineStandIn;

/** Test bed: the SDK set up as the app does, with the card server and vending machine stand-ins. */
public final class SdkTestBed implements AutoCloseable {

    public final Application app = RuntimeEnvironment.getApplication();
    public final CardServerStandIn cardServer;
    public final CCVendingMachineManager manager;
    /**
     * Filled in the constructor with the letters A to Z repeating, so index 26 holds A again and
     * index 31 holds F.
     */
    public final byte[] hardwareNo = new byte[32];
    /**
     * LocalBroadcastManager delivers through the main looper, so entries appear only while that
     * looper runs, for example inside await.
     */
    public final List<Intent> broadcasts = new ArrayList<>();

    public SdkTestBed() throws Exception {
        // Bound services (the SDK's scan service) are created from the manifest, as on a phone.
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        for (int i = 0; i < hardwareNo.length; i++) {
            hardwareNo[i] = (byte) ('A' + i % 26);
        }
        // Started first because its url is passed to setConnectServerURL below.
        cardServer = CardServerStandIn.start();
        CCSDK.init(app);
        CCSDK.setConnectServerEnabled(true);
        CCSDK.setConnectServerURL(cardServer.url());
        // a new process for each test: the SDK's manager is a process-wide singleton
        Field instance = CCVendingMachineManager.class.getDeclaredField("sInstance");
        // getDeclaredField throws NoSuchFieldException if the field is renamed. Setting the field
        // to null makes sharedVMManager build a new manager for this test's app.
        instance.setAccessible(true);
        instance.set(null, null);
        manager = CCVendingMachineManager.sharedVMManager(app);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {CCVendingMachineManager.ACTION_DID_CHANGE_NEAREST_DISCOVER_VM,
                CCVendingMachineManager.ACTION_DID_ENTER_REGION, CCVendingMachineManager.ACTION_DID_EXIT_REGION}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    public VendingMachineStandIn machine(String address, int minor) {
        return new VendingMachineStandIn(address, 0x01, minor)
                .addProduct(110001, 0, 130, 5)
                .addProduct(110002, 1, 150, 5)
                .addProduct(110003, 0, 160, 0)
                .install(app);
    }

    public CCCard card() throws CCException {
        return new CCCard(hardwareNo);
    }

    /** Runs the main looper, advancing its clock, until done holds (background work runs meanwhile). */
    public static void await(String what, BooleanSupplier done) {
        // At most 5000 rounds, each advancing the looper clock by 10 ms and sleeping 2 ms of real
        // time for background threads. That allows 50 s of looper time and at least 10 s of wall
        // time before the wait fails.
        for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, so each later sleep throws at once and the loop
                // keeps polling without real pauses.
                Thread.currentThread().interrupt();
            }
        }
        // The loop stops at 5000 without checking done, so this check catches work that finished
        // in the last round.
        if (!done.getAsBoolean()) {
            fail("timed out waiting for " + what);
        }
    }

    /** The machine the scan found at this address. */
    public CCVendingMachine discovered(VendingMachineStandIn machine) {
        // Matches by Bluetooth device address; the method returns null below when no scanned
        // device matches.
        for (CCVendingMachine vm : manager.getDiscoverVMs()) {
            if (vm.getPeripheral().getDevice().getAddress().equals(machine.address())) {
                return vm;
            }
        }
        return null;
    }

    /** Starts discovery, lets the machine advertise, connects and waits for the authorization. */
    public CCVendingMachine connect(VendingMachineStandIn machine, Recorder recorder) throws CCException {
        manager.start();
        await("discovery", () -> {
            // advertise runs in every polling round, so the machine keeps advertising until the
            // scan lists it.
            machine.advertise(-60);
            return discovered(machine) != null;
        });
        CCVendingMachine vm = discovered(machine);
        // Set before connect, so callbacks from the connection reach the recorder.
        vm.setCallback(recorder);
        manager.connect(vm, card());
        await("connection", () -> vm.getState() == CCVendingMachine.CCVendingMachineStateConnected);
        // the app authorizes once connected
        vm.authorize();
        // Ends on success or on an error, so callers must check recorder.error after connect
        // returns.
        await("authorization", () -> recorder.authorized || recorder.error != null);
        return vm;
    }

    @Override
    public void close() {
        // Stops scanning first and idles the main looper to run queued work, before the server
        // closes and the property set in the constructor is cleared.
        manager.stop();
        shadowOf(Looper.getMainLooper()).idle();
        cardServer.close();
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Records what the SDK reports about one machine. */
    public static class Recorder extends CCVendingMachine.CCVendingMachineCallback {
        public boolean authorized;
        public CCError error;
        public CCVMCapability capability;
        public CCVMInfo info;
        public CCVMDeviceInfo deviceInfo;
        public List<CCVMProduct> products;
        public CCVMSelectionStatus selection;
        public CCError selectError;
        public boolean selected;

        @Override
        public void onAuthorize(CCVendingMachine vm, CCVMCapability capability, List<CCVMServerResponse> responses, CCError error) {
            // authorized is true only when error is null; capability is stored either way.
            this.authorized = error == null;
            this.capability = capability;
            this.error = error;
        }

        @Override
        public void onReadInfo(CCVendingMachine vm, CCVMInfo info, CCError error) {
            // The read callbacks keep only their value and drop the error argument.
            this.info = info;
        }

        @Override
        public void onReadDeviceInfo(CCVendingMachine vm, CCVMDeviceInfo deviceInfo, CCError error) {
            this.deviceInfo = deviceInfo;
        }

        @Override
        public void onReadProducts(CCVendingMachine vm, List<CCVMProduct> products, CCError error) {
            this.products = products;
        }

        @Override
        public void onUpdateSelectionStatus(CCVendingMachine vm, CCVMSelectionStatus selectionStatus, CCError error) {
            this.selection = selectionStatus;
        }

        @Override
        public void onSelectProduct(CCVendingMachine vm, CCError error) {
            // selected becomes true even on failure, so selectError tells the outcome.
            this.selected = true;
            this.selectError = error;
        }
    }
}
