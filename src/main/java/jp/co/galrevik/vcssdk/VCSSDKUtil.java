/*
 * Holds static logging helpers whose bodies are empty or return at once, because FILE_LOG and
 * DUMP_DATA are false compile-time constants, so calling dLog, eLog, iLog, appendFileLog,
 * setupFileLog or dump produces no output. createLogTag builds a caller tag from the current
 * stack.
 */
package jp.co.galrevik.vcssdk;

import android.content.Context;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

public class VCSSDKUtil {
    // log
    static final boolean FILE_LOG = false;
    static final boolean NETWORK_LOG = false;
    static final boolean DUMP_DATA = false;

    //
    // SDK自身のログ
    private static StringBuilder sLog = new StringBuilder();
    private static File sLogFile;

    /**
     * Log用のタグを作成
     *
     * @return タグ
     */
    private static String createLogTag() {
        // Takes a fixed depth in the stack from Thread.getStackTrace, so the frame it reports
        // depends on how many calls lie between the real caller and this method. Adding or
        // removing a wrapper layer moves the tag to a different frame.
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        String className = element.getClassName();
        // Example: "jp.co.galrevik.vcssdk.VCSServerRequest" splits into parts whose last is
        // "VCSServerRequest", which gives a tag like "[VCSServerRequest.openRequest : 1042]".
        String[] arr = Pattern.compile("[\\.]+").split(className);
        className = arr.length > 0 ? arr[arr.length - 1] : className;
        return String.format(Locale.JAPAN, "[%s.%s : %d]",
                className,
                element.getMethodName(),
                element.getLineNumber()
        );
    }

    /**
     * デバッグログ（出力しません）
     *
     * @param message メッセージ
     */
    public static void dLog(String message) {
    }



    /**
     * エラーログ（出力しません）
     *
     * @param message メッセージ
     */
    public static void eLog(String message) {
    }


    /**
     * ログ追記
     *
     * @param message ログメッセージ
     */
    public static void appendFileLog(String message) {
        // FILE_LOG is false, so this returns with nothing written.
        if (!FILE_LOG) {
            return;
        }
    }

    /**
     * 情報ログ（出力しません）
     *
     * @param message メッセージ
     */
    public static void iLog(String message) {
    }

    /**
     * ファイルログのセットアップ
     *
     * @param context コンテキスト
     */
    public static void setupFileLog(Context context) {
        if (!FILE_LOG) {
            return;
        }
    }

    /**
     * ファイル保存ログ
     */
    private static void saveFileLog() {
        if (!FILE_LOG) {
            return;
        }
    }

    /**
     * データのダンプ（出力しません）
     *
     * @param data data
     */
    public static void dump(byte[] data) {
        // DUMP_DATA is false, so nothing is dumped.
        if (!DUMP_DATA) {
            return;
        }
    }
}
