/*
 * Central log writer in which every public method funnels into print with one of five priorities.
 * print prefixes the message with the caller, found by walking the current stack trace. caller
 * skips frames from this class, Logger, Logger3 and AppLog, and from any class whose name starts
 * with AppLogger's, so the prefix names the first frame outside those log classes. A throwable,
 * when given, is appended as its stack trace on a new line, and the many aliases differ only in
 * name and priority.
 */
package unnamed;

import android.util.Log;

/**
 * アプリ共通のログ出力。
 *
 * 出力先は Logcat で、タグは {@link #TAG}。メッセージの先頭に呼び出し元の「クラス名#メソッド名」を付ける。
 * Logger / Logger3 / AppLog / AppLogger も同じ出力をここに委ねる。
 */
public final class Logger2 {
    /**
     * Every line written by print uses this tag.
     */
    public static final String TAG = "VmApp";

    private Logger2() {
    }

    public static void verbose(String msg) {
        print(Log.VERBOSE, msg, null);
    }

    public static void v(String msg) {
        verbose(msg);
    }

    public static void debug(String msg) {
        print(Log.DEBUG, msg, null);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void f(String msg) {
        debug(msg);
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void info(String msg) {
        print(Log.INFO, msg, null);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void logEvent(String msg) {
        info(msg);
    }

    public static void notice(String msg) {
        info(msg);
    }

    public static void a(String msg) {
        info(msg);
    }

    public static void warn(String msg) {
        print(Log.WARN, msg, null);
    }

    public static void warn(String msg, Throwable t) {
        print(Log.WARN, msg, t);
    }

    public static void warning(String msg) {
        warn(msg);
    }

    public static void logWarning(String msg) {
        warn(msg);
    }

    public static void warnWithCause(String msg, Throwable t) {
        warn(msg, t);
    }

    public static void j(String msg, Throwable t) {
        warn(msg, t);
    }

    public static void error(String msg) {
        print(Log.ERROR, msg, null);
    }

    public static void error(String msg, Throwable t) {
        print(Log.ERROR, msg, t);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void errorLog(String msg) {
        error(msg);
    }

    public static void errorWithCause(String msg, Throwable t) {
        error(msg, t);
    }

    public static void logError(String msg, Throwable t) {
        error(msg, t);
    }

    public static void exception(String msg, Throwable t) {
        error(msg, t);
    }

    public static void logException(String msg, Throwable t) {
        error(msg, t);
    }

    /** 呼び出し元のメソッド名だけを出力する。 */
    public static void trace() {
        print(Log.VERBOSE, "", null);
    }

    public static void trace(String msg) {
        print(Log.VERBOSE, msg, null);
    }

    /** 処理のまとまりの区切り線。 */
    public static void separator() {
        print(Log.DEBUG, "----------------------------------------", null);
    }

    public static void logDivider() {
        separator();
    }

    /** 処理のまとまりの終わり。 */
    public static void endScope() {
        print(Log.VERBOSE, "end", null);
    }

    /**
     * Package-private so that Logger and Logger3 can share it. Their frames are skipped by caller,
     * so the depth between them and print does not change the prefix.
     */
    static void print(int priority, String msg, Throwable t) {
        // For example, Foo.bar calling Logger.debug("x") yields "Foo#bar x"; trace sends an empty
        // message, so its line is "Foo#bar " with a trailing space.
        String text = caller() + " " + msg;
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, TAG, text);
    }

    /** ログクラス自身を除いた最初の呼び出し元を「クラス名#メソッド名」で返す。 */
    private static String caller() {
        // A new Throwable captures the current stack. Its first frames are caller and print
        // themselves, which isLoggerClass skips because they belong to this class.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String className = element.getClassName();
            if (!isLoggerClass(className)) {
                // Keeps the text after the last dot, so a.b.Foo$Inner with method run gives
                // Foo$Inner#run; a name with no dot stays whole, because lastIndexOf returns -1.
                return className.substring(className.lastIndexOf('.') + 1) + "#" + element.getMethodName();
            }
        }
        // Reached only when every frame belongs to a log class.
        return "";
    }

    private static boolean isLoggerClass(String className) {
        // equals matches only the exact class, while startsWith also matches AppLogger's nested
        // classes, such as AppLogger$Inner, and any class whose full name begins with AppLogger's
        // name.
        return className.equals(Logger2.class.getName())
                || className.equals(Logger.class.getName())
                || className.equals(Logger3.class.getName())
                || className.equals(AppLog.class.getName())
                || className.startsWith(AppLogger.class.getName());
    }
}
