/*
 * Drives the wallet, ticket list, usage history, ticket hand-over and pay web pages under
 * Robolectric, against the in-process backend that WalletTestBed sets up. Each test seeds the
 * bed's user, tickets or routes, then builds activities one after another, taking each next intent
 * from bed.started, so a flow is followed screen by screen. Web pages are not rendered. fetch
 * replays the URL and headers a web view last loaded against the backend's handler, and link pulls
 * out an anchor's target by its exact text, so page flows advance by following those targets.
 */
package jp.co.galrevik.vmapp.ui.wallet;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static jp.co.galrevik.vmapp.ui.wallet.WalletTestBed.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.WebViewActivityTest.LinkRequest;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.common.MaintenanceInformationActivity;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;
import jp.co.galrevik.vmapp.ui.pay.PayWebViewActivity;
import jp.co.galrevik.vmapp.ui.news.SamplingDrinkTicket.SamplingDrinkTicketGetGuideActivity;
import jp.co.galrevik.vmapp.ui.cokecard.CokeCardActivity;
import jp.co.galrevik.vmapp.ui.support.LoginActivity;
import jp.co.galrevik.vmapp.ui.tutorial.HowToUseTicketTutorial2Activity;
import jp.co.galrevik.vmapp.ui.tutorial.HowToUseTicketTutorial3Activity;
import jp.co.galrevik.vmapp.ui.tutorial.HowToUseTicketTutorial4Activity;
import jp.co.galrevik.vmapp.ui.tutorial.HowToUseTicketTutorial5Activity;
import jp.co.galrevik.vmapp.ui.support.history.UsageHistoryActivity;
import jp.co.galrevik.vmapp.ui.ticketpresent.present.PresentTicketConfirmActivity;
import jp.co.galrevik.vmapp.ui.ticketpresent.present.PresentTicketFinishActivity;
import jp.co.galrevik.vmapp.ui.ticketpresent.present.PresentTicketSearchActivity;
import jp.co.galrevik.vmapp.ui.ticketpresent.present.PresentTicketMatchingActivity;
import jp.co.galrevik.vmapp.ui.ticketpresent.receive.ReceiveTicketConnectActivity;
import jp.co.galrevik.vmapp.ui.ticketpresent.receive.ReceiveTicketFinishActivity;
import jp.co.galrevik.vmapp.ui.ticketpresent.receive.ReceiveTicketMatchingActivity;
import jp.co.galrevik.vmapp.ui.ticketpresent.receive.ReceiveTicketSearchActivity;
import stubs.backend.Backend;
import stubs.backend.WalletPaths;
import unnamed.PayLayoutBinding;

import static jp.co.galrevik.vmapp.ui.SignedInScreens.tap;

/**
 * The wallet, its tickets and histories as a person goes through them, against the backend and card
 * server stand-ins: the wallet's balance and drink tickets, the ticket list, a ticket's detail and the ticket tutorial, the
 * usage history (its purchase tab the purchases only), and a ticket handed from one user to another nearby.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

    /**
     * A new bed for each test; tearDown closes it.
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

    /** The date part of the backend's expiry text (Japan time). */
    static String day(Date date) {
        // Fixing Asia/Tokyo makes the day match the backend's text whatever the machine's zone,
        // even for a moment near midnight UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format.format(date);
    }

    static String text(View view, int id) {
        // Throws if the id is absent or the view is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Map<String, Object> entry(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Keys and values alternate and keep their order; keys must be Strings. entry("a", 1, "b",
        // 2) gives {a=1, b=2}. An odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void walletShowsTheBalanceAndTicketsFromTheBackend() {
        // Login data with a third-party type, as a signed-in user's is stored.
        VmApp.getInstance().setLoginData("{\"thirdPartyType\":1}");
        bed.user.walletUserStatus = 3;
        bed.user.balance = 12345;
        // the stamp card fills (the sign-up stamp and these): the backend issues a ticket onto the card
        bed.backend.grantBonusStamps(bed.user, "ボーナス", Backend.STAMPS_PER_CARD - 1);
        Backend.Ticket soonest = bed.ticket(502, 3 * DAY);

        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        PayLayoutBinding pay = wallet.binding.paymentLayout;
        TextView count = wallet.binding.drinkTicketLayout.ticketCountText;
        // Both texts start empty and fill from the backend's answers.
        await("balance and tickets", () -> pay.walletBalanceText.length() > 0 && count.length() > 0);

        // The balance is formatted through buildBalanceText, so 12345 must show as 12,345 in its
        // layout.
        assertEquals(wallet.buildBalanceText("12,345").toString(), pay.walletBalanceText.getText().toString());
        assertEquals("2", count.getText().toString());
        // The expiry shown is ticket 502's, the one 3 days out.
        assertEquals(day(soonest.expiry), wallet.binding.drinkTicketLayout.expiryDateText.getText().toString());
    }

    @Test
    public void walletMaintenanceShowsOnTheWalletWhileHomeWorks() {
        VmApp.getInstance().setLoginData("{\"thirdPartyType\":1}");
        bed.user.walletUserStatus = 3;
        // Only the wallet is under maintenance.
        bed.backend.maintenanceType = "WALLET";

        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView balance = wallet.binding.paymentLayout.walletBalanceText;
        // The balance text shows the maintenance string instead of an amount.
        await("wallet maintenance", () -> balance.getText().toString().equals(wallet.getString(R.string.strWalletMaintenance)));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home's news arriving marks that home has run its own startup requests.
        await("home's news", () -> home.homeFragment != null && home.homeFragment.newsList != null
                && !home.homeFragment.newsList.isEmpty());
        // Drains every activity started on the application so far. None may be the maintenance
        // information screen, since wallet maintenance must not stop home.
        for (Intent next = shadowOf(bed.app).getNextStartedActivity(); next != null; next = shadowOf(bed.app).getNextStartedActivity()) {
            assertFalse(String.valueOf(next.getComponent()).contains(MaintenanceInformationActivity.class.getName()));
        }
    }

    @Test
    public void ticketListShowsTheCardsTicketsAndATicketsDetail() {
        // Two tickets, expiring 30 and 3 days out. first is expected as the first card.
        Backend.Ticket first = bed.ticket(501, 30 * DAY);
        bed.ticket(502, 3 * DAY);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        await("tickets counted", () -> wallet.binding.drinkTicketLayout.ticketCountText.length() > 0);
        wallet.binding.drinkTicketLayout.drinkTicketButton.performClick();

        // visible() attaches the window so views lay out and taps land.
        CokeCardActivity list = Robolectric.buildActivity(CokeCardActivity.class, bed.started(CokeCardActivity.class))
                .setup().visible().get();
        // Waits until the list has bound position 0.
        await("ticket cards", () -> list.ticketList != null && list.ticketList.findViewHolderForAdapterPosition(0) != null);
        // First card of two.
        assertEquals("1/2", list.ticketNumText.getText().toString());
        assertTrue(list.ticketDate.isShown());

        // The detail's expiry begins with first's day, the ticket 30 days out, which sits at
        // position 0.
        tap(list.ticketList.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ticket_info_layout).getVisibility());
        assertTrue(list.expirationDateText.getText().toString().startsWith(day(first.expiry)));
        // a ticket of one's own may be presented or used
        assertEquals(View.VISIBLE, list.pareLayout.getVisibility());

        // the detail closes in place, back to the cards
        tap(list.closeButton);
        // Closing runs on the same screen; the detail goes GONE and the card list shows again.
        await("detail closed", () -> list.findViewById(R.id.ticket_info_layout).getVisibility() == View.GONE);
        assertTrue(list.ticketList.isShown());
    }

    @Test
    public void theTicketTutorialRunsFromTheTicketListToItsEndAndBack() {
        bed.ticket(501, 30 * DAY);
        CokeCardActivity list = Robolectric.buildActivity(CokeCardActivity.class).setup().visible().get();
        await("ticket card", () -> list.ticketList != null && list.ticketList.findViewHolderForAdapterPosition(0) != null);
        // The help button then btn_try start the tutorial's second step.
        tap(list.ticketHelpButton);
        tap(list.findViewById(R.id.btn_try));

        HowToUseTicketTutorial2Activity connected = Robolectric.buildActivity(HowToUseTicketTutorial2Activity.class,
                bed.started(HowToUseTicketTutorial2Activity.class)).setup().visible().get();
        await("step 2 shown", () -> connected.tutorialView.isShown());
        // Each step is built from the intent the previous step started, and waits for its
        // tutorialView before it is tapped.
        tap(connected.tapArea);
        HowToUseTicketTutorial3Activity ticket = Robolectric.buildActivity(HowToUseTicketTutorial3Activity.class,
                bed.started(HowToUseTicketTutorial3Activity.class)).setup().visible().get();
        await("step 3 shown", () -> ticket.tutorialView.isShown());
        tap(ticket.findViewById(R.id.center).findViewById(R.id.layout));
        HowToUseTicketTutorial4Activity products = Robolectric.buildActivity(HowToUseTicketTutorial4Activity.class,
                bed.started(HowToUseTicketTutorial4Activity.class)).setup().visible().get();
        await("step 4 shown", () -> products.tutorialView.isShown());
        // Choosing product p1 then its check item exchanges the sample and finishes step 4.
        tap(products.findViewById(R.id.p1));
        tap(products.findViewById(R.id.product_check_item));
        await("the sample exchanged", () -> products.isFinishing());

        HowToUseTicketTutorial5Activity exchanged = Robolectric.buildActivity(HowToUseTicketTutorial5Activity.class,
                bed.started(HowToUseTicketTutorial5Activity.class)).setup().visible().get();
        View close = exchanged.findViewById(R.id.btn_close);
        await("the exchanged drink shown", () -> exchanged.findViewById(R.id.image_text).isShown());
        tap(close);
        // Closing step 5 finishes only that step; the ticket list beneath stays open.
        await("tutorial closed", exchanged::isFinishing);
        assertFalse(list.isFinishing());
    }

    @Test
    public void usageHistoryFromTheWalletListsTheUsersHistory() {
        // a cash purchase the machine vended, then a present received
        bed.call(bed.user, "compensateStamp", "productsCode", 110001, "purchasePrice", 160);
        // Dated 2099 so it is the newer of the two entries, at adapter position 0.
        bed.user.wallet.usageHistory.add(entry("historyType", 2, "created", "2099/04/02 10:00:00",
                "usageText", "ドリンクチケットを受け取りました"));
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        wallet.binding.usageHistoryLayout.usageHistoryButton.performClick();

        UsageHistoryActivity history = Robolectric.buildActivity(UsageHistoryActivity.class,
                bed.started(UsageHistoryActivity.class)).setup().get();
        ListView list = history.findViewById(R.id.historyList);
        // The purchase and the present.
        await("usage history", () -> list.getAdapter().getCount() == 2);

        // getView builds each row straight from the adapter, without the list laying it out.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("ドリンクチケットを受け取りました", text(newest, R.id.usageText));
        View purchase = list.getAdapter().getView(1, null, list);
        assertEquals("コーラを購入", text(purchase, R.id.usageText));
        // The price row is formatted through payHistoryPriceFormat with 160.
        assertEquals(bed.app.getString(R.string.payHistoryPriceFormat, 160), text(purchase, R.id.price));

        // the purchase tab lists the purchases only
        history.findViewById(R.id.layout_purchase).performClick();
        // The same adapter now holds only the one purchase.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void usageHistoryThatCouldNotBeHadShowsEachTabEmpty() {
        // Every usageHist request gets status 500 with an empty JSON object.
        bed.backend.route("usageHist", request -> new Backend.Reply(500, "application/json",
                "{}".getBytes(StandardCharsets.UTF_8)));
        UsageHistoryActivity history = Robolectric.buildActivity(UsageHistoryActivity.class).setup().visible().get();
        DialogFragment[] busy = new DialogFragment[1];
        // The array lets the lambda hand the found dialog out. Its view must exist before its OK
        // button is tapped.
        await("busy dialog", () -> (busy[0] = (DialogFragment) history.getFragmentManager()
                .findFragmentByTag("VmConnectionBusyErrorDialogFragment")) != null && busy[0].getView() != null);
        tap(busy[0].getView().findViewById(R.id.okButton));

        // the purchase tab tapped: its empty state with the ticket and pass history buttons
        tap(history.findViewById(R.id.layout_purchase));
        // The empty layout shows although no history was loaded.
        assertTrue(history.findViewById(R.id.purchaseEmptyLayout).isShown());
    }

    @Test
    public void presentingATicketHandsItToTheFriendNearby() {
        // the stored friend waits nearby
        Backend.User friend = WalletPaths.friend(bed.backend);
        Backend.Ticket ticket = bed.ticket(501, 30 * DAY);
        // The user's own nickname, which the confirm screen shows beside the friend's.
        VmApp.getInstance().setCokeOnNickname("タロウ");

        CokeCardActivity list = Robolectric.buildActivity(CokeCardActivity.class).setup().visible().get();
        await("ticket card", () -> list.ticketList != null && list.ticketList.findViewHolderForAdapterPosition(0) != null);
        tap(list.ticketList.findViewHolderForAdapterPosition(0).itemView);
        // The first card's detail is opened, and its bottom-left button starts the present search.
        tap(list.frameBottomLeft);

        PresentTicketSearchActivity search = Robolectric.buildActivity(PresentTicketSearchActivity.class,
                bed.started(PresentTicketSearchActivity.class)).setup().get();
        // The search button starts matching for a result. Its intent builds the matching screen,
        // which must start the confirm screen that bed.started fetches next.
        search.findViewById(R.id.presentSearchButton).performClick();
        Robolectric.buildActivity(PresentTicketMatchingActivity.class,
                shadowOf(search).getNextStartedActivityForResult().intent).setup();
        ActivityController<PresentTicketConfirmActivity> confirmScreen = Robolectric.buildActivity(
                PresentTicketConfirmActivity.class, bed.started(PresentTicketConfirmActivity.class)).setup().visible();
        PresentTicketConfirmActivity confirm = confirmScreen.get();
        // The friend's name as matched.
        assertEquals("ハナコ", confirm.confirmView.connectedUserName.getText().toString());
        // both names show, clear of the ticket
        TextView nickname = confirm.findViewById(R.id.nicknameText);
        assertEquals("タロウ", nickname.getText().toString());
        await("names shown", () -> nickname.getHeight() > 0 && confirm.confirmView.connectedUserName.getHeight() > 0);
        // Each name's visible rectangle on screen must not overlap the ticket's.
        // getGlobalVisibleRect returns false when a name is not visible at all.
        for (View name : new View[] {confirm.confirmView.connectedUserName, nickname}) {
            Rect shown = new Rect();
            Rect ticketShown = new Rect();
            assertTrue(name.getGlobalVisibleRect(shown));
            confirm.confirmView.ticketLayout.getGlobalVisibleRect(ticketShown);
            assertFalse(Rect.intersects(shown, ticketShown));
        }

        // the ticket is swiped up
        View card = confirm.confirmView.ticketLayout;
        await("ticket shown", () -> card.getHeight() > 0);
        // A down at y 500 and an up at y 0 ten ms later, both at x 100, make a 500-pixel upward
        // swipe on the card. It hands the ticket over and starts the finish screen.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 0, 0));
        bed.started(PresentTicketFinishActivity.class);
        // the closed screen's swipe hint stops
        await("swipe hint", () -> confirm.confirmView.animatorSet != null);
        AnimatorSet hint = confirm.confirmView.animatorSet;
        confirmScreen.pause().stop().destroy();
        assertFalse(hint.isStarted());

        // The backend moved the ticket and recorded the hand-over in both users' histories.
        assertTrue(friend.tickets.contains(ticket));
        assertFalse(bed.user.tickets.contains(ticket));
        assertTrue(bed.call(bed.user, "usageHist").contains("ドリンクチケットをプレゼントしました"));
        assertTrue(bed.call(friend, "usageHist").contains("ドリンクチケットを受け取りました"));
    }

    @Test
    public void receivingATicketFromAFriend() {
        // the stored friend nearby holds a ticket and chooses this user once it waits
        Backend.User friend = WalletPaths.friend(bed.backend);
        // The friend's first ticket is the one this user receives.
        Backend.Ticket ticket = friend.tickets.get(0);

        CokeCardActivity list = Robolectric.buildActivity(CokeCardActivity.class).setup().get();
        // The friend button starts the receive search.
        list.findViewById(R.id.ticket_friend_layout).performClick();
        ReceiveTicketSearchActivity search = Robolectric.buildActivity(ReceiveTicketSearchActivity.class,
                bed.started(ReceiveTicketSearchActivity.class)).setup().get();
        search.findViewById(R.id.presentSearchButton).performClick();
        Robolectric.buildActivity(ReceiveTicketMatchingActivity.class,
                shadowOf(search).getNextStartedActivityForResult().intent).setup();
        // A one-time token stored on the device marks that the user is waiting for a sender.
        await("waiting for a sender", () -> VmApp.getInstance().getOneTimeToken() != null);

        ReceiveTicketConnectActivity connect = Robolectric.buildActivity(ReceiveTicketConnectActivity.class,
                bed.started(ReceiveTicketConnectActivity.class)).setup().get();
        await("sender shown", () -> connect.connectedUserLayout.getVisibility() == View.VISIBLE);
        assertEquals(WalletPaths.FRIEND_NICKNAME, connect.nameText.getText().toString());

        // The finish screen must have been started, and the backend then holds the ticket on this
        // user's side.
        bed.started(ReceiveTicketFinishActivity.class);
        assertTrue(bed.user.tickets.contains(ticket));
        assertFalse(friend.tickets.contains(ticket));
        // on the card too: the wallet counts it
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        await("tickets counted", () -> wallet.binding.drinkTicketLayout.ticketCountText.length() > 0);
        // The received ticket is the only one, so the count is 1.
        assertEquals("1", wallet.binding.drinkTicketLayout.ticketCountText.getText().toString());
    }

    @Test
    public void aStoredCouponCodeGivesItsTicketAndAnUnknownOneTheAppsError() {
        CokeCardActivity list = Robolectric.buildActivity(CokeCardActivity.class).setup().get();
        // The coupon button opens a WebViewActivity on the coupon page.
        list.findViewById(R.id.ticket_coupon_layout).performClick();
        Intent coupon = bed.started(WebViewActivity.class);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, coupon).setup().get();

        // The command the coupon page links for a stored code is passed to the web view client as
        // a navigation, which starts the sampling guide.
        page.webViewClient.shouldOverrideUrlLoading(page.webView, new LinkRequest(couponCommand(page, "DRINK2024")));
        Intent guide = bed.started(SamplingDrinkTicketGetGuideActivity.class);
        Robolectric.buildActivity(SamplingDrinkTicketGetGuideActivity.class, guide).setup();
        // One ticket, of type 0.
        assertEquals(1, bed.user.tickets.size());
        assertEquals(0, bed.user.tickets.get(0).type);

        // An unknown code's command shows the general error dialog. executePendingTransactions
        // commits the dialog's pending add so the tag lookup can find it.
        page.webViewClient.shouldOverrideUrlLoading(page.webView, new LinkRequest(couponCommand(page, "NOSUCHCODE")));
        page.getFragmentManager().executePendingTransactions();
        assertTrue(page.getFragmentManager().findFragmentByTag("VmGeneralErrorDialogFragment") != null);
    }

    @Test
    public void aPassContractedOnItsPageShowsOnTheWalletTop() {
        // the pass is for a user signed in with an account
        VmApp.getInstance().setLoginData("{\"thirdPartyType\":1}");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // the pass part is done before the tickets are counted
        await("wallet shown", () -> wallet.binding.drinkTicketLayout.ticketCountText.length() > 0);
        // With no pass yet, this button opens the pass page.
        wallet.binding.passNoContractLayout.passNoContractButton.performClick();

        PayWebViewActivity page = Robolectric.buildActivity(PayWebViewActivity.class,
                bed.started(PayWebViewActivity.class)).setup().get();
        await("pass page", () -> shadowOf(page.webView).getLastLoadedUrl() != null);
        // The pass page is fetched with the web view's headers, and its apply link is followed on
        // the backend directly, which contracts the plan.
        String html = fetch(shadowOf(page.webView).getLastLoadedUrl(), shadowOf(page.webView).getLastAdditionalHttpHeaders());
        fetch(link(html, "ベーシックプランを申し込む"), Map.of());

        // A new wallet reads the contracted plan from the backend.
        WalletActivity again = Robolectric.buildActivity(WalletActivity.class).setup().get();
        await("pass shown", () -> again.binding.passContractedLayout.planNameText.length() > 0);
        assertTrue(again.binding.passContractedLayout.getRoot().isShown());
        assertEquals("ベーシックプラン", again.binding.passContractedLayout.planNameText.getText().toString());
    }

    @Test
    public void theWalletTopSignedOutLeadsToTheLoginScreen() {
        // visible() gives the views a laid-out window, needed for isShown, scrolling and taps.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().visible().get();
        PayLayoutBinding pay = wallet.binding.paymentLayout;
        await("wallet shown", () -> wallet.binding.drinkTicketLayout.ticketCountText.length() > 0);
        assertTrue(pay.walletNotLoggedInView.isShown());
        assertTrue(pay.payNotRegisteredView.isShown());
        // scrolled up to the wallet block, clear of the navigation bar
        wallet.binding.scrollView.scrollTo(0, pay.getRoot().getTop());
        tap(pay.walletButton);

        PayWebViewActivity page = Robolectric.buildActivity(PayWebViewActivity.class,
                bed.started(PayWebViewActivity.class)).setup().get();
        // The page's login link, passed to the web view client, must start LoginActivity.
        page.webViewClient.shouldOverrideUrlLoading(page.webView, new LinkRequest(linkIn(page, "ログインする")));
        bed.started(LoginActivity.class);
    }

    @Test
    public void aSignedInUserRegistersAsWalletMemberChargesAndRegistersAPayCard() {
        // Login type 4 with the user's third-party id under 4, so the pay pages see a linked
        // account.
        VmApp.getInstance().setLoginData("{\"thirdPartyType\":4}");
        bed.user.thirdParties.put(4, "azure-id-1");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().visible().get();
        await("wallet shown", () -> wallet.binding.drinkTicketLayout.ticketCountText.length() > 0);
        tap(wallet.binding.paymentLayout.walletButton);

        PayWebViewActivity top = Robolectric.buildActivity(PayWebViewActivity.class,
                bed.started(PayWebViewActivity.class)).setup().get();
        // Following the registration link starts a second pay web view on the registration form.
        top.webViewClient.shouldOverrideUrlLoading(top.webView, new LinkRequest(linkIn(top, "会員登録する")));
        PayWebViewActivity registration = Robolectric.buildActivity(PayWebViewActivity.class,
                bed.started(PayWebViewActivity.class)).setup().get();
        await("registration page", () -> shadowOf(registration.webView).getLastLoadedUrl() != null);
        String form = fetch(shadowOf(registration.webView).getLastLoadedUrl(),
                shadowOf(registration.webView).getLastAdditionalHttpHeaders());
        // The form carries its session in a hidden field named s. The registration is sent as a
        // GET with register=1, a name and that session, without submitting the form.
        Matcher session = Pattern.compile("name=\"s\" value=\"([^\"]+)\"").matcher(form);
        assertTrue(form, session.find());
        String registered = fetch(bed.backend.getBaseUrl() + "wallet/userRegistration?register=1&name=Taro&s="
                + session.group(1), Map.of());
        // From the registration result, the charge link is followed, then the 1000-yen charge link
        // on the page it returns.
        fetch(link(fetch(link(registered, "チャージする"), Map.of()), "1000円チャージする"), Map.of());

        // the Pay top registers a card
        tap(wallet.binding.paymentLayout.payButton);
        PayWebViewActivity payTop = Robolectric.buildActivity(PayWebViewActivity.class,
                bed.started(PayWebViewActivity.class)).setup().get();
        fetch(linkIn(payTop, "クレジットカードを登録する"), Map.of());

        WalletActivity again = Robolectric.buildActivity(WalletActivity.class).setup().visible().get();
        PayLayoutBinding pay = again.binding.paymentLayout;
        // The one 1,000 charge is the balance, and changePaymentButton shows once a card is
        // registered.
        await("balance and card", () -> pay.walletBalanceText.length() > 0 && pay.changePaymentButton.isShown());
        assertEquals(again.buildBalanceText("1,000").toString(), pay.walletBalanceText.getText().toString());
        assertFalse(pay.payNotRegisteredView.isShown());
    }

    @Test
    public void theWalletHistoryPageListsThePayPurchasesAndTheCharges() {
        VmApp.getInstance().setLoginData("{\"thirdPartyType\":4}");
        bed.user.thirdParties.put(4, "azure-id-1");
        bed.user.walletUserStatus = 3;
        // A Pay purchase of 130 for the listed product, seeded in the wallet's pay history.
        bed.user.wallet.payHistory.add(entry("purchaseDatetime", "2099/04/02 10:00:00", "price", 130,
                "cardBrandImageUrl", "", "productName", "コーラ"));
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().visible().get();
        await("wallet shown", () -> wallet.binding.drinkTicketLayout.ticketCountText.length() > 0);
        tap(wallet.binding.paymentLayout.walletButton);
        PayWebViewActivity top = Robolectric.buildActivity(PayWebViewActivity.class,
                bed.started(PayWebViewActivity.class)).setup().get();
        // a charge, and a serial code charge in the same page session
        top.webViewClient.shouldOverrideUrlLoading(top.webView, new LinkRequest(linkIn(top, "チャージする")));
        PayWebViewActivity charge = Robolectric.buildActivity(PayWebViewActivity.class,
                bed.started(PayWebViewActivity.class)).setup().get();
        // The serial charge reuses the charge link's s parameter, so both charges fall in one page
        // session.
        String charged = linkIn(charge, "1000円チャージする");
        fetch(charged, Map.of());
        fetch(bed.backend.getBaseUrl() + "wallet/serial_charge?serialCode=CHARGE1000&s="
                + Uri.parse(charged).getQueryParameter("s"), Map.of());
        top.webViewClient.shouldOverrideUrlLoading(top.webView, new LinkRequest(linkIn(top, "ウォレットの利用履歴")));

        PayWebViewActivity history = Robolectric.buildActivity(PayWebViewActivity.class,
                bed.started(PayWebViewActivity.class)).setup().get();
        await("history page", () -> shadowOf(history.webView).getLastLoadedUrl() != null);
        String page = fetch(shadowOf(history.webView).getLastLoadedUrl(), shadowOf(history.webView).getLastAdditionalHttpHeaders());
        assertTrue(page, page.contains("2099/04/02 10:00:00 コーラ 130円"));
        assertTrue(page, page.contains(" チャージ 1000円"));
        assertTrue(page, page.contains(" シリアルコードでチャージ 1000円"));
        // 1,000 from the charge plus 1,000 from the serial code; the seeded Pay purchase does not
        // change the balance.
        assertEquals(2000, bed.user.balance);
    }

    /** The target of the link with this text in the page the web view loads. */
    private String linkIn(WebViewActivity page, String text) {
        // Waits for the web view's first load, then fetches that URL with the same extra headers.
        // The assertion in link fails when no anchor has the text.
        await("page loaded", () -> shadowOf(page.webView).getLastLoadedUrl() != null);
        return link(fetch(shadowOf(page.webView).getLastLoadedUrl(), shadowOf(page.webView).getLastAdditionalHttpHeaders()), text);
    }

    /** The coupon page as its web view loads it, the code typed and sent: the app command it links. */
    private String couponCommand(WebViewActivity page, String code) {
        await("coupon page", () -> shadowOf(page.webView).getLastLoadedUrl() != null);
        // Appends ?code=, which assumes the loaded URL has no query string of its own.
        String url = shadowOf(page.webView).getLastLoadedUrl() + "?code=" + code;
        return link(fetch(url, shadowOf(page.webView).getLastAdditionalHttpHeaders()), "チケットを受け取る");
    }

    /** The page a web view gets for the URL with these headers (served names in lower case). */
    private String fetch(String url, Map<String, String> headers) {
        // Only the path and query are used, so scheme and host don't matter. The path loses its
        // leading slash: /wallet/x becomes wallet/x.
        Uri uri = Uri.parse(url);
        Map<String, String> params = new HashMap<>();
        // getQueryParameter gives the first value, so a repeated name keeps only its first.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        Map<String, String> served = new HashMap<>();
        // Header names are lower-cased to match the names the backend reads.
        headers.forEach((name, value) -> served.put(name.toLowerCase(Locale.ROOT), value));
        // The reply's status is not checked; only its body is decoded as UTF-8.
        return new String(bed.backend.handle(new Backend.Request("GET", uri.getPath().substring(1), params, served)).body,
                java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The target of the page's link with this text. */
    private static String link(String html, String text) {
        // text goes into the pattern unquoted, so regex characters in it act as syntax. It must
        // follow "> directly and end at the next <, so "チャージする" does not match ">1000円チャージする<".
        // Only the first match is taken.
        Matcher link = Pattern.compile("href=\"([^\"]+)\">" + text + "<").matcher(html);
        assertTrue(html, link.find());
        return link.group(1);
    }
}
