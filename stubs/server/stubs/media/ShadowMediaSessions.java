// Stand-in for the phone's media session service, not part of the app: on a phone the service hands what a session's
// controller asks (play, pause, skip, a custom action) to the session it was made for, whose callback then runs;
// Robolectric's service answers nothing. Each session made here gets a controller that hands its calls to the session's
// own callback stub (play to onPlay, sendCustomAction to onCustomAction), as asked from this app's process.
// Registered for every Robolectric run in src/test/resources/robolectric.properties.
package stubs.media;

import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

@Implements(value = MediaSessionManager.class, isInAndroidSdk = false)
public class ShadowMediaSessions extends ShadowMediaSessionManager {

    @Implementation
    protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle sessionInfo) {
        ISession session = ReflectionHelpers.createDeepProxy(ISession.class);
        ISessionController answering = ReflectionHelpers.createDeepProxy(ISessionController.class);
        ISessionController controller = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                new Class<?>[] {ISessionController.class}, (proxy, method, args) -> {
                    Method on = callbackMethod(method);
                    if (on == null) {
                        return method.invoke(answering, args);
                    }
                    // the asking package, then its process and user, then the rest of what was asked
                    Object[] asked = new Object[args.length + 2];
                    asked[0] = args[0];
                    asked[1] = Process.myPid();
                    asked[2] = Process.myUid();
                    System.arraycopy(args, 1, asked, 3, args.length - 1);
                    return on.invoke(callback, asked);
                });
        return (ISession) Proxy.newProxyInstance(ISession.class.getClassLoader(), new Class<?>[] {ISession.class},
                (proxy, method, args) -> "getController".equals(method.getName()) ? controller : method.invoke(session, args));
    }

    /** The session callback's method for a controller's call (play: onPlay, sendCustomAction: onCustomAction), or null. */
    private static Method callbackMethod(Method call) {
        String name = call.getName().replaceFirst("^send", "");
        int count = call.getParameterCount();
        for (Method on : ISessionCallback.class.getMethods()) {
            if (on.getName().equals("on" + Character.toUpperCase(name.charAt(0)) + name.substring(1))
                    && count > 0 && on.getParameterCount() == count + 2) {
                return on;
            }
        }
        return null;
    }
}
