/*
 * Runs a block once at once on the calling thread, and while it fails with CCErrorExclusive and
 * retries remain, runs it again after a delay through a Handler on the main looper, so every retry
 * runs on the UI thread. The completion gets null on the first success, or the last exception once
 * the error can't be retried or the retries run out. The public executeBlock reads mRetryCount and
 * mDelay only when it starts, so changing them later does not affect a chain already running.
 */
package jp.co.galrevik.sdkwrapper;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCException;

/**
 * 再帰的にメソッドを実行するクラス
 */
class RetryManager {

    /**
     * 再帰的に実行するメソッド
     */
    public interface RetryBlock {
        /**
         * 再帰的に実行するメソッド
         *
         * @throws CCException 実行に失敗した場合
         */
        void execute() throws CCException;
    }

    /**
     * 終了通知のインターフェース
     */
    public interface RetryCompletionBlock {

        /**
         * 終了通知
         *
         * @param exception 終了通知
         */
        void onComplete(@Nullable CCException exception);
    }

    /**
     * Counts retries, not attempts: with the default 10, the counter i goes from 0 to 10, so the
     * block runs at most 11 times.
     */
    private int mRetryCount = 10;
    /**
     * In milliseconds, as postDelayed expects; with the defaults the waits add up to at most 10 ×
     * 200 = 2000 ms.
     */
    private long mDelay = 200;
    /**
     * Bound to the main looper when the object is built, so a manager built on any thread still
     * posts its retries to the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RetryManager() {}

    /**
     * エラーコード 5 のエラーなら
     * mRetryCount回mDelay毎に再帰的に実行します。(再帰的な実行はUIスレッドにより動作します。)
     *
     * @param block      実行されるメソッド
     * @param completion 全ての再帰処理が終了した際に通知
     */
    public void executeBlock(final RetryBlock block, final RetryCompletionBlock completion) {
        // Starts the counter at 0 with the settings read at this moment.
        executeBlock(block, mRetryCount, mDelay, completion, 0);
    }

    /**
     * エラーコード 5 のエラーなら
     * retryCount回delay毎に再帰的に実行します。
     *
     * @param block      実行されるメソッド
     * @param retryCount 再帰的に実行される回数
     * @param delay      実行される間隔
     * @param completion 全ての再帰処理が終了した際に通知
     * @param i          現在の再帰的に実行されている回数
     */
    private void executeBlock(final RetryBlock block,
                              final int retryCount,
                              final long delay,
                              final RetryCompletionBlock completion,
                              final int i) {

        try {
            // Only this first attempt runs on the caller's thread; later attempts run inside the
            // posted Runnable.
            block.execute();
            //
            // 成功した場合
            if (completion != null) {
                // A null completion is allowed, and the outcome is then dropped.
                completion.onComplete(null);
            }
        } catch (CCException e) {
            //
            // 最大試行回数以内かつエラーコードが 5 の場合は再帰呼び出し
            if ((i < retryCount) &&
                    e.getError().getCode() == CCError.CCErrorExclusive) {
                // Example with the defaults: a failure at i = 9 posts a retry with i = 10, and if
                // that attempt fails too, 10 < 10 is false, so the exception goes to the
                // completion.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        executeBlock(block,
                                retryCount,
                                delay,
                                completion,
                                i + 1);
                    }
                }, delay);
            } else {
                //
                // リトライ対象外のエラー、または最大試行回数オーバー
                if (completion != null) {
                    // Carries the exception from the last attempt.
                    completion.onComplete(e);
                }
            }
        }
    }

    /**
     * Returns the stored long widened to double.
     */
    public double getDelay() {
        return mDelay;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    /**
     * Affects only executeBlock calls made after this.
     */
    public void setDelay(long delay) {
        this.mDelay = delay;
    }

    public void setRetryCount(int retryCount) {
        this.mRetryCount = retryCount;
    }
}
