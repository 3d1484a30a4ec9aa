// Stand-in host table for the fixed content and page hosts the code names (all *.example placeholders, server
// H and some C pages): in this JVM, http and https URLs to a host ending in ".example" are opened on the
// backend stand-in as <static base><host><path>; a URL under one of the server bases the code names (served)
// is opened under the stand-in's base that serves it instead; every other URL opens as usual. Like a hosts
// file, it is set once per JVM; the targets are kept in system properties, so later calls (other Robolectric
// sandboxes, other backends) only move them.
package stubs.backend;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class StubHosts {
    private static final String TARGET = "stubs.hosts.target";
    private static final String INSTALLED = "stubs.hosts.installed";
    private static final String SERVED = "stubs.hosts.served.";

    private StubHosts() {
    }

    /** staticBase: where the placeholder hosts are served, ending in a slash (the backend's "static/"). */
    public static synchronized void redirectTo(String staticBase) throws IOException {
        System.setProperty(TARGET, staticBase);
        if (Boolean.getBoolean(INSTALLED)) {
            return;
        }
        // URLs made before the factory keep the JDK's own handlers: new URL(context, spec) reuses them.
        URL http = new URL("http://127.0.0.1/");
        URL https = new URL("https://127.0.0.1/");
        URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new Redirect(http, https, 80)
                : "https".equals(protocol) ? new Redirect(http, https, 443) : null);
        System.setProperty(INSTALLED, "true");
    }

    /** URLs under codeBase (a server base the code names) are opened under standIn, the stand-in serving it. */
    public static void serve(String codeBase, String standIn) {
        System.setProperty(SERVED + codeBase, standIn);
    }

    /** Where a URL is really opened. */
    static URL target(URL url, URL http, URL https) throws MalformedURLException {
        String base = System.getProperty(TARGET);
        String spec = url.toExternalForm();
        String served = null;
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(SERVED) && spec.startsWith(name.substring(SERVED.length()))
                    && (served == null || name.length() > served.length())) {
                served = name;
            }
        }
        if (served != null) {
            spec = System.getProperty(served) + spec.substring(served.length() - SERVED.length());
        } else if (base != null && url.getHost().endsWith(".example")) {
            spec = base + url.getHost() + url.getFile();
        }
        return new URL(spec.startsWith("https:") ? https : http, spec);
    }

    private static final class Redirect extends URLStreamHandler {
        private final URL http;
        private final URL https;
        private final int defaultPort;

        Redirect(URL http, URL https, int defaultPort) {
            this.http = http;
            this.https = https;
            this.defaultPort = defaultPort;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return target(url, http, https).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            return target(url, http, https).openConnection(proxy);
        }

        @Override
        protected int getDefaultPort() {
            return defaultPort;
        }
    }
}
