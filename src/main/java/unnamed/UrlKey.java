/*
 * Identifies a URL together with its headers as a cache key, built from either a URL or a string.
 * equals and hashCode use getStringUrl plus the headers, and the digest uses the URL string bytes
 * alone. getEscapedUrl and toUrl derive an encoded URL. Derived values are computed on first use
 * and then reused.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import com.bumptech.glide.load.model.Headers;

public class UrlKey implements CacheKey {
    public final Headers headers;
    @Nullable
    public final URL url;
    @Nullable
    public final String stringUrl;
    @Nullable
    public String cachedStringUrl;
    @Nullable
    public URL cachedUrl;
    public int hash;
    @Nullable
    public volatile byte[] cachedBytes;

    public UrlKey(URL url) {
        this(url, Headers.b);
    }

    public UrlKey(String stringUrl) {
        this(stringUrl, Headers.b);
    }

    /**
     * Exactly one of url and stringUrl is set after construction; getStringUrl prefers stringUrl.
     */
    public UrlKey(URL url, Headers headers) {
        this.url = Preconditions5.d(url);
        stringUrl = null;
        this.headers = Preconditions5.d(headers);
    }

    public UrlKey(String stringUrl, Headers headers) {
        this.url = null;
        this.stringUrl = Preconditions5.b(stringUrl);
        this.headers = Preconditions5.d(headers);
    }

    @Override
    public void b(@NonNull MessageDigest messageDigest) {
        messageDigest.update(getCacheKeyBytes());
    }

    public String getStringUrl() {
        return stringUrl != null ? stringUrl : Preconditions5.d(url).toString();
    }

    public final byte[] getCacheKeyBytes() {
        if (cachedBytes == null) {
            cachedBytes = getStringUrl().getBytes(CHARSET);
        }
        return cachedBytes;
    }

    public Map<String, String> getHeaders() {
        return headers.a();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UrlKey) {
            UrlKey other = (UrlKey) o;
            return getStringUrl().equals(other.getStringUrl())
                    && headers.equals(other.headers);
        }
        return false;
    }

    public final String getEscapedUrl() {
        if (TextUtils.isEmpty(cachedStringUrl)) {
            String unescapedUrl = stringUrl;
            if (TextUtils.isEmpty(unescapedUrl)) {
                unescapedUrl = Preconditions5.d(url).toString();
            }
            // Percent-encodes characters outside the listed set; URL punctuation and existing %
            // escapes are left intact, so an already-escaped URL is not encoded twice.
            cachedStringUrl = Uri.encode(unescapedUrl, "@#&=*+-_.,:!?()/~'%;$");
        }
        return cachedStringUrl;
    }

    public final URL toUrl() throws MalformedURLException {
        if (cachedUrl == null) {
            cachedUrl = new URL(getEscapedUrl());
        }
        return cachedUrl;
    }

    public URL getUrl() throws MalformedURLException {
        return toUrl();
    }

    @Override
    public int hashCode() {
        // Zero also marks "not yet computed", so a key whose real hash is 0 recomputes it on every
        // call; the result is the same each time.
        if (hash == 0) {
            hash = getStringUrl().hashCode();
            hash = 31 * hash + headers.hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        return getStringUrl();
    }
}
