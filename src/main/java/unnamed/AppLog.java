/*
 * Static shortcuts that pass a level and message to Logger2.print, with a throwable only in error.
 * notice logs at INFO like info, and trace sends an empty message at VERBOSE.
 */
package unnamed;

import android.util.Log;

/**
 * アプリ共通のログ出力（{@link Logger2} と同じ出力先）。
 */
public final class AppLog {
    /**
     * Private constructor, so only the static methods are used.
     */
    private AppLog() {
    }

    public static void verbose(String msg) {
        Logger2.print(Log.VERBOSE, msg, null);
    }

    public static void trace() {
        Logger2.print(Log.VERBOSE, "", null);
    }

    public static void debug(String msg) {
        Logger2.print(Log.DEBUG, msg, null);
    }

    public static void info(String msg) {
        Logger2.print(Log.INFO, msg, null);
    }

    public static void notice(String msg) {
        Logger2.print(Log.INFO, msg, null);
    }

    public static void warn(String msg) {
        Logger2.print(Log.WARN, msg, null);
    }

    public static void error(String msg, Throwable t) {
        Logger2.print(Log.ERROR, msg, t);
    }
}
