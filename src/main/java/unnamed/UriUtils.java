/*
 * Static helpers for URI strings. parse turns null or empty input into null instead of a Uri, and
 * parseQuery splits a raw query into decoded names and values kept in input order.
 */
package unnamed;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URI 文字列の解析。
 */
public final class UriUtils {

    private UriUtils() {
    }

    /** null・空文字のときは null。 */
    @Nullable
    public static Uri parse(@Nullable String uri) {
        if (uri == null || uri.isEmpty()) {
            return null;
        }
        return Uri.parse(uri);
    }

    /** "a=1&b=2" を名前と値（URL デコード済み）の Map にする。null・空文字なら空の Map。 */
    public static Map<String, String> parseQuery(@Nullable String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        // "a=1&&b=%20x&c" becomes {a=1, b=" x", c=""}: empty pieces are skipped, a missing "="
        // gives an empty value, and only the first "=" splits, so "d=1=2" maps d to "1=2". A
        // repeated name keeps its first position but takes the last value.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
