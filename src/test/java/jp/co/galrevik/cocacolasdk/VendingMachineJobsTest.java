package jp.co.galrevik.cocacolasdk;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.ParcelUuid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.UUID;

import stubs.vending.VendingMachineStandIn;

/** The SDK's jobs through CCVendingMachineManager and CCVendingMachine against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK needs no app state
public class VendingMachineJobsTest {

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
            far.advertise(-72);
            near.advertise(-55);
            return bed.manager.getNearestDiscoverVM() != null;
        });

        UUID nearId = UUID.nameUUIDFromBytes(near.address().getBytes());
        assertEquals(nearId, bed.manager.getNearestDiscoverVM().getIdentifier());
        assertEquals(2, bed.manager.getDiscoverVMs().size());
        Intent nearest = bed.broadcasts.get(bed.broadcasts.size() - 1);
        assertEquals(CCVendingMachineManager.ACTION_DID_CHANGE_NEAREST_DISCOVER_VM, nearest.getAction());
        assertEquals(new ParcelUuid(nearId), nearest.getParcelableExtra(CCVendingMachineManager.EXTRA_VENDING_MACHINE));
        assertEquals(0x00010001, nearest.getIntExtra(CCVendingMachineManager.EXTRA_VENDINGMACHINE_SERIALNUMBER, 0));
    }

    @Test
    public void connectsAndAuthorizes() throws Exception {
        VendingMachineStandIn machine = bed.machine("AA:BB:CC:00:00:01", 1);
        SdkTestBed.Recorder recorder = new SdkTestBed.Recorder();
        CCVendingMachine vm = bed.connect(machine, recorder);

        assertTrue(recorder.authorized);
        assertTrue(recorder.capability.isDigitalTicket());
        assertEquals(CCVendingMachine.CCVendingMachineStateConnected, vm.getState());
        // seed, authentication, device info, connect, card emulation ready, capability
        assertEquals(Arrays.asList(0x01, 0x02, 0x0F00, 0x10, 0x08, 0x41), machine.commands());
        // the card server authenticated the SDK and published the one-time number the machine got
        assertTrue(bed.cardServer.commands().containsAll(Arrays.asList(1, 3)));
    }
}
