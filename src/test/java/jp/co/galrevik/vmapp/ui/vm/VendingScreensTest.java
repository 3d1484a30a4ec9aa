package jp.co.galrevik.vmapp.ui.vm;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.zaltador.cokeon.R;

import jp.co.galrevik.cocacolasdk.CCVendingMachineManager;
import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.SignedInScreens;
import jp.co.galrevik.vmapp.ui.cash.CashChargedActivity;
import jp.co.galrevik.vmapp.ui.cash.CertificationNumberInputActivity;
import jp.co.galrevik.vmapp.ui.cash.CheckCertificationNumberActivity;
import jp.co.galrevik.vmapp.ui.cash.VendingCashActivity;
import jp.co.galrevik.vmapp.ui.cokecard.CokeCardActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductExchangedActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductListActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.VoiceControlActivity;
import jp.co.galrevik.vmapp.ui.cokecard.stamp.GetStampActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.DrinkTicketGetGuideActivity;
import jp.co.galrevik.vmapp.ui.cvmproduct.CvmProductExchangedActivity;
import jp.co.galrevik.vmapp.ui.cvmproduct.CvmProductListActivity;
import jp.co.galrevik.vmapp.ui.vending.VendingConnectedActivity;
import jp.co.galrevik.vmapp.ui.vending.VendingDisconnectedActivity;
import jp.co.galrevik.vmapp.ui.vending.VendingGuideActivity;
import jp.co.galrevik.vmapp.ui.vending.VendingTutorialActivity;
import stubs.backend.Backend;
import stubs.backend.BackendServer;
import stubs.backend.StubSetting;
import stubs.backend.VendingPaths;
import stubs.backend.WalletPaths;
import stubs.cardserver.CardServerStandIn;
import stubs.vending.VendingMachineStandIn;
import unnamed.PayMethodDialogFragment;
import unnamed.VendingMachineController;

/**
 * The vending screens as a customer goes through them, with the stand-in machine, card server and
 * backend: a cash purchase from connecting to the stamp, a Pay purchase at a can machine from its product list
 * and at a cup machine from its menu, and the cash charge with the machine's authentication number.
 */
@RunWith(RobolectricTestRunner.class)
public class VendingScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CardServerStandIn cardServer;
    private BackendServer backend;
    private VendingMachineStandIn machine;
    private VendingMachineController controller;
    private Backend.User user;

    @Before
    public void setUp() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACTIVITY_RECOGNITION);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        cardServer = CardServerStandIn.start();
        backend = BackendServer.start();
        Map<String, String> card = new HashMap<>();
        card.put(StubSetting.SWAPI_BASE_URL, cardServer.url().toString());
        StubSetting.pointAppAt(app, backend, card);
        user = backend.backend.newUser("device-token");
        VmApp.getInstance().setAppId(user.appId);
        VmApp.getInstance().setHardwareNo(user.hardwareNo);
        VmApp.getInstance().setAccessToken(user.accessToken);
        VmApp.getInstance().markSetupFinished();
        Field instance = CCVendingMachineManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        machine = new VendingMachineStandIn("AA:BB:CC:00:00:02", 0x01, 2)
                .addProduct(110001, 0, 130, 5)
                .addProduct(110002, 1, 150, 5)
                .install(app);
        controller = VendingMachineController.getInstance();
        controller.setup(app);
    }

    @After
    public void tearDown() {
        // the search stops first, so that the auto-connecter does not bring the machine back in
        controller.stopVmSearch2();
        if (controller.isConnected2()) {
            controller.disconnectMachine();
            await("disconnected", () -> !controller.isConnected2());
        }
        controller.setupDone = false;
        cardServer.close();
        backend.close();
    }

    /** With the connect screen in front (the card's tickets load only with a screen), the machine in range connects. */
    private void connect() {
        shown(Robolectric.buildActivity(VendingMachineActivity.class).setup().get());
        controller.prepareStartVmSearch();
        await("connected machine", () -> {
            machine.advertise(-60);
            return controller.isConnected2() && controller.getProductList() != null;
        });
    }

    /**
     * The activity's window made visible, as a phone's window manager does once it is shown (the host leaves
     * it app-invisible, and with it the screen's animations stopped).
     */
    private static <T extends Activity> T shown(T activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The next started activity of this class, skipping others started on the way. */
    private Intent started(Class<?> screen) {
        Intent[] found = new Intent[1];
        await(screen.getSimpleName() + " started", () -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null && found[0] == null;
                    next = shadowOf(app).getNextStartedActivity()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Connecting, the connected screen moves to the cash screen; a product bought with cash shows its stamp. */
    @Test
    public void cashPurchaseGoesFromTheConnectedScreenToTheStamp() {
        shown(Robolectric.buildActivity(VendingMachineActivity.class).setup().get());
        controller.prepareStartVmSearch();
        await("connected", () -> {
            machine.advertise(-60);
            return controller.isConnected2();
        });

        Intent connected = started(VendingConnectedActivity.class);
        shown(Robolectric.buildActivity(VendingConnectedActivity.class, connected).setup().get());
        Intent cash = started(VendingCashActivity.class);
        // the connected screen moves on once the machine has authorized the app, after its one CONNECT (0x10)
        assertEquals(1, machine.commands().stream().filter(c -> c == 0x10).count());
        shown(Robolectric.buildActivity(VendingCashActivity.class, cash).setup().get());

        // too little money: nothing drops; with enough the product drops and its stamp goes on the card
        int stamps = lastCard().stamps.size();
        machine.insertMoney(100);
        machine.pressButton(110001, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, machine.stock(110001, 0));
        machine.insertMoney(100);
        machine.pressButton(110001, 0);
        started(GetStampActivity.class);
        assertEquals(4, machine.stock(110001, 0));
        assertEquals(stamps + 1, lastCard().stamps.size());
    }

    /** With the phone's animations off, the connected screen skips its first animation and opens the cash screen once. */
    @Test
    public void connectedScreenWithAnimationsOffOpensTheCashScreenOnce() throws Exception {
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        try {
            connect();
            Intent connected = started(VendingConnectedActivity.class);
            // the machine ready as the screen checks it, so that the skipped animation's completion can move on at once
            await("machine ready", () -> controller.isReady3() && controller.isPurchaseStarted() && controller.productsLoaded
                    && controller.isRefundEnabled() && controller.isPurchaseEnabled());
            shown(Robolectric.buildActivity(VendingConnectedActivity.class, connected).setup().get());
            int[] cash = {0};
            await("cash screen", () -> {
                for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                    cash[0] += next.getComponent().getClassName().equals(VendingCashActivity.class.getName()) ? 1 : 0;
                }
                return cash[0] > 0;
            });
            assertEquals(1, cash[0]);
        } finally {
            ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 1f);
        }
    }

    private Backend.StampCard lastCard() {
        return user.stampCards.get(user.stampCards.size() - 1);
    }

    /**
     * The purchase that fills the card (its 15th stamp) at the can machine earns a drink ticket: the stamp screen closes
     * to the ticket guide, which, once its ticket has dropped in, shows its confirm button, which opens the ticket holder.
     */
    @Test
    public void fifteenthStampOpensTheTicketGuide() {
        machine.setType(0);
        for (int i = lastCard().stamps.size(); i < Backend.STAMPS_PER_CARD - 1; i++) {
            lastCard().stamps.add(new HashMap<>(Map.of("id", i, "type", 1, "stampNo", 1, "name", "コーラ")));
        }
        connect();
        machine.insertMoney(200);
        machine.pressButton(110001, 0);
        Intent stamp = started(GetStampActivity.class);
        assertTrue(stamp.getBooleanExtra("isGettingTicket", false));
        assertEquals(1, user.tickets.size());

        GetStampActivity screen = shown(Robolectric.buildActivity(GetStampActivity.class, stamp).setup().get());
        screen.findViewById(R.id.btn_close).findViewById(R.id.close).performClick();

        ActivityController<DrinkTicketGetGuideActivity> guide = Robolectric.buildActivity(DrinkTicketGetGuideActivity.class,
                started(DrinkTicketGetGuideActivity.class)).setup();
        shown(guide.get());
        guide.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View confirm = guide.get().findViewById(R.id.confirm_drink_ticket);
        assertTrue(confirm.isShown());
        assertEquals(1f, confirm.getAlpha(), 0f);
        confirm.performClick();
        started(CokeCardActivity.class);
    }

    /** At the cup machine the ticket guide's confirm goes back to the exchanged screen only, not on to the ticket holder too. */
    @Test
    public void ticketGuideAtTheCupMachineOpensTheExchangedScreenOnly() {
        connect();
        Robolectric.buildActivity(DrinkTicketGetGuideActivity.class).setup().get()
                .findViewById(R.id.confirm_drink_ticket).performClick();

        ArrayList<ComponentName> opened = new ArrayList<>();
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            opened.add(next.getComponent());
        }
        assertTrue(opened.contains(new ComponentName(app, CvmProductExchangedActivity.class)));
        assertFalse(opened.contains(new ComponentName(app, CokeCardActivity.class)));
    }

    /** Each machine's exchanged screen, once closed and destroyed, leaves none of its listeners with the controller. */
    @Test
    public void closedExchangedScreensLeaveNoListener() {
        ActivityController<CvmProductExchangedActivity> screen = Robolectric.buildActivity(CvmProductExchangedActivity.class).setup();
        screen.get().finish();
        screen.pause().stop().destroy();

        assertNull(controller.purchaseCallback);
        assertNull(controller.boolCallback);

        ActivityController<ProductExchangedActivity> canScreen = Robolectric.buildActivity(ProductExchangedActivity.class,
                new Intent(app, ProductExchangedActivity.class).putExtra("paymentType", "CASH")).setup();
        canScreen.get().finish();
        canScreen.pause().stop().destroy();

        assertNull(controller.purchaseCallback);
        assertNull(controller.boolCallback);
    }

    /** The cup machine's exchanged screen, once in front, plays its exchanged animation under its title. */
    @Test
    public void cupExchangedScreenPlaysItsAnimation() {
        ActivityController<CvmProductExchangedActivity> screen = Robolectric.buildActivity(CvmProductExchangedActivity.class).setup();
        screen.windowFocusChanged(true);

        assertEquals(app.getString(R.string.cvm_exchanged_txt),
                ((TextView) screen.get().findViewById(R.id.image_text)).getText().toString());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.image_exchanged).getVisibility());
    }

    /** The stamp screen's fitted texts, which fit as they are, keep the size they had before the screen laid out. */
    @Test
    public void stampScreenTextsKeepTheirSize() {
        connect();
        machine.insertMoney(200);
        machine.pressButton(110001, 0);
        ActivityController<GetStampActivity> stamp = Robolectric.buildActivity(GetStampActivity.class, started(GetStampActivity.class)).create();
        float size = stamp.get().acquiredText.getTextSize();
        shown(stamp.start().postCreate(null).resume().visible().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(size, stamp.get().acquiredText.getTextSize(), 0f);
    }

    /**
     * A wallet user with change charge (the charge settings kept, the balance under the limit as checked on a first
     * visit): on the next visit the change of a cash sale goes to the wallet's balance.
     */
    @Test
    public void cashChangeGoesToTheWallet() {
        user.walletUserStatus = 3;
        VmApp.getInstance().setWalletStatus(3);
        VendingPaths.of(backend.backend).depositCharge = 0;
        VmApp.getInstance().setChargeSettingsJson(
                "{\"charge\":{\"change\":1,\"deposit\":0},\"balanceThreshold\":{\"change\":3000,\"deposit\":3000}}");
        connect();
        await("balance checked", () -> controller.isDoorOpen);
        controller.disconnectMachine();
        await("disconnected", () -> !controller.isConnected2());
        connect();
        machine.insertMoney(500);
        machine.pressButton(110001, 0);
        await("change charged", () -> user.balance == 370);
        assertEquals(0, machine.deposit());
    }

    /** The footer's payment button on the cash screen opens the payment sheet with its choices. */
    @Test
    public void footerOpensThePaymentSheet() {
        machine.setType(0);
        connect();
        Intent connected = started(VendingConnectedActivity.class);
        shown(Robolectric.buildActivity(VendingConnectedActivity.class, connected).setup().get());
        Intent cash = started(VendingCashActivity.class);
        VendingCashActivity screen = shown(Robolectric.buildActivity(VendingCashActivity.class, cash).setup().get());
        screen.findViewById(R.id.changeContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PayMethodDialogFragment sheet = (PayMethodDialogFragment) screen.getFragmentManager()
                .findFragmentByTag(PayMethodDialogFragment.class.getSimpleName());
        assertTrue(sheet.getBinding().buttonCash.isShown());
        assertTrue(sheet.getBinding().buttonCash.getWidth() > 0);
    }

    /** The map shows the backend's machines near the location (Tokyo Station without one), one marker each. */
    @Test
    public void mapPlacesTheStoredMachinesNearTheLocation() {
        VmSearchActivity search = Robolectric.buildActivity(VmSearchActivity.class).setup().get();
        await("markers", () -> search.infoMarkers.size() == 4);
        assertEquals(View.VISIBLE, search.findViewById(R.id.mapLayout).getVisibility());
    }

    /** The machine's beacon seen from farther than the machine links: the screen in front shows the region popup. */
    @Test
    public void beaconFromAfarShowsTheRegionPopup() {
        VmListActivity list = shown(Robolectric.buildActivity(VmListActivity.class).setup().get());
        controller.prepareStartVmSearch();
        View popup = list.findViewById(R.id.closing_popup);
        await("region popup", () -> {
            machine.advertise(-90);
            machine.advertiseBeacon("AA:BB:CC:00:10:02", -90);
            return popup.isShown();
        });
        assertFalse(controller.isConnected2());
    }

    /** A drink ticket on the card, at the can machine: "use this ticket" in the footer's tickets opens its product list. */
    private ActivityController<ProductListActivity> ticketProductList() {
        cardServer.addTicket(user.hardwareNo.getBytes(), 700001L, 10000000000002L, 1, 150);
        WalletPaths.giveTicket(user, 700001L, "ドリンクチケット", new Date(System.currentTimeMillis() + 86400000L));
        machine.setType(0);
        connect();
        await("tickets read", () -> !controller.getUserTicketList().isEmpty());
        shown(Robolectric.buildActivity(VendingConnectedActivity.class, started(VendingConnectedActivity.class)).setup().get());
        VendingCashActivity cash = shown(Robolectric.buildActivity(VendingCashActivity.class, started(VendingCashActivity.class)).setup().get());
        SignedInScreens.tap(cash.findViewById(R.id.ticketContainer));
        View[] card = new View[1];
        await("ticket card", () -> {
            android.app.Fragment dialog = cash.getFragmentManager().findFragmentByTag("javaClass");
            card[0] = dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.use_byyourself);
            return card[0] != null;
        });
        SignedInScreens.tap(card[0]); // the card's "use this ticket"
        ActivityController<ProductListActivity> list = Robolectric.buildActivity(ProductListActivity.class,
                started(ProductListActivity.class)).setup();
        await("product grid", () -> list.get().productGrid != null && list.get().productGrid.getAdapter() != null);
        return list;
    }

    /** With a drink ticket the product confirmed drops, the exchanged screen follows and the ticket is used on the card. */
    @Test
    public void drinkTicketBuysFromTheTicketProductList() {
        ProductListActivity list = ticketProductList().get();
        GridView grid = list.findViewById(R.id.grid_product);
        grid.getAdapter().getView(1, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.product_check_item).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ProductExchangedActivity exchanged = shown(Robolectric.buildActivity(ProductExchangedActivity.class,
                started(ProductExchangedActivity.class)).setup().get());
        assertEquals(4, machine.stock(110002, 1));
        assertTrue(cardServer.isTicketUsed(user.hardwareNo.getBytes(), 700001L));
        TextView title = exchanged.findViewById(R.id.image_text);
        await("exchanged title", title::isShown);
        assertEquals(app.getString(R.string.ticketExchangedTitle), title.getText().toString());
    }

    /**
     * Voice on, from the ticket product list: a product's word said narrows the list to that product; an unknown
     * word shows the voice screen's retry, which listens again.
     */
    @Test
    public void voiceNarrowsTheProductListAndRetriesAnUnknownWord() {
        VmApp.getInstance().setVoiceControl(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<ProductListActivity> list = ticketProductList();
        list.get().findViewById(R.id.button_voice_control).performClick();
        assertTrue(say("コーラ").isFinishing());
        list.pause().resume(); // back in front once the voice screen closes
        assertEquals(1, ((GridView) list.get().findViewById(R.id.grid_product)).getAdapter().getCount());

        list.get().findViewById(R.id.buttonAgain).performClick();
        VoiceControlActivity voice = say("ジュース");
        assertTrue(voice.binding.retryButton.isShown());
        voice.binding.retryButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ShadowSpeechRecognizer) Shadow.extract(voice.speechRecognizer)).triggerOnResults(heard("コーヒー"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(voice.isFinishing()); // the retry listens again: a product's word said now goes on
    }

    /**
     * Voice on at the Pay product list, the backend listing another maker's drink besides the coffee: a word matching
     * neither shows the voice screen's retry rather than closing to an empty result.
     */
    @Test
    public void voiceAtThePayListWithAnotherMakersDrinkRetriesAnUnknownWord() {
        backend.backend.route("wapi/getProductInfo", request -> productInfo(
                "{\"bottlerProductCode\":110002,\"temperature\":1,\"state\":0,\"price\":150,\"name\":\"ブラックコーヒー\","
                        + "\"ccjcProductCode\":10000000000002,\"voiceControl\":\"[{\\\"text\\\":\\\"コーヒー\\\"}]\"}",
                "{\"bottlerProductCode\":110001,\"temperature\":0,\"state\":0,\"price\":130,\"name\":\"ジンジャーエール\","
                        + "\"voiceControl\":\"[{\\\"text\\\":\\\"ジンジャーエール\\\"}]\"}"));
        VmApp.getInstance().setVoiceControl(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ProductListActivity list = payProductList();
        await("product grid", () -> list.productGrid != null && list.productGrid.getAdapter() != null);
        list.findViewById(R.id.button_voice_control).performClick();
        VoiceControlActivity voice = say("ジュース");
        assertFalse(voice.isFinishing());
        assertTrue(voice.binding.retryButton.isShown());
    }

    /** A Pay user at the can machine: the connected screen opens its product list. */
    private ProductListActivity payProductList() {
        cardServer.addTicket(user.hardwareNo.getBytes(), 1L, 10000000000002L, 1, 150);
        user.wallet.payCards.add(Collections.<String, Object>singletonMap("cardInfo", Collections.singletonMap("cardType", 1)));
        VmApp.getInstance().saveCardType(PayAuthorizeVO.CardType.CREDIT);
        machine.setType(0);
        connect();
        shown(Robolectric.buildActivity(VendingConnectedActivity.class, started(VendingConnectedActivity.class)).setup().get());
        return Robolectric.buildActivity(ProductListActivity.class, started(ProductListActivity.class)).setup().get();
    }

    /** The backend's product details: the given product, then another maker's, each a JSON object. */
    private static Backend.Reply productInfo(String product, String thirdProduct) {
        return new Backend.Reply(200, "application/json", ("{\"result\":0,\"product\":[" + product + "],\"thirdProduct\":["
                + thirdProduct + "]}").getBytes(StandardCharsets.UTF_8));
    }

    /** The started voice screen hears the words, as the phone's recogniser hands them over. */
    private VoiceControlActivity say(String words) {
        VoiceControlActivity voice = shown(Robolectric.buildActivity(VoiceControlActivity.class, started(VoiceControlActivity.class)).setup().get());
        ((ShadowSpeechRecognizer) Shadow.extract(voice.speechRecognizer)).triggerOnResults(heard(words));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return voice;
    }

    private static Bundle heard(String words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(words)));
        return results;
    }

    /** The guides near a machine and after disconnecting open with their titles and close button. */
    @Test
    public void guideScreensOpenWithTheirTexts() {
        VendingGuideActivity guide = Robolectric.buildActivity(VendingGuideActivity.class).setup().get();
        assertEquals(app.getString(R.string.vendingGuideTitleFar), guide.titleGuide1.getText().toString());
        assertEquals(app.getString(R.string.strVendingGuideCloseBtn), guide.footerButton.title.getText().toString());
        VendingDisconnectedActivity disconnected = Robolectric.buildActivity(VendingDisconnectedActivity.class).setup().get();
        assertEquals(app.getString(R.string.strVendingClosingTitle), disconnected.titleGuide1.getText().toString());
        assertEquals(app.getString(R.string.strVendingGuideCloseBtn), disconnected.footerButton.title.getText().toString());
    }

    /**
     * A Pay user at a can machine: the connected screen opens its product list with the machine's products; the
     * product confirmed there is dropped and the exchanged screen follows.
     */
    @Test
    public void payAtTheCanMachineBuysFromItsProductList() {
        ProductListActivity list = payProductList();
        await("product grid", () -> list.productGrid != null && list.productGrid.getAdapter() != null);
        GridView grid = list.findViewById(R.id.grid_product);
        assertEquals(2, grid.getAdapter().getCount());

        grid.getAdapter().getView(1, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.product_check_item).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent done = started(ProductExchangedActivity.class);
        assertEquals(4, machine.stock(110002, 1));
        TextView price = Robolectric.buildActivity(ProductExchangedActivity.class, done).setup().get()
                .findViewById(R.id.pay_price_text);
        await("Pay receipt", () -> app.getString(R.string.pay_price_format, 150).contentEquals(price.getText()));
    }

    /** The backend listing a product the machine does not sell: the Pay product list tells its error. */
    @Test
    public void payListGivenAProductTheMachineLacksShowsTheError() {
        backend.backend.route("wapi/getProductInfo", request -> productInfo(
                "{\"bottlerProductCode\":110003,\"temperature\":0,\"state\":0,\"price\":160,\"ccjcProductCode\":10000000000003}", ""));
        ProductListActivity list = payProductList();
        await("error dialog", () -> list.getFragmentManager().findFragmentByTag("VmGeneralErrorDialogFragment") != null);
    }

    /**
     * A Pay user at the cup machine (its columns told as a cup machine tells them: 1 ice, 2 hot): the connected screen
     * opens its menu; the coffee chosen hot in the large size is poured and the exchanged screen shows what the Pay
     * card was charged (on a phone's screen, as the start command's, where the menu's pages show whole).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void payAtTheCupMachineBuysTheChosenDrink() {
        machine = new VendingMachineStandIn("AA:BB:CC:00:00:02", 0x01, 2)
                .addProduct(110001, 1, 130, 5)
                .addProduct(110002, 2, 150, 5)
                .install(app);
        cardServer.addTicket(user.hardwareNo.getBytes(), 1L, 10000000000002L, 1, 150);
        user.wallet.payCards.add(Collections.<String, Object>singletonMap("cardInfo", Collections.singletonMap("cardType", 1)));
        VmApp.getInstance().saveCardType(PayAuthorizeVO.CardType.CREDIT);
        connect();
        Intent connected = started(VendingConnectedActivity.class);
        shown(Robolectric.buildActivity(VendingConnectedActivity.class, connected).setup().get());

        Intent intent = started(CvmProductListActivity.class);
        CvmProductListActivity menu = shown(Robolectric.buildActivity(CvmProductListActivity.class, intent).setup().get());
        await("menu", () -> menu.productList != null);
        GridLayout grid = menu.findViewById(R.id.grid_cvm_item);
        assertEquals(2, grid.getChildCount());
        assertEquals("コーラ", ((TextView) grid.getChildAt(0).findViewById(R.id.cvm_product_txt)).getText().toString());

        // the coffee, hot, large, the usual taste; the order card thrown to the machine
        SignedInScreens.tap(grid.getChildAt(1));
        SignedInScreens.tap(menu.findViewById(R.id.cvm_hot_button));
        SignedInScreens.tap(menu.findViewById(R.id.cvm_large_button));
        View check = menu.findViewById(R.id.press_cvm_check_button);
        await("taste page", () -> {
            int[] at = new int[2];
            check.getLocationInWindow(at);
            return at[0] >= 0 && at[0] < menu.getWindow().getDecorView().getWidth();
        });
        SignedInScreens.tap(check);
        SignedInScreens.tap(menu.findViewById(R.id.cvm_product_check_item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent done = started(CvmProductExchangedActivity.class);
        assertEquals(4, machine.stock(110002, 2));
        TextView price = Robolectric.buildActivity(CvmProductExchangedActivity.class, done).setup().get()
                .findViewById(R.id.pay_price_text);
        await("Pay receipt", () -> app.getString(R.string.pay_price_format, 150).contentEquals(price.getText()));
    }

    /**
     * The link dropping at the machine: the disconnected screen (its "disconnect" extra) does not link again by itself
     * when the machine's button comes in range, and shows one home button. (The SDK's auto-connect, which links a phone
     * staying in the control area again, is stopped first: that path is not taken here.)
     */
    @Test
    public void dropAtTheMachineLeavesTheDisconnectedMessage() {
        connect();
        machine.dropLink();
        VendingMachineActivity screen = shown(Robolectric.buildActivity(VendingMachineActivity.class,
                started(VendingMachineActivity.class)).setup().get());
        controller.stopAutoConnect2();
        for (int i = 0; i < 10; i++) {
            machine.advertise(-60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertFalse(controller.isConnected2());
        assertEquals(app.getString(R.string.vendingMachineDisconnectedTitle),
                ((TextView) screen.findViewById(R.id.layoutCommonTitle)).getText().toString());
        assertTrue(screen.findViewById(R.id.buttonCommonHome).isShown());
        assertFalse(screen.findViewById(R.id.buttonHome).isShown());
    }

    /**
     * The link dropping while the phone stays at the machine: with the disconnected screen in front (which does not
     * link by itself), the SDK's auto-connect links it again.
     */
    @Test
    public void dropAtTheMachineLinksAgainThroughTheAutoConnect() {
        connect();
        machine.dropLink();
        shown(Robolectric.buildActivity(VendingMachineActivity.class, started(VendingMachineActivity.class)).setup().get());
        await("linked again", () -> {
            machine.advertise(-60);
            return controller.isConnected2();
        });
    }

    /** The connect screen's guide on connecting leads on to the search for machines nearby. */
    @Test
    public void connectGuideLeadsToTheMachineSearch() {
        Robolectric.buildActivity(VendingMachineActivity.class).setup().get().findViewById(R.id.buttonVmInfo).performClick();
        Intent guide = started(VendingTutorialActivity.class);
        VendingTutorialActivity tutorial = Robolectric.buildActivity(VendingTutorialActivity.class, guide).setup().get();
        tutorial.findViewById(R.id.search).performClick();

        started(VmSearchActivity.class);
        assertTrue(tutorial.isFinishing());
    }

    /** The connected machine is listed as the user's own with the products it sells; a heart makes it a favourite. */
    @Test
    public void myMachinesListTheConnectedMachine() {
        connect();
        await("machine logged", () -> !VendingPaths.of(backend.backend).myVms.isEmpty());
        VmListActivity list = Robolectric.buildActivity(VmListActivity.class).setup().get();
        View vm = list.findViewById(R.id.vm1);
        RecyclerView products = vm.findViewById(R.id.vmInfoList);
        await("my machine", () -> vm.getVisibility() == View.VISIBLE && products.getAdapter() != null);
        assertEquals(2, products.getAdapter().getItemCount());
        // the pictures keep to a row: the list ends inside the window
        SignedInScreens.drawFrames(vm.getRootView());
        int[] at = new int[2];
        products.getLocationInWindow(at);
        assertTrue(at[1] + products.getHeight() < vm.getRootView().getHeight() / 2);

        SignedInScreens.tap(vm.findViewById(R.id.vmInfoHeart));
        TextView nickname = vm.findViewById(R.id.vmInfoNickname);
        await("favourite", () -> nickname.getCurrentTextColor() == app.getColor(R.color.white));
    }

    /**
     * The auth number screen paused (a window over it) and back in front: its countdown starts again, and the timeout
     * comes when that one ends, not when the first one would have.
     */
    @Test
    public void authNumberScreenPausedAndResumedTimesOutOnce() {
        VmApp.getInstance().setWalletStatus(3);
        connect();
        CheckCertificationNumberActivity check = Robolectric.buildActivity(CheckCertificationNumberActivity.class).setup().get();
        check.binding.btnViewCertificationNum.performClick();
        ActivityController<CertificationNumberInputActivity> input = Robolectric.buildActivity(CertificationNumberInputActivity.class,
                started(CertificationNumberInputActivity.class)).setup();
        int seconds = VendingPaths.of(backend.backend).authCodeDisplaySeconds;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        input.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds - 4));
        assertNull(input.get().getFragmentManager().findFragmentByTag("javaClass"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(input.get().getFragmentManager().findFragmentByTag("javaClass"));
    }

    /** The auth number screen shows its progress image from the tap on its button until the machine's number comes. */
    @Test
    public void authNumberScreenShowsItsProgressUntilTheNumberComes() {
        VmApp.getInstance().setWalletStatus(3);
        connect();
        CheckCertificationNumberActivity check = Robolectric.buildActivity(CheckCertificationNumberActivity.class).setup().get();
        check.binding.btnViewCertificationNum.performClick();
        assertTrue(check.findViewById(R.id.progress).isShown());
        started(CertificationNumberInputActivity.class);
        assertFalse(check.findViewById(R.id.progress).isShown());
    }

    /** The auth number screen's charge button asks whether to end the connection. */
    @Test
    public void authNumberScreensChargeButtonAsksToEndTheConnection() {
        connect();
        CheckCertificationNumberActivity check = Robolectric.buildActivity(CheckCertificationNumberActivity.class).setup().get();
        check.findViewById(R.id.chargeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(check.getFragmentManager().findFragmentByTag("DialogFactory"));
    }

    @Test
    public void depositChargeShowsTheCashPutInTheMachine() {
        VmApp.getInstance().setWalletStatus(3);
        connect();
        VendingChargeActivity charge = Robolectric.buildActivity(VendingChargeActivity.class).setup().get();
        machine.insertMoney(500);
        await("deposit", () -> controller.fetchDepositAmount(controller.getCurrentMachine()) == 500);
        charge.binding.btnCharge.performClick();

        Intent confirm = started(ConfirmChargeAmountActivity.class);
        ConfirmChargeAmountActivity screen = Robolectric.buildActivity(ConfirmChargeAmountActivity.class, confirm).setup().get();
        assertEquals(View.INVISIBLE, screen.binding.digit1.getVisibility());
        assertEquals(app.getString(R.string.vmChargeStep2Num, "5"), screen.binding.digit2.getContentDescription());
    }

    /**
     * The cash charge: the machine's authentication number is shown and typed back, the machine takes the cash
     * for the account, and the charged screen shows the amount now on the balance.
     */
    @Test
    public void cashChargeWithTheMachinesAuthNumberReachesTheChargedScreen() {
        // a wallet user (status 3): the machine's charge settings are read on connecting
        VmApp.getInstance().setWalletStatus(3);
        connect();
        CheckCertificationNumberActivity check = Robolectric.buildActivity(CheckCertificationNumberActivity.class).setup().get();
        check.binding.btnViewCertificationNum.performClick();

        Intent input = started(CertificationNumberInputActivity.class);
        String number = input.getStringExtra("INTENT_KEY_CERTIFICATE_NUMBER");
        assertEquals(String.valueOf(machine.authNumber()), number);

        CertificationNumberInputActivity screen = Robolectric.buildActivity(CertificationNumberInputActivity.class, input).setup().get();
        int[] boxes = {R.id.input1, R.id.input2, R.id.input3, R.id.input4, R.id.input5};
        for (int i = 0; i < boxes.length; i++) {
            EditText box = screen.findViewById(boxes[i]);
            box.requestFocus();
            box.setText(number.substring(i, i + 1));
        }
        // the right number sets the machine to the specified-amount charge; the cash put in then goes to the account
        await("charge set on the machine", () -> controller.chargeMode == VendingMachineController.ChargeMode.SPECIFIED_CHARGE);
        machine.insertMoney(500);
        machine.chargeDeposit();
        Intent charged = started(CashChargedActivity.class);
        TextView amount = Robolectric.buildActivity(CashChargedActivity.class, charged).setup().get()
                .findViewById(R.id.text_charge_amount);
        assertEquals(String.format(app.getString(R.string.chargeAmount), 500), amount.getText().toString());
        assertEquals(500, user.balance);
    }
}
