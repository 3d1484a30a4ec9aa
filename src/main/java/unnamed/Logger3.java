/*
 * Interface serving as a holder of static methods, each forwarding to Logger2.print with a fixed
 * priority, and it declares nothing to implement. Logger2 skips this type when finding the caller,
 * so the prefix names the code that called Logger3.
 */
package unnamed;

import android.util.Log;

/**
 * アプリ共通のログ出力（{@link Logger2} と同じ出力先）。
 */
public interface Logger3 {
    static void verbose(String msg) {
        Logger2.print(Log.VERBOSE, msg, null);
    }

    /**
     * An empty message prints only the caller's Class#method prefix.
     */
    static void trace() {
        Logger2.print(Log.VERBOSE, "", null);
    }

    static void debug(String msg) {
        Logger2.print(Log.DEBUG, msg, null);
    }

    static void log(String msg) {
        Logger2.print(Log.DEBUG, msg, null);
    }

    static void info(String msg) {
        Logger2.print(Log.INFO, msg, null);
    }

    static void warn(String msg) {
        Logger2.print(Log.WARN, msg, null);
    }

    static void warn(String msg, Throwable t) {
        Logger2.print(Log.WARN, msg, t);
    }

    static void error(String msg) {
        Logger2.print(Log.ERROR, msg, null);
    }

    static void error(String msg, Throwable t) {
        Logger2.print(Log.ERROR, msg, t);
    }
}
