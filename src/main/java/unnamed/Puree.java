package unnamed;

import android.util.Log;

/**
 * {@link Puree} provides static methods for logging events.
 *
 * The class must be initialized using the {@link #initialize(PureeConfiguration)} method
 * prior to using any logging feature.
 */
public class Puree {
    /**
     * Log tag used for the re-initialization warning.
     */
    public static final String TAG = "jq3";

    public static class NotInitializedException extends IllegalStateException {
    }

    /**
     * Null until initialize runs; log and flush throw NotInitializedException while it is null.
     */
    public static PureeProcessor instance;

    public static void setInstance(PureeProcessor i) {
        instance = i;
    }

    /**
     * Check if the method {@link #initialize(PureeConfiguration)} has been called.
     *
     * @throws NotInitializedException if it has not been initialized.
     */
    public static void checkInitialized() {
        if(instance == null) {
            throw new NotInitializedException();
        }
    }

    /**
     * Initializes this utility class with the {@link PureeConfiguration} object.
     *
     * A warning is logged if this class has been already initialized.
     */
    public static synchronized void initialize(PureeConfiguration config) {
        // A second initialize replaces the processor; the earlier one is not flushed here, only a
        // warning is logged.
        if(instance != null) {
            Log.w(TAG, "Puree has already been initialized; re-initialize it with the " +
                    "configuration");
        }

        setInstance(config.createProcessor());
    }

    /**
     * Passes an object representing a log to the processor.
     *
     * Class Puree must be already initialized with the
     * {@link #initialize(PureeConfiguration)} method.
     *
     * @throws NotInitializedException if it has not been initialized.
     */
    public static void log(Object log) {
        // Unchecked exception, so callers are not forced to handle it, but logging before
        // initialize fails.
        checkInitialized();

        instance.process(log);
    }

    /**
     * Flushes the processor.
     *
     * @throws NotInitializedException if it has not been initialized.
     */
    public static void flush() {
        checkInitialized();

        instance.flush();
    }
}
