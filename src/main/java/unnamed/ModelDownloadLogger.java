/*
 * Builds and sends telemetry records for model downloads, deletions and model-info lookups. Each
 * logging call first checks isLoggingEnabled. It then attaches metadata from buildCommonMetadata:
 * package name, app id, model name and hash, and a fixed version string. logDownloadEvent is the
 * single path for download events; the thin wrappers fix its status, error and flag arguments.
 * RuntimeExceptions from building and sending the final record are caught and written to the log
 * instead of propagating.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import javax.inject.Provider;

/**
 * The annotation is a lint hint about the expected thread and is not checked at runtime.
 */
@WorkerThread
public class ModelDownloadLogger {
    public final ng1 appInfo;
    public final fd5 settings;
    public final ls0 transportLogger;
    public final String appPackageName;
    public final String appId;
    /**
     * Providers are queried each time a record is built, so a changed value shows up in the next
     * record.
     */
    public final Provider<String> modelName; public final Provider<String> modelHash;

    public ModelDownloadLogger(ng1 appInfo, fd5 settings, ls0 transportLogger, Provider<String> modelName, Provider<String> modelHash) {
        this.appInfo = appInfo;
        this.settings = settings;
        this.transportLogger = transportLogger;
        // Package name and app id are read once here and reused for every record.
        this.appPackageName = this.getAppPackageName();
        this.appId = this.getAppId();
        this.modelName = modelName;
        this.modelHash = modelHash;
    }

    public final String getAppId() {
        return this.appInfo.b();
    }

    public final String getAppPackageName() {
        String packageName = this.appInfo.e();
        // A null package name becomes an empty string so the metadata builder always gets a
        // String.
        return packageName == null ? "" : packageName;
    }

    public final tf1.e buildCommonMetadata() {
        return tf1.e.a()
                .e(this.appPackageName)
                .c(this.modelName.get())
                .d(this.modelHash.get())
                .b(this.appId)
                .f("25.0.1").a();
    }

    /**
     * When false, logModelDeleted and logDownloadEvent return without building anything, which
     * silences every wrapper too.
     */
    public final boolean isLoggingEnabled() {
        return this.settings.e();
    }

    public void logModelDeleted(boolean wasDeviceDeleted) {
        if (this.isLoggingEnabled()) {
            try {
                tf1.b clArtifact = tf1.b().b(tf1.b.a().b(wasDeviceDeleted).a()).c(tf1.c.REMOTE_MODEL_DELETE_ON_DEVICE).e(this.buildCommonMetadata()).a();
                this.transportLogger.c(clArtifact);
            } catch (RuntimeException runtimeException) {
                Log.e("FirebaseMlLogger", "Exception thrown from the logging side", runtimeException);
            }
        }
    }

    public final void logDownloadEvent(final com.google.firebase.ml.modeldownloader.a model, final tf1.d.c downloadStatus, boolean downloadFailedFlag, boolean downloadSucceededFlag, final tf1.d.b downloadError, final int originalError) {
        if (!this.isLoggingEnabled()) {
            return;
        }
        tf1.d.d_2 modelArtifact = tf1.d.d_2.a().b(tf1.d.d_2.b.a().c(model.h()).b(model.g()).a()).a();
        tf1.d.a logEvent = tf1.d.a().d(downloadStatus).c(downloadError).b(originalError).f(modelArtifact);
        // If settings.g returns 0 for the model, only a warning is logged and no duration is
        // attached. Otherwise a non-zero settings.h value is reused; if it is 0, the current
        // elapsed-realtime is stored via m and used. Example: g gives 1000, h gives 0, and the
        // clock reads 5000, so 5000 is stored and 4000 goes to logEvent.g.
        if (downloadFailedFlag) {
            long start = this.settings.g(model);
            if (start == 0L) {
                Log.w("FirebaseMlLogger", "Model downloaded without its beginning time recorded.");
            } else {
                long currentTime = this.settings.h(model);
                if (currentTime == 0L) {
                    currentTime = SystemClock.elapsedRealtime();
                    this.settings.m(model, currentTime);
                }

                logEvent.g(currentTime - start);
            }
        }

        // Success always takes the current elapsed-realtime, overwrites the stored value via m,
        // and passes the difference to logEvent.e. If both flags are true, both durations are
        // attached.
        if (downloadSucceededFlag) {
            long start = this.settings.g(model);
            if (start == 0L) {
                Log.w("FirebaseMlLogger", "Model downloaded without its beginning time recorded.");
            } else {
                long currentTime = SystemClock.elapsedRealtime();
                this.settings.m(model, currentTime);
                logEvent.e(currentTime - start);
            }
        }

        try {
            tf1.b clArtifact = tf1.b().c(tf1.c.MODEL_DOWNLOAD).d(logEvent.a()).e(this.buildCommonMetadata()).a();
            this.transportLogger.c(clArtifact);
        } catch (RuntimeException runtimeException) {
            Log.e("FirebaseMlLogger", "Exception thrown from the logging side", runtimeException);
        }

    }

    /**
     * Loads never attach the success duration; the failure flag is passed through.
     */
    public void logModelLoaded(@NonNull com.google.firebase.ml.modeldownloader.a model, boolean downloadFailed, tf1.d.b errorStatus, tf1.d.c originalDownloadStatus) {
        this.logDownloadEvent(model, originalDownloadStatus, downloadFailed, false, errorStatus, 0);
    }

    public void logModelDownloaded(@NonNull com.google.firebase.ml.modeldownloader.a model, tf1.d.c originalDownloadStatus, tf1.d.b errorStatus) {
        this.logDownloadEvent(model, originalDownloadStatus, false, true, errorStatus, 0);
    }

    /**
     * Status and error are fixed; the caller's code becomes the original error value.
     */
    public void logDownloadFailed(@NonNull com.google.firebase.ml.modeldownloader.a model, boolean downloadFailed, int errorStatus) {
        this.logDownloadEvent(model, tf1.d.c.DOWNLOAD_FAILED, downloadFailed, false, tf1.d.b.FAILED, errorStatus);
    }

    /**
     * Same as logModelInfoRetrievalFailed with an error code of 0.
     */
    public void logModelInfoError(com.google.firebase.ml.modeldownloader.a model, tf1.d.c originalDownloadStatus) {
        this.logModelInfoRetrievalFailed(model, originalDownloadStatus, 0);
    }

    public void logModelInfoRetrievalFailed(com.google.firebase.ml.modeldownloader.a model, tf1.d.c originalDownloadStatus, int errorStatus) {
        this.logDownloadEvent(model, originalDownloadStatus, false, false, tf1.d.b.MODEL_INFO_RETRIEVAL_FAILED, errorStatus);
    }

    public void logModelInfoRetrievalSucceeded(com.google.firebase.ml.modeldownloader.a model) {
        this.logDownloadEvent(model, tf1.d.c.NO_ERROR, false, false, tf1.d.b.MODEL_INFO_RETRIEVAL_SUCCEEDED, 0);
    }
}
