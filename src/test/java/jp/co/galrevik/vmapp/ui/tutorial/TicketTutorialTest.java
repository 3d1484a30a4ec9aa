package jp.co.galrevik.vmapp.ui.tutorial;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.internal.measurement.zzdv;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.zaltador.cokeon.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.common.RoundFooterButtonLayout;
import jp.co.galrevik.vmapp.ui.SignedInScreens;

/**
 * The ticket tutorial as the ticket screen starts it: each tap on the highlighted part moves to the next
 * page, the product check leads to the exchanged ticket, and its close button (the tutorial view's own, which
 * records completion, not the screen's finish-only one) ends the tutorial, recorded as completed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TicketTutorialTest.ShadowFirebaseAnalytics.class)
public class TicketTutorialTest {

    private SignedInScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new SignedInScreens();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    /** Lets the page's delayed highlight and animations run. */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tapsLeadThroughThePagesToTheEnd() {
        HowToUseTicketTutorial2Activity second = screens.open(HowToUseTicketTutorial2Activity.class,
                new Intent(screens.app, HowToUseTicketTutorial2Activity.class));
        wait(600);
        second.tapArea.performClick();

        HowToUseTicketTutorial3Activity third = screens.open(HowToUseTicketTutorial3Activity.class);
        wait(600);
        third.ticketView.findViewById(R.id.layout).performClick();

        HowToUseTicketTutorial4Activity fourth = screens.open(HowToUseTicketTutorial4Activity.class);
        wait(600);
        fourth.findViewById(HowToUseTicketTutorial4Activity.productIds[0]).performClick();
        wait(600);
        fourth.productCheckView.productCheckItem.performClick();

        HowToUseTicketTutorial5Activity fifth = screens.open(HowToUseTicketTutorial5Activity.class);
        await("close shown", () -> fifth.tutorialView.closeListener != null);
        ((RoundFooterButtonLayout) fifth.tutorialView.findViewById(R.id.btn_close)).closeButton.performClick();
        assertTrue(fifth.isFinishing());
        assertTrue(ShadowFirebaseAnalytics.names().contains("tutorial_complete"));
    }

    /** Firebase Analytics with no measurement service behind it: keeps the names of the events logged. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        static final List<String> names = new ArrayList<>();

        static List<String> names() {
            return names;
        }

        @Implementation
        protected void __constructor__(zzdv measurement) {
        }

        @Implementation
        protected static FirebaseAnalytics getInstance(Context context) {
            return ReflectionHelpers.callConstructor(FirebaseAnalytics.class,
                    ReflectionHelpers.ClassParameter.from(zzdv.class, null));
        }

        @Implementation
        protected void logEvent(String name, Bundle params) {
            names.add(name);
        }

        @Implementation
        protected void setUserProperty(String name, String value) {
        }
    }
}
