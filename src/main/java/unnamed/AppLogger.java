/*
 * Logging entry points that each forward a level, a message and an optional throwable to
 * Logger2.print. Every method except i is static; i is reached through the single INSTANCE from
 * getInstance and logs at INFO like info(String). Several pairs send the same level: debug and log
 * at DEBUG, error and logError at ERROR. Switching between the methods of such a pair does not
 * change the output.
 */
package unnamed;

import android.util.Log;

/**
 * アプリ共通のログ出力（{@link Logger2} と同じ出力先）。静的メソッドのほか、{@link #getInstance()} 経由でも使える。
 */
public final class AppLogger {
    private static final AppLogger INSTANCE = new AppLogger();

    private AppLogger() {
    }

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void i(String msg) {
        Logger2.print(Log.INFO, msg, null);
    }

    /** 呼び出し元のメソッド名だけを出力する。 */
    public static void info() {
        Logger2.print(Log.INFO, "", null);
    }

    public static void trace(String msg) {
        Logger2.print(Log.VERBOSE, msg, null);
    }

    public static void debug(String msg) {
        Logger2.print(Log.DEBUG, msg, null);
    }

    /**
     * The only DEBUG method here that passes a throwable on.
     */
    public static void debugException(String msg, Throwable t) {
        Logger2.print(Log.DEBUG, msg, t);
    }

    public static void log(String msg) {
        Logger2.print(Log.DEBUG, msg, null);
    }

    public static void info(String msg) {
        Logger2.print(Log.INFO, msg, null);
    }

    public static void warn(String msg, Throwable t) {
        Logger2.print(Log.WARN, msg, t);
    }

    public static void error(String msg) {
        Logger2.print(Log.ERROR, msg, null);
    }

    public static void logError(String msg) {
        Logger2.print(Log.ERROR, msg, null);
    }

    public static void logException(String msg, Throwable t) {
        Logger2.print(Log.ERROR, msg, t);
    }
}
