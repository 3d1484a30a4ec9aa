/*
 * WebView cookie helpers built on the process-wide CookieManager. clearWebData wipes a WebView's
 * cache, history and all cookies. syncCookies rewrites the cookies stored for a URL so that the
 * named session cookies carry a Secure attribute. It relies on parseCookies, which turns the
 * stored cookie string into an ordered name-to-value map.
 */
package unnamed;

import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WebCookieUtil {
    public static final Companion Companion = new Companion(null);
    public static final CookieManager cookieManager = CookieManager.getInstance();

    public static final CookieManager getCookieManager() {
        return cookieManager;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        public final void clearWebData(WebView webView) {
            ParameterChecks.checkNotNull(webView, "webView");
            // clearCache(true) also removes disk files. removeAllCookies with a null callback runs
            // without notification, and flush persists the removal.
            webView.clearCache(true);
            webView.clearHistory();
            getCookieManager().removeAllCookies(null);
            getCookieManager().flush();
        }

        public final void syncCookies(WebView webView, String url) {
            ParameterChecks.checkNotNull(webView, "webView");
            ParameterChecks.checkNotNull(url, "url");
            Set keys = SetFactory.setOf(new String[]{"session_id", "sid", "fid"});
            getCookieManager().setAcceptCookie(true);
            // Third-party cookies are turned off for this WebView before the cookies are read
            // back.
            getCookieManager().setAcceptThirdPartyCookies(webView, false);
            String cookieStr = getCookieManager().getCookie(url);
            if (cookieStr != null) {
                Map<String, String> parseCookies = WebCookieUtil.Companion.parseCookies(cookieStr);
                for (Map.Entry<String, String> next : parseCookies.entrySet()) {
                    String value = (String) next.getValue();
                    // Only session_id, sid and fid get "; Secure; Path=/" appended, and only when
                    // their value text does not already contain "Secure" (case-sensitive). Every
                    // other cookie is written back unchanged, with one setCookie and flush per
                    // entry.
                    if (keys.contains(next.getKey()) && !StringExtensions.contains((CharSequence) next.getValue(), "Secure", false, 2, (Object) null)) {
                        value = value + "; Secure; Path=/";
                    }
                    getCookieManager().setCookie(url, next.getKey() + "=" + value);
                    getCookieManager().flush();
                }
            }
        }

        public final Map<String, String> parseCookies(String cookieStr) {
            Map map = new LinkedHashMap();
            Iterator it = StringExtensions.split(cookieStr, new String[]{";"}, false, 0, 6, (Object) null).iterator();
            while (it.hasNext()) {
                // Limit 2 keeps any further "=" in the value, so "sid=a=b" gives key "sid" and
                // value "a=b". Pieces without "=" are dropped. Keys are trimmed but values are
                // not, and a repeated key keeps its first position with the last value.
                List keyValue = StringExtensions.split((String) it.next(), new String[]{"="}, false, 2, 2, (Object) null);
                if (keyValue.size() == 2) {
                    map.put(StringExtensions.trim((String) CollectionUtils2.first(keyValue)).toString(), CollectionUtils2.last(keyValue));
                }
            }
            return map;
        }
    }
}
