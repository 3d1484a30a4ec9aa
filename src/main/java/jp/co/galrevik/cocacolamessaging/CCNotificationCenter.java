/*
 * Wraps app BroadcastReceivers so that enter-region broadcasts pass through CCEnterRegionFilter
 * before reaching them. Each register call wraps the receiver in a CCBroadcastReceiver, registers
 * the wrapper with either LocalBroadcastManager or the context, and keeps it in receivers. The
 * unregister calls find wrappers by the identity of the original receiver. defaultCenter must be
 * called first, since it sets the context and filter that every other method uses.
 */
package jp.co.galrevik.cocacolamessaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * アプリ上でオリジナルのBroadcastReceiverを実装できる共通プロキシクラス.
 */
public class CCNotificationCenter {
    private static final long DEFAULT_INTERVAL = 30000L;

    private static CCNotificationCenter sInstance;
    private Context context;
    /**
     * Registered wrappers, local and context-registered alike; both unregister methods search this
     * list.
     */
    List<CCBroadcastReceiver> receivers;
    private CCEnterRegionFilter mEnterRegionFilter;

    /**
     * シングルトンなインスタンスを取得する
     * @param context
     * @return CCNotificationCenterのインスタンス
     */
    public static CCNotificationCenter defaultCenter(Context context) {
        // Each call replaces the stored context and creates a new filter, which registers another
        // exit-region receiver. Wrappers read mEnterRegionFilter at receive time, so all of them
        // switch to the newest filter.
        if (sInstance == null) {
            sInstance = new CCNotificationCenter();
        }
        sInstance.context = context;
        sInstance.mEnterRegionFilter = new CCEnterRegionFilter(context);
        return sInstance;
    }

    private CCNotificationCenter() {
        receivers = new ArrayList<CCBroadcastReceiver>();
    }

    /**
     * ローカルブロードキャストのリスナー登録(LocalBroadcastManagerを使用する)
     * @param receiver ブロードキャスト受信用コールバック
     * @param intentFilter ブロードキャスト受信用インテントフィルター
     */
    public void registerLocalReciever(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Registering the same receiver twice creates two wrappers, and each delivers the
        // broadcast.
        CCBroadcastReceiver ccReceiver = new CCBroadcastReceiver(receiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(ccReceiver, intentFilter);
        receivers.add(ccReceiver);
    }

    /**
     * ブロードキャストのリスナー登録
     * @param receiver ブロードキャスト受信用コールバック
     * @param intentFilter ブロードキャスト受信用インテントフィルター
     */
    public void registerReciever(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Uses the context's registerReceiver, so the wrapper also gets broadcasts from outside
        // the app's local bus.
        CCBroadcastReceiver ccReceiver = new CCBroadcastReceiver(receiver);
        context.registerReceiver(ccReceiver, intentFilter);
        receivers.add(ccReceiver);
    }

    /**
     * ローカルブロードキャストのリスナー登録解除(LocalBroadcastManagerを使用する)
     * @param receiver 登録解除を行うブロードキャスト受信用コールバック
     */
    public void unregisterLocalReciever(BroadcastReceiver receiver) {
        // Matches by identity, so every wrapper of that receiver is unregistered. The wrappers
        // are removed from the list.
        Iterator<CCBroadcastReceiver> iterator = receivers.iterator();
        while (iterator.hasNext()) {
            CCBroadcastReceiver ccReceiver = iterator.next();
            if (ccReceiver.getOriginalReceiver() == receiver) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(ccReceiver);
                iterator.remove();
            }
        }
    }

    /**
     * ブロードキャストのリスナー登録解除
     * @param receiver 登録解除を行うブロードキャスト受信用コールバック
     */
    public void unregisterReciever(BroadcastReceiver receiver) {
        // Matches wrappers by identity like the local variant but unregisters them from the
        // context, so it pairs with registerReciever.
        Iterator<CCBroadcastReceiver> iterator = receivers.iterator();
        while (iterator.hasNext()) {
            CCBroadcastReceiver ccReceiver = iterator.next();
            if (ccReceiver.getOriginalReceiver() == receiver) {
                context.unregisterReceiver(ccReceiver);
                iterator.remove();
            }
        }
    }

    /**
     * ブロードキャストの受信用コールバックのプロキシクラス
     */
    public class CCBroadcastReceiver extends BroadcastReceiver {
        /**
         * The app's receiver, and the key both unregister methods compare against.
         */
        private BroadcastReceiver originalReceiver;

        public CCBroadcastReceiver(BroadcastReceiver originalReceiver) {
            this.originalReceiver = originalReceiver;
        }

        public BroadcastReceiver getOriginalReceiver() {
            return originalReceiver;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Non-enter broadcasts always reach the app receiver, because the filter returns false
            // for them. The filter keeps state: if two wrappers get the same enter broadcast, the
            // first records the type and passes it on, and the second sees the type recorded and
            // drops it.
            if (!mEnterRegionFilter.isFilterBroadcast(intent)){
                originalReceiver.onReceive(context ,intent);
            }
        }
    }
}
