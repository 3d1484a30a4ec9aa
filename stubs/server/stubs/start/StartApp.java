// The start command (the host's part, no app logic): runs the app under Robolectric as a phone would. The
// application of the manifest is created, the backend stand-in starts on 127.0.0.1 and the app's server
// setting points at it (StubSetting), then the manifest's launcher activity starts (or, with a link, the
// activity that takes the link). Every activity the app starts is started in turn, a permission request (or a
// request to turn Bluetooth on) is allowed as a person answers the system's dialog, an activity started for a
// result hands it back, each window is shown, focused and drawn as a phone's, a shown surface view gets its
// surface as a phone's window gives it, and the services the app starts or binds run; the screen it comes to
// rest on (nothing started or finished, no thread busy in the app's own code, no task of its timers due soon, the
// shown views unchanged) is
// printed (activity, visible texts of each window) and drawn into a PNG
// (a plain wireframe: view bounds, background colours, texts; Robolectric's legacy graphics draw no pixels).
//
//   mvn -B -o test -Dtest=StartApp [-Dstart.link='com.zaltador.cokeon://open?screenName=NAME']
//       [-Dstart.taps='idName;Some text;editIdName=typed text;back;com.zaltador.cokeon://open?screenName=NAME']
//       [-Dstart.png=target/start.png]
//       [-Dstart.wait=20]
//
// start.taps: steps separated by ';', done in order once the screen is at rest: a view id name or a visible
// text taps that view (a touch on the middle of its visible part, given to the top window under the finger as on a
// phone; a view of no size, out of sight or under another window such as a dialog fails the step); "swipe up|down|left|right [DP] [on NAME]" drags a finger over that view (or the top window); NAME=TEXT
// types TEXT (which may hold "://") into the text field with id NAME; "back" presses back; a link
// (scheme://...) is tapped outside the app and opens the activity that takes it. The README lists every step.
// "back" and "home" are the keys, "app" taps the app's icon (back from the background); "link TEXT|URL" taps a link
// in the shown web page, "form NAME=TEXT" fills its field and sends its form; "push K=V&K=V", "token T" and "notification [TEXT]" are Firebase's message, a new token and
// a tap on a posted notification; "say WORDS" speaks to the phone; "biometric [fail]" answers the biometric prompt.
// start.maintenance=TYPE puts the backend stand-in into maintenance (a MaintenanceType name such as ALL, WALK);
// the step "maintenance TYPE" does so during the run and "maintenance off" ends it.
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.service.notification.StatusBarNotification;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubs.backend.BackendServer;
import stubs.backend.StubSetting;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = StartApp.ShownToast.class)
public class StartApp {
    /**
     * A toast shown as a phone's system shows it (Robolectric's only records it): a window over the screen holding its
     * view (a text toast: its text), so its view is attached, removed after its duration on the phone's clock
     * (LENGTH_SHORT 2 s, LENGTH_LONG 3.5 s) or when cancelled.
     */
    @Implements(Toast.class)
    public static class ShownToast extends ShadowToast {
        @RealObject private Toast toast;
        private View shown;
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Runnable hide = () -> {
            if (shown != null && shown.isAttachedToWindow()) {
                RuntimeEnvironment.getApplication().getSystemService(WindowManager.class).removeViewImmediate(shown);
            }
        };

        @Implementation
        @Override
        protected void show() {
            super.show();
            main.post(() -> {
                main.removeCallbacks(hide);
                if (shown == null || !shown.isAttachedToWindow()) {
                    shown = toast.getView() != null ? toast.getView() : textOf(toast);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
                    float density = shown.getResources().getDisplayMetrics().density;
                    params.gravity = toast.getGravity() != 0 ? toast.getGravity() : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    params.x = toast.getXOffset();
                    params.y = toast.getGravity() != 0 ? toast.getYOffset() : Math.round(24 * density);
                    RuntimeEnvironment.getApplication().getSystemService(WindowManager.class).addView(shown, params);
                }
                main.postDelayed(hide, toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
            });
        }

        @Implementation
        @Override
        protected void cancel() {
            super.cancel();
            main.post(hide);
        }

        /** A text toast's view, as the system draws it: its text on a grey box. */
        private static View textOf(Toast toast) {
            TextView text = new TextView(RuntimeEnvironment.getApplication());
            try {
                text.setText((String) field(Shadow.extract(toast), "text"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            text.setBackground(new ColorDrawable(0xffe0e0e0));
            text.setTextColor(0xff000000);
            int padding = Math.round(12 * text.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            return text;
        }
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The started activities, bottom first (what windows() takes the top screen from). */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();
    /** Surface views whose surface was handed over (a phone creates it once the view is shown). */
    private final Set<SurfaceView> surfaces = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Activities started for a result: the one that asked and its request code, handed the result when they finish. */
    private final Map<Activity, Object[]> askedBy = new IdentityHashMap<>();
    /** What the screen showed at the last settle pass (activities, windows, shown views and their texts). */
    private String lastScreen = "";
    /** Started services (startService), one instance each as on a phone, by class name. */
    private final Map<String, Service> services = new HashMap<>();
    private int startId;
    private int boundSeen;
    /** Whether the app is in the background (the home key, moveTaskToBack): its top activity stopped, not finished. */
    private boolean background;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String link = System.getProperty("start.link", "").trim();
        String taps = System.getProperty("start.taps", "").trim();
        File png = new File(System.getProperty("start.png", "target/start.png"));
        long waitMillis = Long.parseLong(System.getProperty("start.wait", "20")) * 1000L;
        // frames come with the clock, one each 15 ms as on a phone's screen (not at once, so that a looping
        // animation or a view invalidating itself while drawn can't keep the main looper busy for ever)
        ShadowChoreographer.setPaused(true);
        // a bound service is created and its binder handed over, as a phone's system does (not a null binder)
        System.setProperty("robolectric.bindRealServices", "true");
        phone(app);

        try (BackendServer server = StubSetting.start(app)) {
            System.out.println("[start] backend stand-in at " + server.baseUrl());
            backend = server.backend;
            String maintenance = System.getProperty("start.maintenance", "").trim();
            if (!maintenance.isEmpty()) {
                System.out.println("[start] the backend is in maintenance: " + maintenance);
                server.backend.maintenanceType = maintenance;
            }
            Surroundings.setUp(app, server);
            Intent first;
            if (link.isEmpty()) {
                first = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                if (first == null) {
                    throw new IllegalStateException("the manifest names no launcher activity");
                }
            } else {
                first = linkIntent(link);
            }
            launch(first);
            settle(waitMillis);
            for (String step : taps.isEmpty() ? new String[0] : taps.split(";")) {
                if (!step.trim().isEmpty()) {
                    perform(step.trim());
                    settle(waitMillis);
                }
            }
            report(png);
        } finally {
            System.clearProperty("robolectric.bindRealServices");
            Surroundings.close();
        }
    }

    /**
     * What the phone has besides the app: an enrolled fingerprint and a screen lock (the system's biometric prompt
     * is answered by the "biometric" step), and a speech input activity answering RECOGNIZE_SPEECH (SpeechInput,
     * answered by the "say" step).
     */
    private static void phone(Application app) {
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        ShadowKeyguardManager keyguard = Shadow.extract(app.getSystemService(android.app.KeyguardManager.class));
        keyguard.setIsKeyguardSecure(true);
        keyguard.setIsDeviceSecure(true);
        ComponentName speech = new ComponentName(app.getPackageName(), SpeechInput.class.getName());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(speech);
        IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(speech, filter);
    }

    /** A link tapped outside the app (a browser, a message): the manifest's activity that takes it. */
    static Intent linkIntent(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no activity of the manifest takes the link " + link);
        }
        intent.setClassName(app, found.get(0).activityInfo.name);
        return intent;
    }

    // ------------------------------------------------------------ activities

    void launch(Intent intent) throws ClassNotFoundException {
        Activity top = top();
        boolean wasBackground = background;
        background = false; // what the app starts (a notification's, a link's activity) comes to the front
        if (top != null && !wasBackground) {
            unfocus(controllerOf(top)).pause();
        } else if (top != null) {
            System.out.println("[start] the app comes back to the front");
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && top != null) {
            answerPermissions(top, intent);
            show(controllerOf(top).resume());
            return;
        }
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction()) && top != null) {
            System.out.println("[start] allows turning Bluetooth on");
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            show(controllerOf(top).resume());
            return;
        }
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("[start] nothing takes " + intent + "; it is left");
                if (top != null) {
                    show(controllerOf(top).resume());
                }
                return;
            }
            name = info.activityInfo.name;
        }
        List<ActivityController<? extends Activity>> cleared = new ArrayList<>();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && clearTop(intent, name, wasBackground, cleared)) {
            return;
        }
        if (top != null && !top.isFinishing() && !wasBackground && top.getClass().getName().equals(name)
                && singleTop(intent)) {
            // the system hands a singleTop activity on top the intent itself instead of starting another
            System.out.println("[start] " + name + " is on top: it takes the intent (singleTop)");
            show(controllerOf(top).newIntent(intent).resume());
            return;
        }
        System.out.println("[start] starts " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        ACTIVITIES.add(controller.get());
        controller.setup();
        show(controller);
        if (top != null && !top.isFinishing() && !wasBackground) {
            hide(controllerOf(top).stop());
        }
        end(cleared, top, wasBackground);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP, as the system does it: with an activity of that class in the task, the ones above it
     * finish; it takes the intent itself when singleTop (true), else it finishes too and a new one starts (false).
     * The finished ones (put in cleared) stop and are destroyed once the one in front is shown.
     */
    private boolean clearTop(Intent intent, String name, boolean wasBackground,
            List<ActivityController<? extends Activity>> cleared) {
        int found = stack.size() - 1;
        while (found >= 0 && (stack.get(found).get().isFinishing() || !stack.get(found).get().getClass().getName().equals(name))) {
            found--;
        }
        if (found < 0) {
            return false;
        }
        System.out.println("[start] " + name + " is in the task: the screens above it finish (CLEAR_TOP)");
        boolean keep = singleTop(intent);
        int last = stack.size() - 1;
        Activity top = stack.get(last).get();
        for (int i = last; i >= (keep ? found + 1 : found); i--) {
            ActivityController<? extends Activity> c = stack.remove(i);
            ACTIVITIES.remove(c.get());
            askedBy.remove(c.get());
            c.get().finish();
            cleared.add(c);
        }
        if (!keep) {
            return false;
        }
        ActivityController<? extends Activity> target = stack.get(found);
        System.out.println("[start] " + name + " takes the intent (singleTop)");
        if (found == last && !wasBackground) {
            show(target.newIntent(intent).resume()); // it was the top, paused
        } else {
            show(target.newIntent(intent).restart().resume());
        }
        end(cleared, top, wasBackground);
        return true;
    }

    /** Finished activities stop (the top, paused when the start began, unless in the background) and are destroyed. */
    private static void end(List<ActivityController<? extends Activity>> finished, Activity top, boolean wasBackground) {
        for (ActivityController<? extends Activity> c : finished) {
            if (c.get() == top && !wasBackground) {
                c.stop();
            }
            c.destroy();
        }
    }

    /** Whether the intent or the manifest's activity asks for singleTop. */
    private static boolean singleTop(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            return true;
        }
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0)
                    .launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /**
     * The activity's window shown and focused, as a phone's window manager does once it is in front (Robolectric
     * leaves a window app-invisible, and with it Lottie's and the drawables' animations stopped).
     */
    private static void show(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        if (activity.isFinishing() || activity.getWindow() == null || activity.getWindow().peekDecorView() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        if (decor.getViewRootImpl() == null) {
            return; // no window shown (a screen that finishes at once)
        }
        decor.getViewRootImpl().dispatchAppVisibility(true);
        controller.windowFocusChanged(true);
    }

    /** The front activity's window, added after it was set up (so not shown then), is shown as a phone shows it. */
    private void showFront() {
        Activity front = top();
        View decor = front == null || front.getWindow() == null ? null : front.getWindow().peekDecorView();
        if (!background && decor != null && !front.isFinishing() && decor.getViewRootImpl() != null
                && decor.getWindowVisibility() != View.VISIBLE) {
            show(controllerOf(front));
        }
    }

    /** The window loses the focus (another comes in front of it). */
    private static ActivityController<? extends Activity> unfocus(ActivityController<? extends Activity> controller) {
        Window window = controller.get().getWindow();
        if (window != null && window.peekDecorView() != null && window.peekDecorView().getViewRootImpl() != null) {
            controller.windowFocusChanged(false);
        }
        return controller;
    }

    /** A stopped activity's window goes out of sight, as on a phone. */
    private static void hide(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        if (activity.getWindow() != null && activity.getWindow().peekDecorView() != null
                && activity.getWindow().peekDecorView().getViewRootImpl() != null) {
            activity.getWindow().peekDecorView().getViewRootImpl().dispatchAppVisibility(false);
        }
    }

    /** The system's permission dialog, answered as a person does: every permission asked for is allowed. */
    private static void answerPermissions(Activity activity, Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        names = names == null ? new String[0] : names;
        System.out.println("[start] allows " + String.join(", ", names));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int[] results = new int[names.length]; // all PERMISSION_GRANTED (0)
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new IllegalStateException();
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the main looper with the clock and draws each shown window (as a phone's screen does, so that scrolls,
     * drawers and view animations finish), runs the services the app starts, starts what the app starts and ends what it finishes (an
     * activity started for a result hands it back to the one that asked), until at rest: nothing started or
     * finished, no thread busy in the app's code, no task the app set on a timer due soon (appTimerPending) and the
     * screen (its shown views) unchanged for 1.5 s of the phone's clock (15 passes, whatever the machine's speed);
     * a looping animation that moves or fades views does not keep it from resting.
     */
    void settle(long waitMillis) throws Exception {
        long end = System.currentTimeMillis() + waitMillis;
        int quiet = 0; // passes (each 100 ms of the phone's clock) with nothing changed
        while (System.currentTimeMillis() < end) {
            boolean changed = false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            showFront();
            for (View root : windows()) {
                createSurfaces(root);
                drawFrame(root);
            }
            changed |= runServices();
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (shadowOf(c.get()).isTaskMovedToBack()) {
                    Field moved = ShadowActivity.class.getDeclaredField("isTaskMovedToBack");
                    moved.setAccessible(true);
                    moved.setBoolean(shadowOf(c.get()), false);
                    toBackground();
                    changed = true;
                }
            }
            // Robolectric hands the started intents back newest first: they start in the order the app started them
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
            if (top() != null) {
                for (ShadowActivity.IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                    forResult.add(next);
                }
            }
            for (Intent next : started) {
                Activity asker = top();
                int requestCode = requestCodeOf(next, forResult);
                launch(next);
                if (requestCode >= 0 && asker != null && top() != asker) {
                    askedBy.put(top(), new Object[] {asker, requestCode});
                }
                changed = true;
            }
            // finished activities go as on a phone: the top one pauses, the one that comes to the top then (if not
            // finishing too) is shown again, then the finished ones stop and are destroyed
            Activity before = top();
            List<Object[]> results = new ArrayList<>();
            List<ActivityController<? extends Activity>> ended = new ArrayList<>();
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    stack.remove(i);
                    ACTIVITIES.remove(c.get());
                    if (c.get() == before && !background) {
                        unfocus(c).pause();
                    }
                    ended.add(c);
                    Object[] asked = askedBy.remove(c.get());
                    if (asked != null) {
                        ShadowActivity finished = shadowOf(c.get());
                        results.add(new Object[] {asked[0], asked[1], finished.getResultCode(), finished.getResultIntent(), c.get()});
                    }
                    changed = true;
                }
            }
            if (before != null && top() != null && top() != before && !background) {
                ActivityController<? extends Activity> shown = controllerOf(top());
                shown.restart(); // onRestart, onStart: a result is handed over before onResume, as on a phone
                handResults(results);
                show(shown.resume());
            } else {
                handResults(results);
            }
            for (ActivityController<? extends Activity> c : ended) {
                if (background && c.get() == before) {
                    c.destroy(); // already stopped in the background
                } else {
                    c.stop().destroy();
                }
            }
            String screen = screenState();
            boolean moved = !screen.equals(lastScreen);
            lastScreen = screen;
            if (changed || moved || appWorking() || appTimerPending()) {
                quiet = 0;
            } else if (++quiet >= 15) {
                return;
            }
            Thread.sleep(100);
        }
    }

    /** The request code an intent was started with (startActivityForResult, an activity-result launcher), else -1. */
    private static int requestCodeOf(Intent intent, List<ShadowActivity.IntentForResult> forResult) {
        for (int i = 0; i < forResult.size(); i++) {
            ShadowActivity.IntentForResult each = forResult.get(i);
            if (each.intent == intent || (each.intent != null && each.intent.filterEquals(intent))) {
                forResult.remove(i);
                return each.requestCode;
            }
        }
        return -1;
    }

    /** Each finished activity's result (its code and data) handed to the activity that asked for it. */
    private void handResults(List<Object[]> results) {
        for (Object[] r : results) {
            Activity asker = (Activity) r[0];
            if (!ACTIVITIES.contains(asker)) {
                continue;
            }
            System.out.println("[start] " + ((Activity) r[4]).getClass().getSimpleName() + " hands its result ("
                    + r[2] + ") back to " + asker.getClass().getSimpleName());
            shadowOf(asker).internalCallDispatchActivityResult(null, (Integer) r[1], (Integer) r[2], (Intent) r[3]);
        }
    }

    private static Bitmap frame;

    /**
     * One frame of the window drawn, as a phone's screen draws each shown window (computeScroll, view animations and
     * invalidations run; Robolectric's view roots draw only some windows, and at odd times).
     */
    private static void drawFrame(View root) {
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
            frame = Bitmap.createBitmap(Math.max(root.getWidth(), frame == null ? 1 : frame.getWidth()),
                    Math.max(root.getHeight(), frame == null ? 1 : frame.getHeight()), Bitmap.Config.ARGB_8888);
        }
        try {
            root.draw(new Canvas(frame));
        } catch (RuntimeException e) {
            // a software canvas can't draw what only a phone's GPU draws (a hardware bitmap): the frame is left
            System.out.println("[start] a frame of " + root.getClass().getSimpleName() + " was not drawn: " + e);
        }
    }

    /**
     * What the screen shows: the activities, then each window's shown views (class, id, enabled). Texts are left
     * out, so that a ticking countdown or clock does not keep the screen from resting.
     */
    private String screenState() {
        StringBuilder out = new StringBuilder();
        for (Activity a : ACTIVITIES) {
            out.append(a.getClass().getName()).append(a.isFinishing() ? "(finishing)" : "").append('|');
        }
        for (View root : windows()) {
            out.append("\nwindow ");
            screenState(root, out);
        }
        return out.toString();
    }

    private static void screenState(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        out.append(view.getClass().getSimpleName()).append(view.getId()).append(view.isEnabled() ? ";" : "-;");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                screenState(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Whether a thread runs or sleeps in the app's own code (a drawing loop, a download, a request): work that will
     * post back to the screen. A thread waiting without a time limit waits for something else and does not count.
     */
    private static boolean appWorking() {
        for (Map.Entry<Thread, StackTraceElement[]> each : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = each.getKey().getState();
            if (each.getKey() == Thread.currentThread() || state == Thread.State.WAITING || state == Thread.State.TERMINATED) {
                continue;
            }
            for (StackTraceElement frame : each.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("jp.co.galrevik.") || name.startsWith("unnamed.") || name.startsWith("com.zaltador.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The tasks set on the app's timers, by when they were first seen (real time). */
    private static final Map<Object, Long> TIMER_TASKS = new IdentityHashMap<>();

    /**
     * Whether a task the app's code set on a java.util.Timer to run once within 3 s has yet to run: a timer runs in
     * real time, not by the phone's clock, so it is waited for (as a person waiting a moment sees what it does).
     * Repeating tasks (an animation's) and daemon timers (watchdogs nothing waits for, as the JVM does not) are left.
     */
    private static boolean appTimerPending() throws Exception {
        Map<Object, Long> seen = new IdentityHashMap<>();
        boolean pending = false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.getClass().getName().equals("java.util.TimerThread") || thread.isDaemon()) {
                continue;
            }
            Object queue = jdkField(thread, "queue");
            Object[] tasks = (Object[]) jdkField(queue, "queue");
            int size = (Integer) jdkField(queue, "size");
            for (int i = 1; i <= size && i < tasks.length; i++) { // the queue's heap starts at 1
                Object task = tasks[i];
                String name = task == null ? "" : task.getClass().getName();
                if ((name.startsWith("jp.co.galrevik.") || name.startsWith("unnamed.") || name.startsWith("com.zaltador."))
                        && (Long) jdkField(task, "period") == 0 && (Integer) jdkField(task, "state") == 1) { // SCHEDULED
                    long first = TIMER_TASKS.getOrDefault(task, System.currentTimeMillis());
                    seen.put(task, first);
                    pending |= (Long) jdkField(task, "nextExecutionTime") - first <= 3000;
                }
            }
        }
        TIMER_TASKS.keySet().retainAll(seen.keySet());
        TIMER_TASKS.putAll(seen);
        return pending;
    }

    /** A field of a JDK class read as it is (java.util is opened to the tests by surefire's argLine). */
    private static Object jdkField(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (!java.util.Arrays.stream(type.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) {
            type = type.getSuperclass();
        }
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Gives each shown surface view its surface, as the window of a phone does once it is laid out. */
    private void createSurfaces(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof SurfaceView && surfaces.add((SurfaceView) view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
    }

    // ------------------------------------------------------------ taps

    /** The backend stand-in of this run (the maintenance step puts it into maintenance and out). */
    private stubs.backend.Backend backend;

    void perform(String step) throws Exception {
        if (Surroundings.perform(step)) {
            return;
        }
        Activity top = top();
        if (top == null) {
            throw new IllegalStateException("no screen to tap on");
        }
        System.out.println("[start] step: " + step);
        if ("back".equals(step)) {
            backKey();
            return;
        }
        if ("home".equals(step)) {
            toBackground();
            return;
        }
        if ("app".equals(step)) {
            toFront();
            return;
        }
        String[] word = step.split(" ", 2);
        String rest = word.length > 1 ? word[1].trim() : "";
        switch (word[0]) {
            case "notification":
                tapNotification(rest);
                return;
            case "push":
                messagingService(service -> service.onMessageReceived(new RemoteMessage(pushData(rest))));
                return;
            case "token":
                messagingService(service -> service.onNewToken(rest));
                return;
            case "say":
                say(rest);
                return;
            case "biometric":
                biometric(rest);
                return;
            case "link":
                tapLinkInPage(rest);
                return;
            case "form":
                submitFormInPage(rest);
                return;
            case "wait":
                // the person waits: the phone's clock and time run on (what the app put off for that long comes)
                for (long i = Long.parseLong(rest) * 10; i > 0; i--) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(100);
                }
                return;
            case "maintenance":
                backend.maintenanceType = "off".equals(rest) ? null : rest;
                System.out.println("[start] the backend's maintenance: " + rest);
                return;
            default:
                break;
        }
        Matcher swipe = SWIPE.matcher(step);
        if (swipe.matches()) {
            swipe(swipe.group(1), swipe.group(2), swipe.group(3));
            return;
        }
        int eq = step.indexOf('=');
        if (eq > 0 && !step.substring(0, eq).contains("://")) {
            View field = findById(step.substring(0, eq));
            if (!(field instanceof TextView)) {
                throw new IllegalStateException("no text field with id " + step.substring(0, eq));
            }
            ((TextView) field).setText(step.substring(eq + 1));
            return;
        }
        if (step.contains("://")) {
            launch(linkIntent(step));
            return;
        }
        touch(find(step), step);
    }

    /** "swipe DIRECTION [DP] [on NAME]": a finger dragged that way (the content follows it), then lifted still. */
    private static final Pattern SWIPE = Pattern.compile("swipe (up|down|left|right)(?: (\\d+))?(?: on (.+))?");

    /** The shown view with that id name, else the one showing that text. */
    private View find(String name) {
        View view = findById(name);
        if (view == null) {
            view = findByText(name);
        }
        if (view == null) {
            throw new IllegalStateException("nothing on the screen is named or says \"" + name + "\"");
        }
        return view;
    }

    /**
     * The part of the view a finger can reach (in its window's coordinates): a view of no size, or lying outside
     * its window or scrolled out of sight, can't be reached, and the step fails saying so.
     */
    private static Rect reachable(View view, String step) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            throw new IllegalStateException("\"" + step + "\" (" + view.getClass().getSimpleName() + idName(view).trim()
                    + ") has no size (" + view.getWidth() + "x" + view.getHeight() + "): a finger can't reach it");
        }
        Rect r = new Rect();
        if (!view.getGlobalVisibleRect(r) || r.isEmpty()) {
            throw new IllegalStateException("\"" + step + "\" (" + view.getClass().getSimpleName() + idName(view).trim()
                    + ") lies outside its window or out of sight: a finger can't reach it (swipe to it first)");
        }
        return r;
    }

    /**
     * A finger put down on the middle of the view's reachable part and lifted, given to the window a phone gives it
     * (the top one under the finger, see touchedWindow); a view lying under another window fails the step.
     */
    private static void touch(View view, String step) {
        Rect r = reachable(view, step);
        int[] at = new int[2];
        view.getRootView().getLocationOnScreen(at);
        float x = at[0] + r.exactCenterX();
        float y = at[1] + r.exactCenterY();
        View root = touchedWindow(x, y);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            touchEvent(root, now, action, x, y);
        }
        tookTheTouch(root, view, step);
    }

    /**
     * The window a phone gives a finger put down at (x, y) of the screen: the top window under it that takes touches
     * (a toast takes none), or a modal window above it (a dialog), which takes the touches around it too.
     */
    private static View touchedWindow(float x, float y) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            int flags = root.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) root.getLayoutParams()).flags : 0;
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            boolean under = x >= at[0] && y >= at[1] && x < at[0] + root.getWidth() && y < at[1] + root.getHeight();
            boolean modal = (flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0 && (under || modal)) {
                return root;
            }
        }
        throw new IllegalStateException("no window takes a touch at " + x + "," + y);
    }

    /** A finger's event at (x, y) of the screen, given to the window in its own coordinates (outside it for a touch around a dialog). */
    private static void touchEvent(View root, long down, int action, float x, float y) {
        int[] at = new int[2];
        root.getLocationOnScreen(at);
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x - at[0], y - at[1], 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A touch meant for the view that another window took (the view lies under it) fails the step, saying which. */
    private static void tookTheTouch(View root, View view, String step) {
        if (root == view.getRootView()) {
            return;
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        throw new IllegalStateException("\"" + step + "\" (" + view.getClass().getSimpleName() + idName(view).trim()
                + ") lies under the window " + root.getClass().getSimpleName() + " " + root.getWidth() + "x" + root.getHeight()
                + (texts.isEmpty() ? "" : " (\"" + texts.get(0) + "\")") + ": that window took the touch"
                + (root.isAttachedToWindow() ? "" : " and closed on it") + " (close it first)");
    }

    /**
     * A finger put down on the middle of the view (or of the top window), moved DP (default: 40% of the view's
     * reachable size) in the direction over a few frames, held still and lifted (no fling): a list or scroll view
     * scrolls by that much, a picker turns by it.
     */
    private void swipe(String direction, String dp, String name) {
        View view;
        if (name != null) {
            view = find(name);
        } else {
            List<View> roots = windows();
            view = null;
            for (View root : roots) {
                boolean touchable = !(root.getLayoutParams() instanceof WindowManager.LayoutParams)
                        || (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
                view = touchable ? root : view;
            }
            if (view == null) {
                throw new IllegalStateException("no window to swipe on");
            }
        }
        Rect r = reachable(view, name == null ? "the screen" : name);
        boolean vertical = direction.equals("up") || direction.equals("down");
        float distance = dp != null
                ? Float.parseFloat(dp) * view.getResources().getDisplayMetrics().density
                : 0.4f * (vertical ? r.height() : r.width());
        float sign = direction.equals("up") || direction.equals("left") ? -1 : 1;
        int[] at = new int[2];
        view.getRootView().getLocationOnScreen(at);
        float x0 = at[0] + r.exactCenterX() - (vertical ? 0 : sign * distance / 2);
        float y0 = at[1] + r.exactCenterY() - (vertical ? sign * distance / 2 : 0);
        View root = touchedWindow(x0, y0);
        long down = SystemClock.uptimeMillis();
        int steps = 10;
        for (int i = 0; i <= steps + 2; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps + 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, steps) / (float) steps;
            float x = x0 + (vertical ? 0 : sign * distance * f);
            float y = y0 + (vertical ? sign * distance * f : 0);
            touchEvent(root, down, action, x, y);
            // frames pass between the finger's moves; held still before it lifts, so nothing flings
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i >= steps ? 100 : 16));
        }
        tookTheTouch(root, view, name == null ? "the screen" : name);
    }

    private View findById(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            return null;
        }
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private View findByText(String text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = findByText(roots.get(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View findByText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------ keys, background, notifications, push

    /** The back key pressed and released, given to the top window (a dialog's, else the activity's) as a phone does. */
    private void backKey() {
        List<View> roots = windows();
        roots.removeIf(root -> root.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_TOAST);
        if (roots.isEmpty()) {
            top().onBackPressed();
            return;
        }
        View root = roots.get(roots.size() - 1);
        long now = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK, 0));
        root.dispatchKeyEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK, 0));
    }

    /** The app goes to the background (the home key, or the app moved its task back): its top activity stops, not finishes. */
    private void toBackground() {
        Activity top = top();
        if (top == null || background) {
            return;
        }
        System.out.println("[start] the app goes to the background");
        ActivityController<? extends Activity> c = controllerOf(top);
        hide(unfocus(c).pause().stop());
        background = true;
    }

    /** The app's icon tapped on the launcher: the app's task comes back to the front as it was left. */
    private void toFront() throws ClassNotFoundException {
        if (top() == null) {
            Application app = RuntimeEnvironment.getApplication();
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            return;
        }
        if (!background) {
            return;
        }
        System.out.println("[start] the app comes back to the front");
        background = false;
        show(controllerOf(top()).restart().resume());
    }

    /** The newest posted notification (or the newest whose title or text holds TEXT) tapped: its contentIntent is sent. */
    private static void tapNotification(String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        StatusBarNotification[] posted = shadowOf(manager).getActiveNotifications();
        for (int i = posted.length - 1; i >= 0; i--) {
            Notification n = posted[i].getNotification();
            String title = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
            String body = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (text.isEmpty() || title.contains(text) || body.contains(text)) {
                if (n.contentIntent == null) {
                    throw new IllegalStateException("the notification \"" + title + "\" has nothing to open");
                }
                System.out.println("[start] taps the notification \"" + title + "\": " + body);
                n.contentIntent.send();
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(posted[i].getTag(), posted[i].getId());
                }
                return;
            }
        }
        throw new IllegalStateException("no notification posted" + (text.isEmpty() ? "" : " says \"" + text + "\""));
    }

    /** "KEY=VALUE&KEY=VALUE" (URL-encoded values) as the data of a message, as Firebase hands it to the service. */
    private static Bundle pushData(String query) throws Exception {
        Bundle data = new Bundle();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                data.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return data;
    }

    private interface MessagingCall {
        void run(FirebaseMessagingService service) throws Exception;
    }

    /**
     * The manifest's messaging service (the one taking com.google.firebase.MESSAGING_EVENT) created and called on a
     * worker thread, as Firebase delivers a message or a new token, then let go.
     */
    private static void messagingService(MessagingCall call) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(event, 0);
        if (info == null) {
            throw new IllegalStateException("no service of the manifest takes com.google.firebase.MESSAGING_EVENT");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(type, event).create().get();
        System.out.println("[start] Firebase hands it to " + type.getSimpleName());
        Throwable[] failed = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                call.run(service);
            } catch (Throwable e) {
                failed[0] = e;
            }
        }, "Firebase-Messaging-Intent-Handle");
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the worker may wait for the main thread
            worker.join(10);
        }
        service.onDestroy();
        if (failed[0] != null) {
            throw new IllegalStateException("the messaging service failed", failed[0]);
        }
    }

    /**
     * Services the app started run as a phone's system runs them: one instance each (the bound one if bound), handed
     * each start's intent through onStartCommand, destroyed once it stops itself. Binding is Robolectric's real
     * binding (robolectric.bindRealServices); a bound intent comes through the started list too and is left out.
     */
    private boolean runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<ComponentName, Object> records = boundRecords();
        int bound = shadowOf(app).getBoundServiceConnections().size();
        int newBinds = Math.max(0, bound - boundSeen);
        boundSeen = bound;
        boolean any = false;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo info = app.getPackageManager().resolveService(next, 0);
            if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
                continue;
            }
            ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            Object record = records.get(component);
            Service service = services.get(component.getClassName());
            if (service == null && record != null) {
                service = (Service) field(record, "service");
            }
            if (newBinds > 0 && record != null) {
                newBinds--;
                continue; // this one was a bind
            }
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                service = Robolectric.buildService(type, next).create().get();
                System.out.println("[start] starts the service " + type.getSimpleName());
            }
            services.put(component.getClassName(), service);
            service.onStartCommand(next, 0, ++startId);
            any = true;
        }
        for (Map.Entry<String, Service> each : new ArrayList<>(services.entrySet())) {
            if (shadowOf(each.getValue()).isStoppedBySelf()) {
                services.remove(each.getKey());
                boolean stillBound = false;
                for (Object record : records.values()) {
                    stillBound |= field(record, "service") == each.getValue();
                }
                if (!stillBound) {
                    each.getValue().onDestroy();
                }
            }
        }
        return any;
    }

    /** Robolectric's real bound services, by component (their service instances). */
    @SuppressWarnings("unchecked")
    private static Map<ComponentName, Object> boundRecords() throws Exception {
        Object instrumentation = Shadow.extract(((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        Object real = field(instrumentation, "realBoundServices");
        return real == null ? Collections.emptyMap() : new HashMap<>((Map<ComponentName, Object>) field(real, "records"));
    }

    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    // ------------------------------------------------------------ speech, biometric prompt, links in a page

    /** Words said to the phone: to the speech input activity in front, else to the app's listening SpeechRecognizer. */
    private void say(String words) {
        ArrayList<String> heard = new ArrayList<>(Collections.singletonList(words));
        Activity top = top();
        if (top instanceof SpeechInput) {
            top.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
            top.finish();
            return;
        }
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        if (recognizer == null) {
            throw new IllegalStateException("nothing listens for speech");
        }
        ShadowSpeechRecognizer listening = Shadow.extract(recognizer);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, heard);
        listening.triggerOnReadyForSpeech(new Bundle());
        listening.triggerOnEndOfSpeech();
        listening.triggerOnResults(results);
    }

    /** The system's biometric prompt answered: a recognised finger ("biometric"), or a finger not recognised once ("biometric fail"). */
    private static void biometric(String how) {
        if (ShadowBiometricPrompt.getCurrentPrompt() == null) {
            throw new IllegalStateException("no biometric prompt is shown");
        }
        if (how.equals("fail")) {
            ShadowBiometricPrompt.failCurrentSessionOnce();
        } else {
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        }
    }

    /**
     * A link tapped inside the shown web page: "link URL", or "link TEXT" for the page's link (its &lt;a href&gt;)
     * showing that text. The URL goes to the page's WebViewClient as a tap does (shouldOverrideUrlLoading); if the
     * client lets it through, the web view loads it.
     */
    private void tapLinkInPage(String what) throws Exception {
        WebView web = shownWebView();
        String page = shadowOf(web).getLastLoadedUrl();
        String url = what.contains("://") ? what : linkIn(web, page, what);
        System.out.println("[start] taps the link " + url + " in the page " + page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        Uri uri = Uri.parse(url);
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        if (client == null || !client.shouldOverrideUrlLoading(web, request)) {
            web.loadUrl(url);
            if (url.startsWith("http")) {
                // the web view requests the page from its server and holds what it answered
                loadedHtml = fetch(url, null);
                loadedUrl = url;
            }
        }
    }

    /** The page a link loaded into the web view and its HTML, as the server answered it once. */
    private static String loadedUrl;
    private static String loadedHtml;

    /**
     * "form NAME=TEXT": TEXT typed into the shown page's field NAME and its form sent (a GET form: its action with
     * the form's fields as the query), which goes to the page's WebViewClient as a tapped link does.
     */
    private void submitFormInPage(String field) throws Exception {
        int eq = field.indexOf('=');
        String name = field.substring(0, eq);
        WebView web = shownWebView();
        String page = shadowOf(web).getLastLoadedUrl();
        Matcher form = Pattern.compile("<form\\s[^>]*action\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</form>",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(pageHtml(web, page));
        while (form.find()) {
            if (!form.group(2).matches("(?is).*<input\\s[^>]*name\\s*=\\s*[\"']" + Pattern.quote(name) + "[\"'].*")) {
                continue;
            }
            StringBuilder query = new StringBuilder();
            Matcher input = Pattern.compile("<input\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(form.group(2));
            while (input.find()) {
                Matcher n = Pattern.compile("name\\s*=\\s*[\"']([^\"']*)[\"']").matcher(input.group(1));
                Matcher v = Pattern.compile("value\\s*=\\s*[\"']([^\"']*)[\"']").matcher(input.group(1));
                if (input.group(1).matches("(?is).*type\\s*=\\s*[\"']submit[\"'].*") || !n.find()) {
                    continue;
                }
                String value = n.group(1).equals(name) ? field.substring(eq + 1) : v.find() ? v.group(1).replace("&amp;", "&") : "";
                query.append(query.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(n.group(1), StandardCharsets.UTF_8))
                        .append('=').append(java.net.URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
            String action = form.group(1).replace("&amp;", "&");
            tapLinkInPage(new URL(new URL(page), action.isEmpty() ? page : action).toString().replaceAll("\\?.*", "") + "?" + query);
            return;
        }
        throw new IllegalStateException("the page " + page + " has no form with a field named \"" + name + "\"");
    }

    private static WebView shownWebView() {
        WebView web = null;
        for (View root : windows()) {
            WebView found = findWebView(root);
            web = found != null ? found : web;
        }
        if (web == null) {
            throw new IllegalStateException("no web page is shown");
        }
        return web;
    }

    private static WebView findWebView(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The href of the page's link whose text is TEXT (the page's HTML as loaded, or fetched from its URL). */
    private static String linkIn(WebView web, String page, String text) throws Exception {
        String html = pageHtml(web, page);
        Matcher a = Pattern.compile("<a\\s[^>]*href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
        while (a.find()) {
            if (a.group(2).replaceAll("<[^>]*>", "").trim().equals(text)) {
                String href = a.group(1).replace("&amp;", "&");
                return page != null && !href.contains("://") ? new URL(new URL(page), href).toString() : href;
            }
        }
        throw new IllegalStateException("the page " + page + " has no link saying \"" + text + "\"");
    }

    /** The shown page's address and text (its tags, scripts and styles left out), as a person reads it. */
    private static String pageText(WebView web) {
        String page = shadowOf(web).getLastLoadedUrl();
        try {
            String html = pageHtml(web, page).replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ");
            return "page " + page + ": " + html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
        } catch (Exception e) {
            return "page " + page + " (not readable)";
        }
    }

    /** The shown page's HTML (as loaded, or fetched from its URL). */
    private static String pageHtml(WebView web, String page) throws Exception {
        String html;
        if (shadowOf(web).getLastLoadDataWithBaseURL() != null && page == null) {
            html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        } else if (shadowOf(web).getLastLoadData() != null && page == null) {
            html = shadowOf(web).getLastLoadData().data;
        } else if (page != null && page.equals(loadedUrl)) {
            html = loadedHtml;
        } else if (page != null && page.startsWith("http")) {
            // with the headers the app loaded the page with (its access token, campaign key)
            html = fetch(page, page.equals(shadowOf(web).getLastLoadedUrl()) ? shadowOf(web).getLastAdditionalHttpHeaders() : null);
        } else {
            throw new IllegalStateException("the shown page (" + page + ") can't be read for its links");
        }
        return html;
    }

    private static String fetch(String url, Map<String, String> headers) throws Exception {
        java.net.URLConnection connection = new URL(url).openConnection();
        if (headers != null) {
            headers.forEach(connection::setRequestProperty);
        }
        InputStream in;
        try {
            in = connection.getInputStream();
        } catch (java.io.IOException e) {
            in = ((java.net.HttpURLConnection) connection).getErrorStream(); // an error page is shown too
        }
        try (InputStream body = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (body != null) {
                body.transferTo(out);
            }
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    // ------------------------------------------------------------ the screen

    /** The root views of the app's windows, bottom first (the activity's, then dialogs and pop-ups). */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            Activity top = null;
            for (Activity a : ACTIVITIES) {
                top = a;
            }
            List<View> list = new ArrayList<>();
            for (View v : (List<View>) views.get(instance)) {
                Activity owner = owner(v);
                if (v.isShown() && (owner == null || owner == top)) {
                    list.add(v);
                }
            }
            // the activity's own window first, then dialogs, then pop-ups and toasts
            list.sort(Comparator.comparingInt(v -> v.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) v.getLayoutParams()).type : 0));
            return list;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void report(File png) throws Exception {
        Activity top = top();
        System.out.println("[start] ===== screen =====");
        System.out.println("[start] activity: " + (top == null ? "(none)" : top.getClass().getName()));
        if (background) {
            System.out.println("[start] (the app is in the background: its last screen, stopped, is below)");
        }
        List<View> roots = windows();
        int width = 1;
        int height = 1;
        for (View root : roots) {
            System.out.println("[start] window " + root.getClass().getSimpleName() + " " + root.getWidth() + "x" + root.getHeight() + ":");
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            for (String t : texts) {
                System.out.println("[start]   " + t);
            }
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            width = Math.max(width, at[0] + root.getWidth());
            height = Math.max(height, at[1] + root.getHeight());
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                g.setColor(new Color(0, 0, 0, 90)); // a dialog dims what lies beneath
                g.fillRect(0, 0, width, height);
                View root = roots.get(i);
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                g.setColor(Color.WHITE);
                g.fillRect(at[0], at[1], root.getWidth(), root.getHeight());
            }
            draw(roots.get(i), g);
        }
        g.dispose();
        File dir = png.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        ImageIO.write(image, "png", png);
        System.out.println("[start] picture: " + png.getAbsolutePath());
    }

    private static Activity owner(View root) {
        for (Activity a : ACTIVITIES) {
            if (a.getWindow() != null && a.getWindow().peekDecorView() == root) {
                return a; // an activity's own window (its context is the window's, not the activity)
            }
        }
        Context c = root.getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private static void collectTexts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            out.add(idName(view) + pageText((WebView) view));
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String s = text == null ? "" : text.toString().trim();
            if (s.isEmpty() && view instanceof EditText && ((EditText) view).getHint() != null) {
                s = "(" + ((EditText) view).getHint() + ")";
            }
            if (!s.isEmpty()) {
                out.add(idName(view) + s.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return "[" + view.getResources().getResourceEntryName(view.getId()) + "] ";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void draw(View view, Graphics2D g) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Rect r = new Rect();
        if (!view.getGlobalVisibleRect(r)) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            int c = ((ColorDrawable) background).getColor();
            g.setColor(new Color((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff, (c >>> 24) & 0xff));
            g.fillRect(r.left, r.top, r.width(), r.height());
        }
        if (view instanceof ImageView) {
            g.setColor(new Color(200, 200, 200));
            g.fillRect(r.left, r.top, r.width(), r.height());
        }
        if (view.isClickable()) {
            g.setColor(new Color(90, 90, 90));
            g.setStroke(new BasicStroke(1f));
            g.drawRect(r.left, r.top, Math.max(0, r.width() - 1), Math.max(0, r.height() - 1));
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String s = String.valueOf(tv.getText()).trim();
            if (!s.isEmpty()) {
                int c = tv.getCurrentTextColor();
                g.setColor(new Color((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff));
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, Math.round(tv.getTextSize()))));
                int lineHeight = g.getFontMetrics().getHeight();
                int y = at[1] + tv.getPaddingTop() + g.getFontMetrics().getAscent();
                for (String line : s.split("\n")) {
                    g.drawString(line, at[0] + tv.getPaddingLeft(), y);
                    y += lineHeight;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                draw(group.getChildAt(i), g);
            }
        }
    }
}
