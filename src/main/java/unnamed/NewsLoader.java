/*
 * Provides a single NewsLoader, created lazily and with synchronization, which
 * Companion.getInstance returns. It offers two NewsApi requests that relay results to a caller's
 * listener. requestNews fetches the news ranking through a BaseActivityTask built from the
 * activity and the visible-state listener. requestNewsForActivity fetches the news feed through an
 * ApiCallback built from the activity. In both, the inner callback passes response, error and
 * maintenance events on unchanged, with the same request code.
 */
package unnamed;

import android.app.Activity;
import android.location.Location;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NewsLoader {

    /**
     * SYNCHRONIZED mode ensures that concurrent first calls build only one instance.
     */
    public static final Lazy<NewsLoader> instanceHolder =
        LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, () -> new NewsLoader());

    public static final Companion Companion = new Companion(null);

    public static final Lazy getInstanceHolder() {
        return instanceHolder;
    }

    public final void requestNews(Activity activity, Location userLocation,
        PayListener visibleStateListener, BaseActivityTask newsDataListener) {
        Intrinsics.checkNotNullParameter(visibleStateListener, "visibleStateListener");
        Intrinsics.checkNotNullParameter(newsDataListener, "newsDataListener");
        // NewsApi calls the wrapper, which passes events on to newsDataListener; the activity goes
        // to the wrapper without a null check.
        new NewsApi().fetchNewsRanking(userLocation,
            new BaseActivityTask(activity, visibleStateListener) {

                @Override
                public void onResponse(int requestCode, ApiResponse response) {
                    Intrinsics.checkNotNullParameter(response, "response");
                    newsDataListener.onResponse(requestCode, response);
                }

                @Override
                public void onError(int requestCode, HttpAsyncTask asyncRequestTask) {
                    Intrinsics.checkNotNullParameter(asyncRequestTask, "asyncRequestTask");
                    newsDataListener.onError(requestCode, asyncRequestTask);
                }

                @Override
                public void onMaintenance(MaintenanceType errorType) {
                    Intrinsics.checkNotNullParameter(errorType, "maintenanceType");
                    newsDataListener.onMaintenance(errorType);
                }
            });
    }

  
    public final void requestNewsForActivity(Activity activity, Location userLocation,
        ApiCallback newsDataListener) {
        Intrinsics.checkNotNullParameter(newsDataListener, "newsDataListener");
        // With a null activity no request is sent and the listener receives no callback at all.
        if (activity != null) {
            new NewsApi().fetchNewsFeed(userLocation,
                new ApiCallback(activity) {

                    @Override
                    public void onResponse(int requestCode, ApiResponse response) {
                        Intrinsics.checkNotNullParameter(response, "response");
                        newsDataListener.onResponse(requestCode, response);
                    }

                    @Override
                    public void onError(int requestCode, HttpAsyncTask asyncRequestTask) {
                        Intrinsics.checkNotNullParameter(asyncRequestTask, "asyncRequestTask");
                        newsDataListener.onError(requestCode, asyncRequestTask);
                    }

                    @Override
                    public void onMaintenance(MaintenanceType errorType) {
                        Intrinsics.checkNotNullParameter(errorType, "maintenanceType");
                        newsDataListener.onMaintenance(errorType);
                    }
                });
        }
    }



    public static final class Companion {

        /**
         * This marker-taking constructor only delegates to the no-argument one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }


        public final NewsLoader getInstance() {
            // The first call creates the instance; later calls return that same object.
            return (NewsLoader) NewsLoader.getInstanceHolder().getValue();
        }
    }
}
