/*
 * Suspends coroutines, either for a set time or until they are cancelled. delay takes the Delay
 * from the coroutine context's interceptor and has it resume the continuation later, while
 * awaitCancellation never schedules a resumption.
 */
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.suspendCancellableCoroutine

public suspend fun awaitCancellation(): Nothing = suspendCancellableCoroutine<Nothing> {} // 永遠にキャンセルされるまで待つ

/**
 * スレッドをブロックせずに指定された時間だけ中断する。
 *
 * @param timeMillis 中断するミリ秒。0以下ならすぐに戻る。
 */
public suspend fun delay(timeMillis: Long) {
    if (timeMillis <= 0) return // 待たずに戻る
    return suspendCancellableCoroutine { cont: CancellableContinuation<Unit> ->
        // Long.MAX_VALUE の場合は再開を予約せず、キャンセルされるまで待つ
        if (timeMillis < Long.MAX_VALUE) {
            // With timeMillis 1000, the Delay resumes cont after 1000 ms, and cancelling the
            // coroutine ends the wait sooner.
            getDelay(cont.context).scheduleResumeAfterDelay(timeMillis, cont)
        }
    }
}

// インターセプターが Delay を実装していればそれを使い、なければ既定の Delay を使う
fun getDelay(context: CoroutineContext): Delay = context[ContinuationInterceptor] as? Delay ?: mt0.a()
