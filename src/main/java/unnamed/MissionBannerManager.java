/*
 * Lazily created process-wide singleton that fetches a mission banner JSON document from a fixed
 * URL with an HttpStringFetchTask, and reports the outcome through MissionBannerCallback.
 * loadBanner stores a new task in loadTask, attaches a listener that forwards to the callback, and
 * starts the task.
 */
package unnamed;

import java.util.Timer;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MissionBannerManager {
    public static final Companion Companion = new Companion(null);
    /**
     * SYNCHRONIZED mode runs createInstance at most once, even when several threads call
     * Companion.getInstance at the same time.
     */
    public static final Lazy<MissionBannerManager> instanceHolder = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, () -> createInstance());
    public HttpStringFetchTask loadTask;
    public Timer timer;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        public final MissionBannerManager getInstance() {
            return (MissionBannerManager) MissionBannerManager.getInstanceHolder().getValue();
        }
    }

    public static final Lazy getInstanceHolder() {
        return instanceHolder;
    }

    public static final MissionBannerManager createInstance() {
        return new MissionBannerManager();
    }

    public interface MissionBannerCallback {
        void onError();

        void onSuccess(String json);
    }

    public final void cancelTimer() {
        // Errors from cancelling are swallowed and timer is cleared either way, so repeated calls
        // or a missing timer cause no exception.
        try {
            Logger2.log("cancel timer");
            Timer currentTimer = this.timer;
            if (currentTimer != null) {
                currentTimer.cancel();
            }
        } catch (Exception e) {
        }
        this.timer = null;
    }

    public final void loadBanner(final MissionBannerCallback missionBannerCallback) {
        Intrinsics.checkNotNull(missionBannerCallback, "missionBannerDataManager");
        // Each call replaces loadTask with a new task. An earlier task is not cancelled here, and
        // its listener can still fire.
        HttpStringFetchTask httpStringFetchTask = new HttpStringFetchTask();
        this.loadTask = httpStringFetchTask;
        httpStringFetchTask.setListener(new JsonLoadListener() {
            @Override
            public void onNoData() {
                // The no-data path reports the error but leaves the timer running; only the
                // success path below cancels it.
                missionBannerCallback.onError();
            }

            @Override
            public void onJsonLoaded(String json) {
                Logger2.log("onLoadFinished");
                MissionBannerManager.this.cancelTimer();
                missionBannerCallback.onSuccess(json);
            }
        });
        HttpStringFetchTask task = this.loadTask;
        if (task != null) {
            task.execute(new String[]{"https://contents.app.example/data/2weeks_challenge/mission_banner.json"});
        }
    }
}
