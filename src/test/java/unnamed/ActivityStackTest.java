package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * In onRestart a screen learns whether the app came back from the background (BaseActivity then checks the
 * app version) or the user came back from another screen of the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityStackTest {

    static ActivityStack stack;

    @Before
    public void registerStack() {
        stack = new ActivityStack();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(stack);
    }

    public static class Screen extends Activity {
        Boolean backgroundedAtRestart;

        @Override
        protected void onRestart() {
            backgroundedAtRestart = stack.isBackgrounded();
            super.onRestart();
        }
    }

    public static class OtherScreen extends Screen {
    }

    @Test
    public void restartKnowsWhereTheUserCameFrom() {
        ActivityController<Screen> first = Robolectric.buildActivity(Screen.class).setup();
        assertTrue(stack.isForeground());

        // another screen of the app opens, then closes again
        first.pause();
        ActivityController<OtherScreen> second = Robolectric.buildActivity(OtherScreen.class).setup();
        first.stop();
        assertSame(second.get(), stack.getCurrentActivity());
        second.pause();
        first.restart().resume(); // restart() also starts the activity
        second.stop().destroy();
        assertFalse(first.get().backgroundedAtRestart);
        assertSame(first.get(), stack.getCurrentActivity());

        // the whole app goes to the background and comes back
        first.pause().stop();
        assertTrue(stack.isInBackground());
        first.restart().resume();
        assertTrue(first.get().backgroundedAtRestart);
        assertTrue(stack.isForeground());
    }

    @Test
    public void announcedExternalScreenIsNoReturnFromBackground() {
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();

        // the web view opens the camera or file chooser of another app
        BackgroundStateHelper.ignoreNextBackground();
        screen.pause().stop();
        screen.restart().resume();
        assertFalse(screen.get().backgroundedAtRestart);

        // the announcement covers one background only
        screen.pause().stop();
        screen.restart().resume();
        assertTrue(screen.get().backgroundedAtRestart);
    }
}
