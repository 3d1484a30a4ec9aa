/*
 * Wraps the shared Health Connect client held by VmApp for the step feature: availability,
 * permission checks, revoking permissions and reading step totals. The permission calls bridge
 * coroutines to Tasks by launching on the IO dispatcher and completing a TaskCompletionSource, so
 * callers get a Task that ends with the result or the thrown exception. readStepsByTimeRange
 * splits a range into Tokyo calendar days, asks Health Connect for each day's step total and
 * returns the totals keyed by date string inside a ReadResult.
 */
package unnamed

import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.time.TimeRangeFilter
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import jp.co.galrevik.vmapp.common.VmApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HealthConnectDataSource {

    companion object {
        /**
         * 歩数機能がヘルスコネクトに求める権限（歩数の読み取り）。
         */
        @JvmField
        val PERMISSIONS: Set<String> = setOf(HealthPermission.getReadPermission(StepsRecord::class))
    }

    /**
     * True when Health Connect can be used: VmApp creates the client only when it is available.
     */
    fun isAvailable(): Boolean = VmApp.healthConnectClient != null

    /**
     * True when every permission in PERMISSIONS is granted. Without a client (Health Connect
     * unavailable) the result is false at once.
     */
    fun hasPermissions(): Task<Boolean> {
        // Without a client the Task comes back already completed with false, and no coroutine is
        // started.
        val client = VmApp.healthConnectClient ?: return TaskCompletionSource<Boolean>().apply { setResult(false) }.task
        val source = TaskCompletionSource<Boolean>()
        // A new scope is made on each call; the Task completes on an IO thread, and with the
        // exception if the permission query fails.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                source.setResult(client.permissionController.getGrantedPermissions().containsAll(PERMISSIONS))
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    /**
     * Withdraws every permission the app holds; true once done, false without a client.
     */
    fun revokePermissions(): Task<Boolean> {
        val client = VmApp.healthConnectClient ?: return TaskCompletionSource<Boolean>().apply { setResult(false) }.task
        val source = TaskCompletionSource<Boolean>()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                client.permissionController.revokeAllPermissions()
                source.setResult(true)
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    /**
     * Day keys are formatted as yyyy/MM/dd in Tokyo time, and lastUpdated is rangeEnd in epoch
     * millis. A missing client or any exception yields ReadResult.Error rather than a throw.
     */
    suspend fun readStepsByTimeRange(
        rangeStart: Instant,
        rangeEnd: Instant
    ): ReadResult {
        val formattedDate = SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE).apply {
            timeZone = TimeZone.getTimeZone("Asia/Tokyo")
        }
        val aggregated = mutableMapOf<String, AtomicInteger>()
        val healthConnectClient = VmApp.healthConnectClient
            ?: return ReadResult.Error(
                IllegalStateException("HealthConnectClient is not initialized")
            )
        try {
            val zone = ZoneId.of("Asia/Tokyo")
            var startDate = rangeStart.atZone(zone).toLocalDate()
            val endDate = rangeEnd.atZone(zone).toLocalDate()

            // Walks day by day, end date included, clipping each day's window to the requested
            // range; for example, 10:00 on the 1st to 08:00 on the 3rd gives three queries:
            // 10:00–24:00, the whole 2nd, and 00:00–08:00.
            while (!startDate.isAfter(endDate)) {
                val dayStart = startDate.atStartOfDay(zone).toInstant()
                val dayEnd = startDate.plusDays(1).atStartOfDay(zone).toInstant()

                val clippedStart = if (dayStart.isBefore(rangeStart)) rangeStart else dayStart
                val clippedEnd = if (dayEnd.isAfter(rangeEnd)) rangeEnd else dayEnd

                // Skips empty windows; when rangeEnd falls exactly at midnight, that last day gets
                // no key.
                if (clippedStart.isBefore(clippedEnd)) {
                    val request = AggregateRequest(
                        metrics = setOf(StepsRecord.COUNT_TOTAL),
                        timeRangeFilter = TimeRangeFilter.between(clippedStart, clippedEnd)
                    )
                    val response = healthConnectClient.aggregate(request)
                    // A missing total counts as 0, and the Long total is narrowed to Int.
                    val steps = response[StepsRecord.COUNT_TOTAL]?.toInt() ?: 0
                    // The key comes from dayStart, not clippedStart, so a partial day is still
                    // stored under its own date.
                    aggregated[formattedDate.format(Date(dayStart.toEpochMilli()))] = AtomicInteger(steps)
                }
                startDate = startDate.plusDays(1)
            }

            val lastUpdated = rangeEnd.toEpochMilli()
            val stepsData = StepsData(data = aggregated, lastUpdated = lastUpdated)
            return ReadResult.Success(stepsData)
        } catch (e: Exception) {
            return ReadResult.Error(e)
        }
    }

}
