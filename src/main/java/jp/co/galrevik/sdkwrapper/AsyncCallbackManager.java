package jp.co.galrevik.sdkwrapper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.galrevik.cocacolasdk.CCException;

/**
 * AsyncRequestの実行と結果通知を行うクラス
 */
class AsyncCallbackManager {
    /**
     * Makes the containsKey check and the put in addRequestForKey one step, so two callers with
     * the same key cannot both register.
     */
    private final ReentrantLock mLock;
    private final ConcurrentHashMap<String, Callback> mCallbacks;

    /**
     * AsyncRequestの実行と結果通知を行うインターフェース
     */
    public interface Callback {

        /**
         * 結果通知
         *
         * @param result    Request の結果
         * @param exception Request に失敗した際に通知されます。
         */
        void onComplete(Object result, CCException exception);
    }

    public AsyncCallbackManager() {
        mLock = new ReentrantLock();
        mCallbacks = new ConcurrentHashMap<>();
    }

    /**
     * リクエスト登録
     * key に対応したリクエストを登録します。
     * 既に同じkeyのリクエストが登録されている場合は登録を行わず false を返します。
     * 成功した場合は true を返します。
     *
     * @param key      Request のキー
     * @param callback 完了通知のハンドラー
     * @return リクエスト登録の結果が返ります。
     */
    public boolean addRequestForKey(String key, Callback callback) {
        try {
            mLock.lock();
            boolean added = false;
            //
            // 一致するキーのリクエストがない場合
            if (!mCallbacks.containsKey(key)) {
                //
                // 追加
                this.mCallbacks.put(key, callback);
                added = true;
            }
            return added;
        } finally {
            //
            // 解除
            mLock.unlock();
        }
    }

    /**
     * 全てのリクエストのキャンセルを行います。
     */
    public void cancelAllRequests() {
        try {
            mLock.lock();
            //
            // 全てクリア
            this.mCallbacks.clear();
        } finally {
            //
            // 解除
            mLock.unlock();
        }
    }

    /**
     * リクエストキャンセル
     *
     * @param key Request のキー
     */
    public void cancelRequestForKey(String key) {
        try {
            mLock.lock();
            //
            // リクエストの有無は関係なく削除
            this.mCallbacks.remove(key);
        } finally {
            //
            // 解除
            mLock.unlock();
        }
    }

    /**
     * リクエスト完了
     *
     * @param key       Request のキー
     * @param result    Request の結果
     * @param exception Request に失敗した際に通知されます。
     * @return 完了通知の結果を返ります。
     */
    public boolean completeRequestForKey(String key, Object result, CCException exception) {
        try {
            mLock.lock();
            boolean completed = false;

            // Removing before invoking means each callback fires at most once. A second completion
            // for the same key, or one after a cancel, finds nothing and returns false.
            final Callback callback = this.mCallbacks.remove(key);
            if (callback != null) {
                // The callback runs while the lock is held, so register, cancel and complete calls
                // from other threads wait until it returns.
                callback.onComplete(result, exception);
                completed = true;
            }
            return completed;
        } finally {
            //
            // 解除
            mLock.unlock();
        }
    }
}
