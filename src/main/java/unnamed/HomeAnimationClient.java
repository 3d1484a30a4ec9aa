package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * ホーム画面の季節アニメーション（Lottie）の設定とアニメーション JSON を取得する。
 * 設定は一度取得したら {@link #reset()} まで使い回す。結果は画面のスレッドで返す。
 */
public final class HomeAnimationClient {

    public static final Companion Companion = new Companion();

    /** アニメーション設定（HomeAnimationVO の JSON）の置き場所 */
    public static final String ANIMATION_INFO_URL = "https://contents.app.vendor.example/data/home_animation.json";

    private static final HomeAnimationClient INSTANCE = new HomeAnimationClient();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Future<?> pending;
    private String cachedInfo;
    private int generation;

    public interface AnimationInfoCallback {
        void onFailed();

        void onLoaded(String jsonString);
    }

    public interface AnimationJsonCallback {
        void onFailed();

        void onLoaded(String jsonString);
    }

    public static final class Companion {
        private Companion() {
        }

        public HomeAnimationClient getInstance() {
            return INSTANCE;
        }
    }

    /** アニメーション設定を取得する。取得済みならそれを返す。 */
    public synchronized void fetchAnimationInfo(final AnimationInfoCallback callback) {
        if (cachedInfo != null) {
            final String info = cachedInfo;
            mainHandler.post(() -> callback.onLoaded(info));
            return;
        }
        final int requestGeneration = generation;
        pending = executor.submit(() -> {
            String json = get(ANIMATION_INFO_URL);
            synchronized (HomeAnimationClient.this) {
                if (json != null) {
                    cachedInfo = json;
                }
            }
            mainHandler.post(() -> {
                synchronized (HomeAnimationClient.this) {
                    if (requestGeneration != generation) {
                        return;
                    }
                }
                if (json != null) {
                    callback.onLoaded(json);
                } else {
                    callback.onFailed();
                }
            });
        });
    }

    /** 設定の url にあるアニメーション JSON を取得する。 */
    public synchronized void loadAnimationJson(final String url, final AnimationJsonCallback callback) {
        final int requestGeneration = generation;
        pending = executor.submit(() -> {
            String json = get(url);
            mainHandler.post(() -> {
                synchronized (HomeAnimationClient.this) {
                    if (requestGeneration != generation) {
                        return;
                    }
                }
                if (json != null) {
                    callback.onLoaded(json);
                } else {
                    callback.onFailed();
                }
            });
        });
    }

    /** 取得中の処理を取りやめる。 */
    public synchronized void stop() {
        generation++;
        if (pending != null) {
            pending.cancel(true);
            pending = null;
        }
    }

    /** 取得済みの設定を捨てる（次の表示で取り直す）。 */
    public synchronized void reset() {
        stop();
        cachedInfo = null;
    }

    private static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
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
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } catch (IOException | RuntimeException e) {
            Logger2.debug("home animation: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
