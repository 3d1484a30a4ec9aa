/*
 * Loads a JSON string from the URL in a JsonLoadConfig and can cache the result in the json field,
 * so later loads are answered from memory. loadJson starts an HttpStringFetchTask whose listener
 * stops the timeout timer before invoking the success or fail callback. It then schedules a
 * java.util.Timer whose task cancels the load if it runs first. The task and timer sit in public
 * fields that loadJson, the listener and the timer thread all use. JsonLoadConfig is made through
 * its Builder, which fills in defaults and rejects an empty URL.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class JsonLoader {

    /**
     * JSONのロードタスク
     */
    public HttpStringFetchTask loadTask = null;

    /**
     * ロードタイムアウト用タイマー
     */
    public Timer timer = null;

    /**
     * ロード済みJSONを保持します。キャッシュを有効化する場合はこの変数を利用して<br>
     * JSONデータのキャッシュを行います。
     * */
    public String json = "";

    /**
     * ロードタスクをキャンセルします。
     * */
    public final void cancelLoadTask() {
        Logger2.log("cancel load task");
        // Acts only while a task exists and is still PENDING or RUNNING. setRunning(false) comes
        // before cancel(true), which may interrupt the worker thread.
        if (loadTask != null &&
                loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            if (loadTask != null) {
                loadTask.setRunning(false);
            }
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            if (loadTask != null) {
                loadTask.cancel(true);
            }
        }
    }

    /**
     * タイマーをキャンセルします。
     * */
    public final void cancelTimer() {
        try {
            Logger2.log("cancel timer");
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            // do nothing
        }

        // The field is cleared outside the try, so it is reset even if cancel throws. Without
        // this, startTimer, which schedules only when the field is null, could never start a new
        // timer.
        timer = null;
    }

    /**
     * JSONデータをロードする必要があるかどうかを判定
     * */
    public final boolean needsNetworkLoad(JsonLoadConfig config) {
        // True when caching is off or nothing is cached yet. For example, with cacheJson true and
        // json empty it returns true; after a successful load stores the string, the next call
        // returns false.
        return !config.isCacheJson() || TextUtils.isEmpty(this.json);
    }

    /**
     * JSONデータをロードします。<br>
     * 完了・失敗時の結果は{@link JsonLoadConfig} のコールバック経由で通知されます。
     * */
    public final void loadJson(JsonLoadConfig jsonDataManagerConfig) {
        // Rejects a null config before any state is touched.
        Intrinsics.checkNotNullParameter(jsonDataManagerConfig, "jsonDataManagerConfig");
        if (this.needsNetworkLoad(jsonDataManagerConfig)) {
            // A new task replaces the one held in loadTask, so cancelLoadTask and the timeout
            // reach only the latest load.
            loadTask = new HttpStringFetchTask();
            loadTask.setListener(new JsonLoadListener() {
                @Override
                public void onNoData() {
                    // The timeout is stopped before reporting, so a load started from the fail
                    // callback gets its own timer.
                    cancelTimer();
                    jsonDataManagerConfig.getOnFailCallback().invoke();
                }

                @Override
                public void onJsonLoaded(String json) {
                    Logger2.log("onLoadFinished");
                    // Stopping the timer first keeps the timeout from cancelling a task that has
                    // already delivered its result.
                    cancelTimer();
                    // Only caching configs store the result; with cacheJson false the field keeps
                    // whatever it held.
                    if (jsonDataManagerConfig.isCacheJson()) {
                        JsonLoader.this.json = json;
                    }
                    jsonDataManagerConfig.getOnSuccessCallback().invoke(json);
                }


            });
            if (loadTask != null) {
                loadTask.execute(jsonDataManagerConfig.getJsonUrl());
            }

            // getTimeOut is in milliseconds. If a timer from an earlier load is still pending,
            // startTimer keeps that timer and this task is never scheduled.
            startTimer(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // タイムアウト時にロードタスクをキャンセル
                            cancelLoadTask();
                            // Runs on the Timer's background thread. After cancelling the load it
                            // releases the timer so a later load can schedule a new one. Neither
                            // call here invokes the config's callbacks.
                            cancelTimer();
                        }
                    },
                    jsonDataManagerConfig.getTimeOut()
            );
        } else {
            // Cache hit: the success callback runs synchronously on the caller's thread with the
            // stored string, and no task or timer is created.
            jsonDataManagerConfig.getOnSuccessCallback().invoke(json);
        }
    }

    /**
     * ロード開始から完了までのタイムアウト管理を行うタイマーをスケジューリングします。<br>
     * タイムアウト時には渡されたタスクが実行されます。
     * */
    public final void startTimer(TimerTask task, long timeOut) {
        // Allows one timer at a time. A second call while one is pending logs a message and drops
        // the new task, so the earlier deadline stays in force.
        if (timer == null) {
            Logger2.log("start timer");
            timer = new Timer();
            timer.schedule(task, timeOut);
        } else {
            Logger2.log("Timer is already running");
        }
    }

    /**
     * JSONの読み込みに関する設定値を保持するためのデータクラス
     * */
    public static final class JsonLoadConfig {
        /**
         * JSONを配置したURL
         * */
        public String jsonUrl;

        /**
         * JSONロード完了までの時間制限（単位:ms）
         * */
        public long timeOut;

        /**
         * 一度読み込んだJSONをキャッシュするか否か
         * */
        public boolean cacheJson;

        /**
         * JSONロードの結果取得を行うコールバック（成功時のみ）
         * */
        public Function1<? super String, Unit> onSuccessCallback;

        /**
         * JSONロードの結果取得を行うコールバック（失敗時のみ）
         * */
        public Function0<Unit> onFailCallback;

        /**
         * Stores the values as given with no checks; the URL is validated in Builder.build.
         */
        public JsonLoadConfig(String jsonUrl, long timeOut, boolean cacheJson, Function1<? super String, Unit> onSuccessCallback, Function0<Unit> onFailCallback) {
            this.jsonUrl = jsonUrl;
            this.timeOut = timeOut;
            this.cacheJson = cacheJson;
            this.onSuccessCallback = onSuccessCallback;
            this.onFailCallback = onFailCallback;
        }

        /**
         * ロード済みJSONをキャッシュするか否かを取得
         */
        public final boolean isCacheJson() {
            return cacheJson;
        }

        /**
         * JSONをホストしたサーバのURLを取得
         */
        public final String getJsonUrl() {
            return jsonUrl;
        }

        /**
         * 失敗時に呼び出されるコールバックを取得
         */
        public final Function0<Unit> getOnFailCallback() {
            return onFailCallback;
        }

        /**
         * 成功時に呼び出されるコールバックを取得
         */
        @SuppressWarnings("unchecked")
        public final Function1<String, Unit> getOnSuccessCallback() {
            // The cast narrows the wildcard type. A function that accepts some supertype of String
            // can always be called with a String.
            return (Function1<String, Unit>) onSuccessCallback;
        }

        /**
         * ロードに対するタイムアウト（単位:ms）を取得
         */
        public final long getTimeOut() {
            return timeOut;
        }


        public static final class Builder {

            /**
             * JSONを配置したURL
             * */
            public String jsonUrl;

            /**
             * JSONロード完了までの時間制限（単位:ms）
             * */
            public long timeOut;

            /**
             * 一度読み込んだJSONをキャッシュするか否か
             * */
            public boolean cacheJson;

            /**
             * JSONロードの結果取得を行うコールバック（成功時のみ）
             * */
            public Function1<? super String, Unit> onSuccessCallback;

            /**
             * JSONロードの結果取得を行うコールバック（失敗時のみ）
             * */
            public Function0<Unit> onFailCallback;

            public Builder() {
                // Mask 31 sets all five low bits, so the marker constructor replaces every
                // argument with its default: an empty URL, 5000 ms, caching on and no-op
                // callbacks.
                this(null, 0, false, null, null, 31, null);
            }

            public Builder(String jsonUrl, long timeOut, boolean cacheJson, Function1<? super String, Unit> onSuccessCallback, Function0<Unit> onFailCallback) {
                // A null URL or callback fails here. timeOut and cacheJson are primitives and need
                // no check.
                Intrinsics.checkNotNullParameter(jsonUrl, "jsonUrl");
                Intrinsics.checkNotNullParameter(onSuccessCallback, "onSuccessCallback");
                Intrinsics.checkNotNullParameter(onFailCallback, "onFailCallback");
                this.jsonUrl = jsonUrl;
                this.timeOut = timeOut;
                this.cacheJson = cacheJson;
                this.onSuccessCallback = onSuccessCallback;
                this.onFailCallback = onFailCallback;
            }

            public Builder(String jsonUrl, long timeOut, boolean cacheJson, Function1<? super String, Unit> onSuccessCallback, Function0<Unit> onFailCallback, int mask, DefaultConstructorMarker marker) {
                // Each mask bit selects the default for one parameter, in order: 1 URL, 2 timeout,
                // 4 cache, 8 success, 16 fail. For example, mask 6 keeps the given URL and
                // callbacks but uses 5000 ms with caching on.
                this((mask & 1) != 0 ? "" : jsonUrl, (mask & 2) != 0 ? 5000L : timeOut, (mask & 4) != 0 ? true : cacheJson,
                        (mask & 8) != 0 ? (it -> defaultOnSuccess(it)) : onSuccessCallback,
                        (mask & 0x10) != 0 ? (() -> defaultOnFail()) : onFailCallback);
            }

            public final JsonLoadConfig build() {
                try {
                    // An empty or null URL is rejected, so a Builder made with no arguments needs
                    // setJsonUrl before build. The Exception leaves through sneakyThrow without a
                    // throws clause.
                    if(TextUtils.isEmpty(jsonUrl)) throw new Exception("JsonUrl can not be empty");
                    return new JsonLoadConfig(this.jsonUrl, this.timeOut, this.cacheJson, this.onSuccessCallback, this.onFailCallback);
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            /**
             * ロード済みJSONをキャッシュするか否かを設定
             */
            public final Builder setCacheJson(boolean cacheJson) {
                this.cacheJson = cacheJson;
                return this;
            }

            /**
             * JSONをホストしたサーバのURLを設定
             */
            public final Builder setJsonUrl(String jsonUrl) {
                Intrinsics.checkNotNullParameter(jsonUrl, "jsonUrl");

                this.jsonUrl = jsonUrl;
                return this;
            }

            /**
             * 失敗時に呼び出されるコールバックを設定
             */
            public final Builder setOnFailCallback(Function0<Unit> onFailCallback) {
                Intrinsics.checkNotNullParameter(onFailCallback, "onFailCallback");

                this.onFailCallback = onFailCallback;
                return this;
            }

            /**
             * 成功時に呼び出されるコールバックを設定
             */
            public final Builder setOnSuccessCallback(Function1<? super String, Unit> onSuccessCallback) {
                Intrinsics.checkNotNullParameter(onSuccessCallback, "onSuccessCallback");

                this.onSuccessCallback = onSuccessCallback;
                return this;
            }

            @Override
            public String toString() {
                String url = this.jsonUrl;
                long time = this.timeOut;
                boolean cache = this.cacheJson;
                Function1 onSuccess = this.onSuccessCallback;
                Function0 onFail = this.onFailCallback;
                return "Builder(jsonUrl=" + url + ", timeOut=" + time + ", cacheJson=" + cache + ", onSuccessCallback=" + onSuccess + ", onFailCallback=" + onFail + ")";
            }

            @Override
            public int hashCode() {
                // Folds all five fields with the multiply-by-31 scheme, over the same fields that
                // equals compares, so equal builders hash alike.
                int result = this.jsonUrl.hashCode();
                result = result * 31 + Long.hashCode(this.timeOut);
                result = result * 31 + Boolean.hashCode(this.cacheJson);
                result = result * 31 + this.onSuccessCallback.hashCode();
                result = result * 31 + this.onFailCallback.hashCode();
                return result;
            }

            @Override
            public boolean equals(Object other) {
                // Builders are equal when the URL, timeout, cache flag and both callbacks match.
                // Callbacks are compared with their own equals.
                if (this == other) {
                    return true;
                } else if (!(other instanceof Builder)) {
                    return false;
                } else {
                    Builder otherBuilder = (Builder)other;
                    if (!Intrinsics.areEqual(this.jsonUrl, otherBuilder.jsonUrl)) {
                        return false;
                    } else if (this.timeOut != otherBuilder.timeOut) {
                        return false;
                    } else if (this.cacheJson != otherBuilder.cacheJson) {
                        return false;
                    } else if (!Intrinsics.areEqual(this.onSuccessCallback, otherBuilder.onSuccessCallback)) {
                        return false;
                    } else {
                        return Intrinsics.areEqual(this.onFailCallback, otherBuilder.onFailCallback);
                    }
                }
            }


            /**
             * No-op defaults chosen by the mask; they ignore the loaded string and the failure.
             */
            public static final Unit defaultOnSuccess(String it) {
                return Unit.INSTANCE;
            }

            public static final Unit defaultOnFail() {
                return Unit.INSTANCE;
            }

            // チェック例外を宣言せずに再送出する
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // Type inference picks RuntimeException for T at the call site, so any Throwable
                // can be rethrown without a throws clause. The erased cast does nothing at run
                // time, so the original exception propagates unchanged.
                throw (T) thrown;
            }
        }
    }
}
