/*
 * Debug logging wrapper that sends messages to Android's Log under one tag, but only while the
 * static DEBUG flag is true.
 */
package jp.co.galrevik.cocacolasdk;

import android.util.Log;

class CCLog {

    static final String TAG = "CCLOG";
    /**
     * A static boolean starts as false, so nothing is logged until code in the package sets it.
     */
    static boolean DEBUG;

    public CCLog() {}

    public static void d(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    /**
     * The string is formatted before d checks DEBUG, so formatting still runs when logging is off.
     */
    public static void dfmt(String format, Object... args) {
        d(String.format(format, args));
    }

    public static void e(String message) {
        if (DEBUG) {
            Log.e(TAG, message);
        }
    }

    public static void i(String message) {
        if (DEBUG) {
            Log.i(TAG, message);
        }
    }

    public static void w(String message) {
        if (DEBUG) {
            Log.w(TAG, message);
        }
    }

}
