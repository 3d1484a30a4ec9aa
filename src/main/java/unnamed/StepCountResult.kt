package unnamed

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ヘルスコネクトから読み取った、サーバーへ送る歩数。
 */
class StepCountResult(val stepsData: StepsData) {

    /**
     * 日付（yyyy/MM/dd、東京時間）ごとの歩数。歩数送信の "steps" になる。
     */
    fun getStepData(): Map<String, Int> = stepsData.data.mapValues { it.value.get() }

    companion object {

        /**
         * Reads the steps from the start (Tokyo time) of the day of sinceMillis up to now, so the
         * day of the last upload is sent again in full. With no earlier upload (0) only today is
         * read.
         */
        @JvmStatic
        fun read(source: HealthConnectDataSource, sinceMillis: Long): Task<StepCountResult> {
            val zone = ZoneId.of("Asia/Tokyo")
            val now = Instant.now()
            val since = if (sinceMillis > 0L) Instant.ofEpochMilli(sinceMillis) else now
            val from = since.atZone(zone).toLocalDate().atStartOfDay(zone).toInstant()
            val completion = TaskCompletionSource<StepCountResult>()
            CoroutineScope(Dispatchers.IO).launch {
                when (val result = source.readStepsByTimeRange(from, now)) {
                    is ReadResult.Success -> completion.setResult(StepCountResult(result.stepsData))
                    is ReadResult.Error -> completion.setException(
                        result.exception as? Exception ?: RuntimeException(result.exception))
                }
            }
            return completion.task
        }
    }
}
