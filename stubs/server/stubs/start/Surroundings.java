// The phone's surroundings for the start command (the host's part, no app logic): the stand-ins that run beside
// the backend as the tests start them, and the steps a person near the phone takes. setUp starts the SDK's card
// server (stubs.cardserver) and the PIO gateway (stubs.pio) and points the app's settings at them, puts a vending
// machine (stubs.vending, a can machine, or a cup machine with -Dstart.machine=cup) within Bluetooth's reach, and
// gives the phone its position (-Dstart.location=LAT,LNG) and Health Connect with its steps per day
// (-Dstart.steps=TODAY,YESTERDAY,...), and a back camera (stubs.camera) that sees a picture (-Dstart.camera=FILE).
// perform takes the steps "machine:..." (what a person at the machine does) and "camera:FILE" (another picture).
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.location.Location;
import android.location.LocationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import stubs.backend.BackendServer;
import stubs.backend.StubSetting;
import stubs.backend.VendingPaths;
import stubs.camera.CameraStandIn;
import stubs.cardserver.CardServerStandIn;
import stubs.health.HealthConnectStandIn;
import stubs.pio.PioGatewayStandIn;
import stubs.vending.VendingMachineStandIn;

final class Surroundings {
    /** The machine's columns: product code, temperature (0 cold, 1 hot), price, stock (the backend's catalogue). */
    private static final long[][] PRODUCTS = {{110001, 0, 130, 5}, {110002, 1, 150, 5}, {110003, 0, 160, 5}};
    /** A cup machine's columns: the same drinks, their temperature as a cup machine tells it (1 ice, 2 hot). */
    private static final long[][] CUP_PRODUCTS = {{110001, 1, 130, 5}, {110002, 2, 150, 5}, {110003, 1, 160, 5}};
    private static long[][] columns;
    private static final String BEACON = "AA:BB:CC:00:10:02";
    /** How often the machine (and its beacon unit) advertises while the phone is near. */
    private static final long ADVERTISING_MS = 200;

    private static CardServerStandIn cardServer;
    private static PioGatewayStandIn gateway;
    private static VendingMachineStandIn machine;
    private static Handler main;
    /** The signal strength the phone sees the machine at; null while out of reach. */
    private static Integer rssi;
    private static boolean fading;
    private static boolean beacon;
    private static Activity resumed;

    private Surroundings() {
    }

    /** Starts the stand-ins beside the backend and points the app at them; the phone's position and steps. */
    static void setUp(Application app, BackendServer server) throws Exception {
        cardServer = CardServerStandIn.start();
        server.backend.cardServer = cardServer; // tickets the backend issues go on the user's card too
        gateway = PioGatewayStandIn.start();
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put(StubSetting.SWAPI_BASE_URL, cardServer.url().toString());
        settings.put(StubSetting.PIO_SERVER_URL, gateway.host());
        settings.put(StubSetting.PIO_SERVER_PORT, String.valueOf(gateway.port()));
        StubSetting.pointAppAt(app, server, settings);
        System.out.println("[start] card server stand-in at " + cardServer.url() + ", PIO gateway stand-in at "
                + gateway.host() + ":" + gateway.port());

        String kind = System.getProperty("start.machine", "can").trim();
        machine = new VendingMachineStandIn("AA:BB:CC:00:00:02", 0x01, 2).setType("cup".equals(kind) ? 1 : 0);
        columns = "cup".equals(kind) ? CUP_PRODUCTS : PRODUCTS;
        for (long[] p : columns) {
            machine.addProduct(p[0], (int) p[1], (int) p[2], (int) p[3]);
        }
        machine.install(app);
        // a sale the app paid for (Pay, pass) reaches the backend as the card server would tell it
        machine.onAppSale(code -> VendingPaths.of(server.backend).machineVended(code));
        main = new Handler(Looper.getMainLooper());
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        main.post(new Runnable() { // tells when the phone links to the machine or the link goes
            private boolean linked;
            private boolean on = adapter.isEnabled();

            @Override
            public void run() {
                if (on != adapter.isEnabled()) { // Bluetooth turned on or off: the phone's stack tells the apps
                    on = adapter.isEnabled();
                    app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                            .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF)
                            .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON));
                }
                if (linked != machine.isConnected()) {
                    linked = machine.isConnected();
                    System.out.println(linked ? "[start] the phone is linked to the machine" : "[start] the link to the machine is gone");
                }
                main.postDelayed(this, ADVERTISING_MS);
            }
        });
        System.out.println("[start] a " + ("cup".equals(kind) ? "cup" : "can") + " vending machine stand-in stands nearby");

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { resumed = a; }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });

        CameraStandIn.install(app, () -> resumed);
        String picture = System.getProperty("start.camera", "").trim();
        if (!picture.isEmpty()) {
            CameraStandIn.show(new File(picture));
            System.out.println("[start] the camera sees " + picture);
        }

        String location = System.getProperty("start.location", "").trim();
        if (!location.isEmpty()) {
            String[] at = location.split(",");
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(Double.parseDouble(at[0].trim()));
            here.setLongitude(Double.parseDouble(at[1].trim()));
            here.setAccuracy(10f);
            here.setTime(System.currentTimeMillis());
            LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(manager).simulateLocation(here);
            System.out.println("[start] the phone is at " + here.getLatitude() + "," + here.getLongitude());
        }
        String steps = System.getProperty("start.steps", "").trim();
        if (!steps.isEmpty()) {
            String[] days = steps.split(",");
            long[] perDay = new long[days.length];
            for (int i = 0; i < days.length; i++) {
                perDay[i] = Long.parseLong(days[i].trim());
            }
            VmApp.healthConnectClient = HealthConnectStandIn.granting(perDay);
            System.out.println("[start] Health Connect counts steps per day (today first): " + steps);
        }
    }

    /** Ends the stand-ins when the run ends. */
    static void close() {
        if (main != null) {
            main.removeCallbacksAndMessages(null);
        }
        if (gateway != null) {
            System.out.println("[start] the PIO gateway received " + gateway.files().size() + " log file(s)");
            try {
                gateway.close();
            } catch (Exception e) {
                // the run ends anyway
            }
        }
        if (cardServer != null) {
            cardServer.close();
        }
    }

    /** Does the step if it is one of the surroundings' (true), else leaves it to the taps (false). */
    static boolean perform(String step) {
        if (step.startsWith("camera:")) { // holds another picture in front of the camera
            System.out.println("[start] step: " + step);
            try {
                CameraStandIn.show(new File(step.substring("camera:".length()).trim()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return true;
        }
        if (!step.startsWith("machine:")) {
            return false;
        }
        System.out.println("[start] step: " + step);
        String what = step.substring("machine:".length());
        String value = what.contains("=") ? what.substring(what.indexOf('=') + 1).trim() : "";
        switch (what.contains("=") ? what.substring(0, what.indexOf('=')) : what) {
            case "near": // walks up to it: the phone sees its advertisements
                rssi = value.isEmpty() ? -60 : Integer.parseInt(value);
                fading = false;
                advertise();
                break;
            case "beacon": // its beacon unit is seen too (the vending machine region)
                beacon = true;
                if (rssi == null) {
                    rssi = -60;
                    advertise();
                }
                break;
            case "away": // walks away: the signal fades out, then nothing is seen
                fading = true;
                break;
            case "button": // presses a product's button (its code)
                long code = Long.parseLong(value);
                for (long[] p : columns) {
                    if (p[0] == code) {
                        machine.pressButton(code, (int) p[1]);
                        System.out.println("[start] the machine has " + machine.stock(code, (int) p[1]) + " left of " + code
                                + ", deposit " + machine.deposit() + " yen");
                        return true;
                    }
                }
                throw new IllegalStateException("the machine sells no product " + code);
            case "cash": // puts cash in
                machine.insertMoney(Integer.parseInt(value));
                System.out.println("[start] the machine holds " + machine.deposit() + " yen");
                break;
            case "charge": // ends a cash charge at the machine
                machine.chargeDeposit();
                break;
            case "authNumber": // types the auth number the machine shows into the screen's boxes
                typeAuthNumber();
                break;
            case "log": // the machine hands over its 88h log
                machine.sendLog(String.format("88%010d%06d", machine.salesCount(), machine.sales())
                        .getBytes(StandardCharsets.US_ASCII));
                break;
            case "drop": // the link drops from the machine's side
                machine.dropLink();
                break;
            default:
                throw new IllegalStateException("no machine step " + step);
        }
        return true;
    }

    /** One advertisement now, and the next after a while, while the phone is in reach. */
    private static void advertise() {
        main.removeCallbacks(advertising);
        main.post(advertising);
    }

    private static final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (rssi == null) {
                return;
            }
            if (fading) {
                rssi -= 10;
                if (rssi < -100) {
                    rssi = null;
                    fading = false;
                    beacon = false;
                    System.out.println("[start] the machine is out of reach");
                    // out of radio range a link can't hold either
                    machine.dropLink();
                    return;
                }
            }
            machine.advertise(rssi);
            if (beacon) {
                machine.advertiseBeacon(BEACON, rssi);
            }
            main.postDelayed(this, ADVERTISING_MS);
        }
    };

    private static void typeAuthNumber() {
        String number = String.valueOf(machine.authNumber());
        if (machine.authNumber() == 0) {
            throw new IllegalStateException("the machine shows no auth number");
        }
        System.out.println("[start] the machine shows " + number);
        int[] boxes = new int[5];
        for (int i = 0; i < boxes.length; i++) {
            boxes[i] = resumed.getResources().getIdentifier("input" + (i + 1), "id", resumed.getPackageName());
        }
        for (int i = 0; i < boxes.length && i < number.length(); i++) {
            EditText box = resumed.findViewById(boxes[i]);
            if (box == null || !box.isShown()) {
                throw new IllegalStateException("no box to type the auth number into");
            }
            box.requestFocus();
            box.setText(number.substring(i, i + 1));
        }
    }
}
