package jp.co.galrevik.vmapp.ui;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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

    /** Half a second of the frames a phone draws (scrolls, pagers and drawers move on as they are drawn). */
    public static void drawFrames(View root) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** A finger put down on the middle of the view and lifted, given to its window (it must lie inside it). */
    public static void tap(View view) {
        View root = view.getRootView();
        drawFrames(root);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || x >= root.getWidth() || y >= root.getHeight()) {
            throw new AssertionError("a finger can't reach " + view + " at " + x + "," + y);
        }
        View over = windowOver(view, x, y);
        if (over != null) {
            throw new AssertionError("a finger can't reach " + view + ": the window " + over + " of its screen (saying \""
                    + firstText(over) + "\") lies over it and takes the touch (close it first)");
        }
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        // a pressed row answers once its release animation ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A finger put down on the middle of the view, moved dy pixels over a few frames, held still (no fling) and lifted. */
    public static void swipe(View view, float dy) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f - dy / 2;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 12; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y + dy * Math.min(i, 10) / 10, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i >= 10 ? 100 : 16));
        }
    }

    /**
     * The window of the view's screen above the view's own (a dialog, a pop-up) that a phone gives a finger put down at
     * (x, y) of the view's window instead: one under the finger that takes touches, or a modal one (a dialog takes the
     * touches around it too); null if none.
     */
    @SuppressWarnings("unchecked")
    private static View windowOver(View view, float x, float y) {
        Object windows = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                View.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = new ArrayList<>((List<View>) ReflectionHelpers.getField(windows, "mViews"));
        roots.sort(Comparator.comparingInt(root -> type(root)));
        int[] at = new int[2];
        view.getRootView().getLocationOnScreen(at);
        Activity screen = activityOf(view.getContext());
        for (int i = roots.size() - 1; i >= 0 && roots.get(i) != view.getRootView(); i--) {
            View root = roots.get(i);
            if (!root.isShown() || type(root) == WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                    || activityOf(root.getContext()) != screen) {
                continue;
            }
            int flags = ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
            int[] rootAt = new int[2];
            root.getLocationOnScreen(rootAt);
            float screenX = at[0] + x;
            float screenY = at[1] + y;
            boolean under = screenX >= rootAt[0] && screenY >= rootAt[1]
                    && screenX < rootAt[0] + root.getWidth() && screenY < rootAt[1] + root.getHeight();
            boolean modal = (flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0 && (under || modal)) {
                return root;
            }
        }
        return null;
    }

    private static String firstText(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            return view.getId() == View.NO_ID ? text(view) : view.getResources().getResourceEntryName(view.getId()) + ": " + text(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = firstText(((ViewGroup) view).getChildAt(i));
            if (!found.isEmpty()) {
                return found;
            }
        }
        return "";
    }

    private static int type(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) root.getLayoutParams()).type : 0;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Override
    public void close() {
        server.close();
    }
}
