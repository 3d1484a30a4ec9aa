/*
 * Holds one app-wide instance that remembers the last wallet response and the last personal-data
 * response, each as a pair of HTTP status code and response. When a pair is stored, the get
 * methods answer from it and call the listener before they return. Otherwise they start a request
 * whose callback stores the pair and then notifies the listener. Clearing a pair makes the next
 * get call request again. The location-based lookup bypasses the cache entirely.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.location.Location;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.common.VmApp;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.Pair;

public final class WalletInfoCache {

    public static final Companion Companion = new Companion(null);
    /**
     * The instance is created on the first getInstance call; SYNCHRONIZED mode makes concurrent
     * first calls share one instance.
     */
    public static final Lazy<WalletInfoCache> instanceHolder = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, WalletInfoCache::createInstance);
    /**
     * Null means nothing is cached; once set, the pair is served until clearWalletCache or
     * setWalletCache replaces it.
     */
    public Pair<Integer, ? extends ApiResponse> walletCache;
    /**
     * Filled by BingoNoticeCallback on a response; error and maintenance results never set it.
     */
    public Pair<Integer, ? extends ApiResponse> personalCache;

    public static final Lazy getInstanceHolder() {
        return WalletInfoCache.instanceHolder;
    }

    public static final WalletInfoCache createInstance() {
        return new WalletInfoCache();
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        public final WalletInfoCache getInstance() {
            return (WalletInfoCache) WalletInfoCache.getInstanceHolder().getValue();
        }
    }

    /**
     * The next getPersonalInfo call goes to the network and refills the cache.
     */
    public final void clearPersonalCache() {
        this.personalCache = null;
    }

    public final void clearWalletCache() {
        this.walletCache = null;
    }

    public final void getPersonalInfo(Activity activity, PayListener payListener, BaseActivityTask baseActivityTask) {
        Intrinsics.checkNotNullParameter(payListener, "visibleStateListener");
        Intrinsics.checkNotNullParameter(baseActivityTask, "personalDataListener");
        // Any cached pair is served whatever its status code, so a status delivered through
        // onResponse is replayed until the cache is cleared.
        Pair<Integer, ? extends ApiResponse> cached = this.personalCache;
        if (cached != null) {
            Intrinsics.checkNotNull(cached);
            int cachedStatusCode = ((Number) cached.getFirst()).intValue();
            Pair cachedResponse = this.personalCache;
            Intrinsics.checkNotNull(cachedResponse);
            baseActivityTask.onResponse(cachedStatusCode, (ApiResponse) cachedResponse.getSecond());
            return;
        }
        // Calls made before the first response arrives each send their own request, and the
        // response stored last wins.
        new TeamApiClient().fetchHistory(new BingoNoticeCallback(activity, payListener, this, baseActivityTask));
    }

    public final void getPersonalInfoByLocation(Activity activity, Location location, PayListener payListener, BaseActivityTask baseActivityTask) {
        Intrinsics.checkNotNullParameter(payListener, "visibleStateListener");
        Intrinsics.checkNotNullParameter(baseActivityTask, "personalDataListener");
        new PersonalInfoApiClient().fetchPersonalInfo(location, new PersonalInfoCallback(activity, payListener, baseActivityTask));
    }

    public final void getWalletInfo(ResponseCallback<ApiResponse> responseCallback) {
        Intrinsics.checkNotNullParameter(responseCallback, "userDataListener");
        Pair<Integer, ? extends ApiResponse> cached = this.walletCache;
        if (cached != null) {
            Intrinsics.checkNotNull(cached);
            int cachedStatusCode = ((Number) cached.getFirst()).intValue();
            Pair cachedResponse = this.walletCache;
            Intrinsics.checkNotNull(cachedResponse);
            ((ResponseCallback) responseCallback).onResponse(cachedStatusCode, (ApiResponse) cachedResponse.getSecond());
            return;
        }
        new UserDataApiClient().fetchUserData(new ResponseCallback<ApiResponse>() {

            @Override
            public void onError(int statusCode, HttpAsyncTask asyncRequestTask) {
                responseCallback.onError(statusCode, asyncRequestTask);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                Intrinsics.checkNotNullParameter(maintenanceType, "maintenanceType");
                responseCallback.onMaintenance(maintenanceType);
            }

            @Override
            public void onResponse(int statusCode, ApiResponse apiResponse) {
                Integer walletStatus;
                Intrinsics.checkNotNullParameter(apiResponse, "response");
                WalletInfoCache.this.setWalletCache(new Pair<>(statusCode, apiResponse));
                // The listener is notified before the status is parsed, so it runs even if the
                // parsing below throws.
                responseCallback.onResponse(statusCode, apiResponse);
                // Defaults to "0" when the map has no walletUserStatus key, so statusText is never
                // null here and walletStatus is always set. A non-numeric value makes
                // Integer.valueOf throw NumberFormatException.
                String statusText = "0";
                if (apiResponse.getMap().get("walletUserStatus") != null) {
                    statusText = apiResponse.getMap().get("walletUserStatus");
                }
                if (statusText != null) {
                    walletStatus = Integer.valueOf(statusText);
                } else {
                    walletStatus = null;
                }
                if (walletStatus != null) {
                    VmApp.getInstance().setWalletStatus(walletStatus);
                    // For example, a walletUserStatus of "3" records status 3 and also starts a
                    // charge-settings fetch, while a missing key records 0 and fetches nothing.
                    if (walletStatus.intValue() == 3) {
                        ChargeSettingsManager.getInstance().fetchChargeSettings();
                    }
                }
            }
        });
    }

    public final void setPersonalCache(Pair<Integer, ? extends ApiResponse> cachedResponse) {
        this.personalCache = cachedResponse;
    }

    public final void setWalletCache(Pair<Integer, ? extends ApiResponse> cachedResponse) {
        this.walletCache = cachedResponse;
    }
}
