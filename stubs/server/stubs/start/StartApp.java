// The start command (the host's part, no app logic): runs the app under Robolectric as a phone would. The
// application of the manifest is created, the backend stand-in starts on 127.0.0.1 and the app's server
// setting points at it (StubSetting), then the manifest's launcher activity starts (or, with a link, the
// activity that takes the link). Every activity the app starts is started in turn, a permission request (or a
// request to turn Bluetooth on) is allowed as a person answers the system's dialog, and a shown surface view
// gets its surface as a phone's window gives it; the screen it comes to rest on (the main looper idle, no
// thread busy in the app's own code) is printed (activity, visible texts of each window) and drawn into a PNG
// (a plain wireframe: view bounds, background colours, texts; Robolectric's legacy graphics draw no pixels).
//
//   mvn -B -o test -Dtest=StartApp [-Dstart.link='com.zaltador.cokeon://open?screenName=NAME']
//       [-Dstart.taps='idName;Some text;editIdName=typed text;back;com.zaltador.cokeon://open?screenName=NAME']
//       [-Dstart.png=target/start.png]
//       [-Dstart.wait=20]
//
// start.taps: steps separated by ';', done in order once the screen is at rest: a view id name or a visible
// text taps that view (a touch on its middle); NAME=TEXT types TEXT into the text field with id NAME; "back"
// presses back; a link (scheme://...) is tapped outside the app and opens the activity that takes it.
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import stubs.backend.BackendServer;
import stubs.backend.StubSetting;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The started activities, bottom first (what windows() takes the top screen from). */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();
    /** Surface views whose surface was handed over (a phone creates it once the view is shown). */
    private final Set<SurfaceView> surfaces = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String link = System.getProperty("start.link", "").trim();
        String taps = System.getProperty("start.taps", "").trim();
        File png = new File(System.getProperty("start.png", "target/start.png"));
        long waitMillis = Long.parseLong(System.getProperty("start.wait", "20")) * 1000L;

        try (BackendServer server = StubSetting.start(app)) {
            System.out.println("[start] backend stand-in at " + server.baseUrl());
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
            Surroundings.close();
        }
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
        if (top != null) {
            controllerOf(top).pause();
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && top != null) {
            answerPermissions(top, intent);
            controllerOf(top).resume();
            return;
        }
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction()) && top != null) {
            System.out.println("[start] allows turning Bluetooth on");
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            controllerOf(top).resume();
            return;
        }
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("[start] nothing takes " + intent + "; it is left");
                if (top != null) {
                    controllerOf(top).resume();
                }
                return;
            }
            name = info.activityInfo.name;
        }
        System.out.println("[start] starts " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        ACTIVITIES.add(controller.get());
        controller.setup();
        if (top != null && !top.isFinishing()) {
            controllerOf(top).stop();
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

    /** Runs the main looper with the clock, starts what the app starts and ends what it finishes, until at rest. */
    void settle(long waitMillis) throws Exception {
        long end = System.currentTimeMillis() + waitMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean changed = false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View root : windows()) {
                createSurfaces(root);
            }
            // Robolectric hands the started intents back newest first: they start in the order the app started them
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            for (Intent next : started) {
                launch(next);
                changed = true;
            }
            // finished activities go; the one that comes to the top then (if not finishing too) is shown again
            Activity before = top();
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    stack.remove(i);
                    ACTIVITIES.remove(c.get());
                    if (c.get() == before) {
                        c.pause();
                    }
                    c.stop().destroy();
                    changed = true;
                }
            }
            if (before != null && top() != null && top() != before) {
                controllerOf(top()).restart().resume();
            }
            if (changed || !shadowOf(Looper.getMainLooper()).isIdle() || appWorking()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                return;
            }
            Thread.sleep(100);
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

    void perform(String step) throws ClassNotFoundException {
        if (Surroundings.perform(step)) {
            return;
        }
        Activity top = top();
        if (top == null) {
            throw new IllegalStateException("no screen to tap on");
        }
        System.out.println("[start] step: " + step);
        if ("back".equals(step)) {
            top.onBackPressed();
            return;
        }
        if (step.contains("://")) {
            launch(linkIntent(step));
            return;
        }
        int eq = step.indexOf('=');
        if (eq > 0) {
            View field = findById(step.substring(0, eq));
            if (!(field instanceof TextView)) {
                throw new IllegalStateException("no text field with id " + step.substring(0, eq));
            }
            ((TextView) field).setText(step.substring(eq + 1));
            return;
        }
        View view = findById(step);
        if (view == null) {
            view = findByText(step);
        }
        if (view == null) {
            throw new IllegalStateException("nothing on the screen is named or says \"" + step + "\"");
        }
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            touch(view);
            return;
        }
        // a text inside a clickable row taps the row
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A finger put down on the middle of the view and lifted, given to its window as the screen gives it. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View root = view.getRootView();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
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
