package unnamed

import java.util.concurrent.atomic.AtomicInteger

/**
 * 日付（yyyy/MM/dd、東京時間）ごとの歩数と、読み取った範囲の終わりの時刻（ミリ秒）。
 */
data class StepsData(val data: Map<String, AtomicInteger>, val lastUpdated: Long)
