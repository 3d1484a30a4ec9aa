/*
 * Holds process-wide static settings and lazily built shared objects: a tracing switch with one
 * trace session per thread, the render mode, the merge-paths switch, the logger, and a file cache
 * plus a network loader. getNetworkCache builds its loader from whatever getNetworkFetcher
 * returns, which is null when network caching is off. Both getters use double-checked locking on a
 * volatile field, so later calls reuse the first instance. The provider and opener overrides
 * therefore only take effect if they are set before the first call.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.File;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LottieRuntime {

	public static ThreadLocal<TraceSession> traceSessionStack;
	public static boolean traceEnabled;

	/**
	 * When tracing is off this returns at once; otherwise the section is pushed on the calling
	 * thread's own session.
	 */
	public static void beginTraceSection(String section) {
		if (!traceEnabled) {
			return;
		}
		getTraceSession().beginSection(section);
	}

	/**
	 * Returns 0 when tracing is off; otherwise it passes on the value from the thread's session.
	 */
	public static float endTraceSection(String section) {
		if (!traceEnabled) {
			return 0f;
		}
		return getTraceSession().endSection(section);
	}
	public static UseMode renderMode = UseMode.AUTOMATIC;

	public static UseMode getRenderMode() {
		return renderMode;
	}

	public static boolean asyncUpdatesEnabled;

	public static boolean networkCacheEnabled = true;

	public static boolean mergePathsEnabled = true;

	public static boolean isMergePathsEnabled(){
		return mergePathsEnabled;
	}

	public static RuntimeLogger logger = new ReducedMotionPolicy();

	public static RuntimeLogger getLogger() {
		return logger;
	}

	/**
	 * The first call on each thread creates a session and stores it in the ThreadLocal, so section
	 * nesting is tracked per thread.
	 */
	public static TraceSession getTraceSession() {
		TraceSession traceSession = traceSessionStack.get();
		if (traceSession == null) {
			traceSession = new TraceSession();
			traceSessionStack.set(traceSession);
		}
		return traceSession;
	}

	public static boolean isTraceEnabled() {
		return traceEnabled;
	}

	public static File getNetworkCacheDir(Context context) {
		return new File(context.getCacheDir(), "lottie_network_cache");
	}
	public static volatile NetworkLoader networkCacheInstance;
	public static volatile FileCache networkFetcherInstance;
	public static FileOpener networkFetcherFactory;
	public static CacheDirProvider networkFetcher;

	/**
	 * Lazily creates the shared file cache.
	 * Returns null if network caching is disabled.
	 */
	@Nullable
	public static FileCache getNetworkFetcher(@NonNull Context appContext) {
		// While caching is disabled this returns null even if a cache was built earlier.
		if (!networkCacheEnabled) {
			return null;
		}
		// The lambda captures the application context, so the long-lived cache does not hold the
		// caller's context.
		Context applicationContext = appContext.getApplicationContext();
		FileCache instance = networkFetcherInstance;
		if (instance == null) {
			synchronized (FileCache.class) {
				// The field is re-read under the lock because another thread may have created the
				// cache after the first null check.
				instance = networkFetcherInstance;
				if (instance == null) {
					CacheDirProvider networkFetcher = LottieRuntime.networkFetcher;
					if (networkFetcher == null) {
						networkFetcher = () -> getNetworkCacheDir(applicationContext);
					}
					networkFetcherInstance = instance = new FileCache(networkFetcher);
				}
			}
		}
		return instance;
	}

	/**
	 * Lazily creates the shared network loader.
	 */
	@NonNull
	public static NetworkLoader getNetworkCache(@NonNull Context context) {
		NetworkLoader instance = networkCacheInstance;
		if (instance == null) {
			synchronized (NetworkLoader.class) {
				instance = networkCacheInstance;
				if (instance == null) {
					FileOpener fileOpener = networkFetcherFactory;
					if (fileOpener == null) {
						fileOpener = new DefaultFileOpener();
					}
					// When caching is disabled, getNetworkFetcher returns null and the loader is
					// built without a cache.
					networkCacheInstance = instance = new NetworkLoader(getNetworkFetcher(context), fileOpener);
				}
			}
		}
		return instance;
	}
}
