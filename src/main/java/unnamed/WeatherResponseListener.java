/*
 * Sits between a weather request and the caller's listener, storing a response's status and body
 * in the WeatherManager before passing them on. Maintenance and error callbacks skip the cache, so
 * after either one the manager still holds nothing and the next fetch requests again.
 */
package unnamed;

import android.app.Activity;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;

import kotlin.Pair;

/** Caches a successful weather response and forwards every callback to the wrapped listener. */
public final class WeatherResponseListener extends BaseActivityTask {

    public final WeatherManager manager;

    public final BaseActivityTask delegate;

    public WeatherResponseListener(Activity activity, PayListener payListener, WeatherManager manager, BaseActivityTask delegate) {
        super(activity, payListener);
        this.manager = manager;
        this.delegate = delegate;
    }

    @Override
    public void onResponse(int statusCode, ApiResponse apiResponse) {
        // Cached before forwarding, so a fetchWeather call made from inside the delegate's
        // callback already finds the cached pair.
        this.manager.cacheWeather(new Pair<>(statusCode, apiResponse));
        this.delegate.onResponse(statusCode, apiResponse);
    }

    @Override
    public void onMaintenance(MaintenanceType maintenanceType) {
        this.delegate.onMaintenance(maintenanceType);
    }

    @Override
    public void onError(int statusCode, HttpAsyncTask httpAsyncTask) {
        // An error is passed on without touching the cache.
        this.delegate.onError(statusCode, httpAsyncTask);
    }
}
