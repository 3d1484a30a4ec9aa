/*
 * Checks the ticket detail screen, TicketDetailsActivity, built directly from an intent carrying a
 * ticket's extras, after the wallet has loaded the user's tickets through WalletTestBed.
 */
package jp.co.galrevik.vmapp.ui.wallet;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.galrevik.vmapp.ui.cokecard.ticket.TicketDetailsActivity;
import jp.co.galrevik.vmapp.ui.ticketpresent.present.PresentTicketSearchActivity;

/** The ticket detail screen (nothing in the app starts it), started once the wallet has read the card. */
@RunWith(RobolectricTestRunner.class)
public class TicketDetailsScreenTest {
    /**
     * A new bed for each test, closed in tearDown.
     */
    private WalletTestBed bed;

    @Before
    public void setUp() throws Exception {
        bed = new WalletTestBed();
    }

    @After
    public void tearDown() {
        bed.close();
    }

    @Test
    public void showsTheExpiryAndPresentsAFriendTicket() {
        // Ticket 7, expiring 30 days out.
        bed.ticket(7, 30 * WalletTestBed.DAY);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The wallet must have read the card before the detail opens.
        await("tickets counted", () -> wallet.binding.drinkTicketLayout.ticketCountText.length() > 0);

        // The expiry comes from this extra rather than from the backend, and with presentFlg 1 the
        // present button shows while the use button is GONE.
        Intent intent = new Intent(bed.app, TicketDetailsActivity.class)
                .putExtra("ticketsId", 7L).putExtra("trialTicketId", 7L).putExtra("type", 1)
                .putExtra("category", 3).putExtra("presentFlg", 1)
                .putExtra("expirationDatetime", "2027/01/31 23:59:59");
        TicketDetailsActivity screen = Robolectric.buildActivity(TicketDetailsActivity.class, intent).setup().get();

        String expiry = ((TextView) screen.findViewById(R.id.ticketExpirationDatetimeText)).getText().toString();
        assertTrue(expiry, expiry.contains("2027"));
        View present = screen.findViewById(R.id.presentTicketImageButton);
        assertEquals(View.VISIBLE, present.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.useTicketImageButton).getVisibility());

        present.performClick();
        // The ticket's id travels under the PresentTicketBaseActivity.ticketsId extra; -1 would
        // mean it was missing.
        assertEquals(7L, bed.started(PresentTicketSearchActivity.class)
                .getLongExtra("PresentTicketBaseActivity.ticketsId", -1));
    }
}
