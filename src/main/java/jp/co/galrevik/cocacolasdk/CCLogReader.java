/*
 * Public read-only entry point to the visit log. Each method forwards to the shared CCLogManager
 * and returns its result unchanged, so callers outside the package can read the log without
 * reaching the manager's write methods.
 */
package jp.co.galrevik.cocacolasdk;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Date;

public class CCLogReader {
    // インスタンス変数
    private static CCLogReader sInstance = null;

    /**
     * CCLogReaderのインスタンスを取得
     *
     * @return CCLogReader
     */
    public static CCLogReader sharedReader() {
        // Created on the first call and reused on every later call.
        if (sInstance == null) {
            sInstance = new CCLogReader();
        }
        return sInstance;
    }

    /**
     * 最後に自販機で購入した時刻を取得する。
     *
     * @param context コンテキスト
     * @return 最終自販機購入日時、ログがない場合null
     */
    @Nullable
    public Date lastPurchaseDateVM(Context context) {
        return CCLogManager.sharedManager().lastPurchaseDateVM(context);
    }

    /**
     * 自販機で秒単位の最大滞在時間を取得する。
     *
     * @param context          コンテキスト
     * @param vendingMachineId 自販機ID
     * @return 最大滞在時間、ログがない場合0。
     */
    public long maxAccumulatedTimeVM(Context context, int vendingMachineId) {
        return CCLogManager.sharedManager().maxAccumulatedTimeVM(context, vendingMachineId);
    }
}
