package jp.co.galrevik.vmapp.ui.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.cocacolasdk.CCVendingMachineManager;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.SignedInScreens;
import stubs.backend.Backend;
import stubs.backend.StubSetting;
import stubs.backend.WalletPaths;
import stubs.cardserver.CardServerStandIn;
import unnamed.VendingMachineController;

/**
 * The wallet screens' bed: the signed-in screens' bed with the card server stand-in beside the backend, the
 * user's card known to both, and a place to be found at (the start command's example place, near the stored friend).
 */
final class WalletTestBed implements AutoCloseable {

    static final long DAY = 86400000L;

    final SignedInScreens screens;
    final Application app;
    final CardServerStandIn cardServer;
    final Backend backend;
    final Backend.User user;

    WalletTestBed() throws Exception {
        screens = new SignedInScreens();
        app = screens.app;
        backend = screens.backend;
        user = screens.user;
        System.setProperty("robolectric.bindRealServices", "true");
        // frames come as the clock moves (the present screens loop their hints while shown)
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACTIVITY_RECOGNITION);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.68);
        here.setLongitude(139.76);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        cardServer = CardServerStandIn.start();
        backend.cardServer = cardServer;
        Map<String, String> card = new HashMap<>();
        card.put(StubSetting.SWAPI_BASE_URL, cardServer.url().toString());
        StubSetting.pointAppAt(app, screens.server, card);
        VmApp.getInstance().setHardwareNo(user.hardwareNo);
        // a new process for each test: the SDK's manager is a process-wide singleton
        Field instance = CCVendingMachineManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A drink ticket on the user's card, known to the backend by the same serial. */
    Backend.Ticket ticket(long serial, long expiresIn) {
        cardServer.addTicket(user.hardwareNo.getBytes(StandardCharsets.US_ASCII), serial, 10000000000002L, 1, 150);
        return WalletPaths.giveTicket(user, serial, "ドリンクチケット", new Date(System.currentTimeMillis() + expiresIn));
    }

    /** Another phone's request to the backend, as that user. */
    String call(Backend.User who, String path, Object... params) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], String.valueOf(params[i + 1]));
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("accesstoken", who.accessToken);
        return new String(backend.handle(new Backend.Request("POST", path, map, headers)).body, StandardCharsets.UTF_8);
    }

    /** The next started activity of this class, skipping others started on the way. */
    Intent started(Class<?> screen) {
        return screens.started(screen);
    }

    @Override
    public void close() {
        VendingMachineController controller = VendingMachineController.getInstance();
        controller.stopVmSearch2();
        controller.setupDone = false;
        cardServer.close();
        screens.close();
        System.clearProperty("robolectric.bindRealServices");
    }
}
