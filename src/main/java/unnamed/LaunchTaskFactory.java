/*
 * Creates a fresh AsyncTask on each call to create. Its background step is empty, and its only
 * work runs in onPostExecute on the main thread.
 */
package unnamed;

import android.os.AsyncTask;

/**
 * 起動のたびに行う処理（機種ごとの BLE 設定の取得）を AsyncTask として作る。
 * 1 つのタスクは 1 度しか実行できないので、起動のたびに新しく作る。
 */
public final class LaunchTaskFactory {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public AsyncTask<Void, Void, Void> create() {
            return new LaunchTask();
        }
    }

    static final class LaunchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Nothing runs off the main thread; the task serves only to reach onPostExecute once
            // the empty background step has finished.
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // 取得済みなら何もしない。取得後は自販機の検索が始まる。
            VendingMachineController.getInstance().fetchModelDependentInfo();
        }
    }
}
