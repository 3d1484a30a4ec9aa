/*
 * Runs a digital-ticket purchase through SDKWrapper's fast procedure twice with the same ticket.
 * The ticket is added to the card server, read back from the bed's card and offered to a connected
 * machine, where a button press ends the procedure. The first run succeeds and marks the ticket
 * used. The second run fails on payment, and the machine keeps its product. Each step awaits the
 * previous step's callback.
 */
package jp.co.galrevik.sdkwrapper;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.galrevik.cocacoladigitalticket.CCCardDTicketReaderEmulationHelper;
import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import jp.co.galrevik.cocacolasdk.SdkTestBed;
import stubs.vending.VendingMachineStandIn;

/** A purchase with a digital ticket as the app runs it through SDKWrapper's fast procedure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK needs no app state
public class SDKWrapperPurchaseTest {

    private static final long SERIAL = 12345678901234L;
    private static final long CCJC_CODE = 10000000000001L;

    private SdkTestBed bed;

    @Before
    public void setUp() throws Exception {
        bed = new SdkTestBed();
        // The helper is cleared through a static call before every test, so tickets read in
        // another test do not show up here.
        CCCardDTicketReaderEmulationHelper.clearDTickets();
    }

    @After
    public void tearDown() {
        bed.close();
    }

    @Test
    public void pressedButtonIsBoughtWithTheCardsTicket() throws Exception {
        // The ticket is stored on the card server under this bed's hardware number, with SERIAL
        // and the product code the validation later hands back.
        bed.cardServer.addTicket(bed.hardwareNo, SERIAL, CCJC_CODE, 0, 130);
        AtomicReference<List<CCDTicket>> tickets = new AtomicReference<>();
        CCCardDTicketReaderEmulationHelper.getDTickets(bed.card(), (list, error) -> tickets.set(list));
        await("tickets", () -> tickets.get() != null);
        CCDTicket ticket = tickets.get().get(0);
        assertEquals(SERIAL, ticket.getTicketSerial());

        VendingMachineStandIn machine = bed.machine("AA:BB:CC:00:00:01", 1);
        CCVendingMachine vm = bed.connect(machine, new SdkTestBed.Recorder());
        // Integer.MIN_VALUE means no result yet; the awaits rely on no procedure result taking
        // that value.
        int[] result = {Integer.MIN_VALUE};
        CCVMProduct[] validated = new CCVMProduct[1];
        SDKWrapper wrapper = new SDKWrapper(vm, new SDKWrapper.SDKWrapperCallback() {
            @Override
            public void validateProductPurchase(SDKWrapper w, CCVMProduct product, ValidateProductCallback callback) {
                validated[0] = product;
                // Approves every product and passes along the ticket's own product code.
                callback.onCompletion(true, ticket.getCcjcProductCode());
            }

            @Override
            public void onEndProcedure(SDKWrapper w, int procedureResult, Map<String, Object> userInfo) {
                result[0] = procedureResult;
            }
        });
        boolean[] blinking = new boolean[1];
        // The completion fires once the buttons blink; a null exception means the procedure is
        // waiting for a press.
        wrapper.startPurchaseProcedure(SDKWrapper.PROCEDURE_MODE_FAST, ticket, false, null, 30000,
                exception -> blinking[0] = exception == null);
        await("buttons blinking", () -> blinking[0]);

        // Product 110002 in column 1 is the one validated and sold.
        machine.pressButton(110002, 1);
        await("end of the procedure", () -> result[0] != Integer.MIN_VALUE);

        assertEquals(SDKWrapper.PROCEDURE_RESULT_SUCCEEDED, result[0]);
        assertEquals(110002L, validated[0].getBottlerProductCode());
        assertEquals(4, machine.stock(110002, 1));
        // The card server marks the ticket used and counts one purchase for this hardware number.
        assertTrue(bed.cardServer.isTicketUsed(bed.hardwareNo, SERIAL));
        assertEquals(1, bed.cardServer.purchases(bed.hardwareNo));

        // the same ticket again: the card server refuses it, the machine keeps its product
        result[0] = Integer.MIN_VALUE;
        // Both flags are reset so that the awaits wait for the second run.
        blinking[0] = false;
        wrapper.startPurchaseProcedure(SDKWrapper.PROCEDURE_MODE_FAST, ticket, false, null, 30000,
                exception -> blinking[0] = exception == null);
        await("buttons blinking", () -> blinking[0]);
        machine.pressButton(110002, 1);
        await("end of the procedure", () -> result[0] != Integer.MIN_VALUE);

        assertEquals(SDKWrapper.PROCEDURE_RESULT_DTICKET_PAYMENT_FAILED, result[0]);
        assertEquals(4, machine.stock(110002, 1));
    }
}
