// Stand-in for the app's backend: serves Backend over HTTPS (LocalTls) on 127.0.0.1 at an ephemeral port.
// Parameters are read from the query, a form body or a JSON body alike; header names are matched ignoring case.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer implements AutoCloseable {
    public final Backend backend;
    private final HttpsServer server;
    private final ExecutorService executor;

    private BackendServer(Backend backend) throws IOException {
        System.setProperty("java.awt.headless", "true");
        this.backend = backend;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LocalTls.context()));
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        backend.setBaseUrl(baseUrl());
    }

    /** Starts a backend with its first data on 127.0.0.1. */
    public static BackendServer start() throws IOException {
        return new BackendServer(new Backend());
    }

    public static BackendServer start(Backend backend) throws IOException {
        return new BackendServer(backend);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The root every path is served under, ending in a slash. */
    public String baseUrl() {
        return "https://127.0.0.1:" + port() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    headers.put(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue().get(0));
                }
            }
            Map<String, String> params = new LinkedHashMap<>();
            readForm(exchange.getRequestURI().getRawQuery(), params);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = headers.getOrDefault("content-type", "");
            if (type.contains("json") || body.trim().startsWith("{")) {
                params.putAll(Json.readFlat(body));
            } else {
                readForm(body, params);
            }
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Backend.Reply reply = backend.handle(new Backend.Request(exchange.getRequestMethod(), path, params, headers));
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (RuntimeException e) {
            byte[] body = Json.write(Backend.result(500)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static void readForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!key.isEmpty()) {
                into.put(key, value);
            }
        }
    }
}
