package jp.co.galrevik.vmapp.ui;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import jp.co.galrevik.vmapp.common.VmApp;
import stubs.backend.Backend;
import stubs.backend.BackendServer;
import stubs.backend.StubSetting;
import unnamed.WalletInfoCache;

/**
 * Screen tests' bed: the backend stand-in with a user the device is signed in as, and the screens the
 * app starts, started in turn as a phone would.
 */
public final class SignedInScreens implements AutoCloseable {
    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendServer server;
    public final Backend backend;
    public final Backend.User user;

    public SignedInScreens() throws IOException {
        server = StubSetting.start(app);
        backend = server.backend;
        user = backend.newUser("device-token");
        VmApp.getInstance().setAppId(user.appId);
        VmApp.getInstance().setAccessToken(user.accessToken);
        VmApp.getInstance().markSetupFinished();
        // a new process holds no account of an earlier test's user
        WalletInfoCache.Companion.getInstance().clearWalletCache();
    }

    /** The next started activity of this class, skipping others started on the way. */
    public Intent started(Class<?> screen) {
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

    /** Starts the screen the app has just asked for. */
    public <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** Starts a screen with the intent the app builds for it. */
    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A finger put down on the middle of the view and lifted, given to its window; the view must be shown with a size. */
    public static void tap(View view) {
        assertTrue("a finger can't reach " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Override
    public void close() {
        server.close();
    }
}
