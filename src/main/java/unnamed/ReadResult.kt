/*
 * Outcome of reading step counts: Success carries the StepsData and Error the Throwable that
 * stopped the read, and since the class is sealed a when over it covers both cases.
 */
package unnamed

/**
 * ヘルスコネクトからの歩数読み取りの結果。
 */
sealed class ReadResult {
    data class Success(val stepsData: StepsData) : ReadResult()
    data class Error(val exception: Throwable) : ReadResult()
}
