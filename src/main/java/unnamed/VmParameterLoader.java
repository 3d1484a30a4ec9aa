/*
 * Reads the parameter file over HTTP on one background thread and hands a complete result to
 * VmParamsStore. execute sets running under this instance's lock and queues the work. The worker
 * calls get, then parse, then setVmParams, and clears running in a finally block under the same
 * lock. get turns a non-200 status or an I/O or runtime failure into null, and parse turns null,
 * malformed or incomplete JSON into null, so a failure ends without touching the store.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.galrevik.vmapp.ui.support.VmParams;

/**
 * 自販機パラメータファイル（ファストモードの条件とローディングのタイムアウト、VmParams の JSON）を取得し、
 * VmParamsStore に置く。アプリ起動時に BaseActivity が一度実行する。取得中にもう一度 execute すると
 * IllegalStateException になる。取得できなければ VmParamsStore は変わらない。
 */
public final class VmParameterLoader {

    /**
     * The constructor is private, so Loader.getInstance is the only way callers reach the single
     * INSTANCE.
     */
    public static final Loader loader = new Loader();

    /** パラメータファイルの置き場所 */
    public static final String VM_PARAMETER_URL = "https://contents.app.vendor.example/data/vm_params.json";

    private static final VmParameterLoader INSTANCE = new VmParameterLoader();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Read and written only under this instance's monitor: execute is synchronized, and the worker
     * resets the flag inside synchronized (VmParameterLoader.this).
     */
    private boolean running;

    private VmParameterLoader() {
    }

    public static final class Loader {
        private Loader() {
        }

        public VmParameterLoader getInstance() {
            return INSTANCE;
        }
    }

    /** 取得を始める。取得中なら IllegalStateException。 */
    public synchronized void execute() {
        if (running) {
            throw new IllegalStateException("Cannot execute: the parameter file is already being loaded.");
        }
        running = true;
        executor.execute(() -> {
            try {
                VmParams params = parse(get(VM_PARAMETER_URL));
                if (params != null) {
                    VmParamsStore.Companion.getInstance().setVmParams(params);
                }
            } finally {
                // Resetting in finally means an exception escaping parse or setVmParams still
                // frees the loader for a later execute.
                synchronized (VmParameterLoader.this) {
                    running = false;
                }
            }
        });
    }

    static VmParams parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Gson returns null for an empty body, and the null check below rejects that as well.
            VmParams params = new Gson().fromJson(json, VmParams.class);
            // A file without either block is not a parameter file.
            if (params == null || params.getFastmodeParams() == null || params.getTimeoutSec() == null) {
                return null;
            }
            return params;
        } catch (JsonParseException e) {
            Logger2.debug("vm parameter file: " + e);
            return null;
        }
    }

    private static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 10000 ms, so an unreachable host fails after about 10 s, and so does a
            // read that gets no data for 10 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8, whatever charset the response declares.
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } catch (IOException | RuntimeException e) {
            Logger2.debug("vm parameter file: " + e);
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
