/*
 * Keeps one process-wide instance, created lazily under synchronization, that caches a single
 * weather response as a status code and response pair. fetchWeather answers from that cache when
 * present; otherwise it requests by location through a WeatherResponseListener, which stores the
 * result here with cacheWeather before passing it on. clearCache empties the cache so the next
 * fetch requests again.
 */
package unnamed;

import android.app.Activity;
import android.location.Location;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlin.Pair;

public final class WeatherManager {

    public static final Companion Companion = new Companion();

    /**
     * SYNCHRONIZED mode means concurrent first calls to getInstance still create just one
     * instance.
     */
    public static final Lazy<WeatherManager> instance = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, () -> new WeatherManager());

    /**
     * Null means nothing is cached; only cacheWeather and clearCache change it.
     */
    public Pair<Integer, ? extends ApiResponse> cachedResponse;

    public static final class Companion {
        public Companion() {
        }

        public final WeatherManager getInstance() {
            return WeatherManager.instance.getValue();
        }
    }

    public final void clearCache() {
        this.cachedResponse = null;
    }

    /** Answers from the cached response if there is one, otherwise requests the weather for the location. */
    public final void fetchWeather(Location location, Activity activity, PayListener visibleStateListener, BaseActivityTask weatherDataListener) {
        Pair<Integer, ? extends ApiResponse> cached = this.cachedResponse;
        if (cached != null) {
            // A cached answer goes straight to weatherDataListener; activity and
            // visibleStateListener play no part on this path.
            int cachedStatusCode = cached.getFirst().intValue();
            Pair<Integer, ? extends ApiResponse> current = this.cachedResponse;
            weatherDataListener.onResponse(cachedStatusCode, current.getSecond());
            return;
        }
        new LocationRequest().getLocationByLastLocation(location, new WeatherResponseListener(activity, visibleStateListener, this, weatherDataListener));
    }

    public final void cacheWeather(Pair<Integer, ? extends ApiResponse> response) {
        this.cachedResponse = response;
    }
}
