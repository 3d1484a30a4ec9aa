/*
 * Plays haptic feedback or vibration. On API 30 and above with an Activity, types 1 and 2 use view
 * haptic constants; other cases build a four-step waveform of amplitudes and timings and play it
 * on the system Vibrator from an IO coroutine. Waveform playback is skipped when the device has no
 * vibrator or the notification interruption filter is not ALL. vibrateByPattern maps string
 * selectors to a type, pause and repeat count, and performVibration repeats playback, pacing it
 * with delays.
 */
package unnamed

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.HapticFeedbackConstants
import jp.co.galrevik.vmapp.common.VmApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VibrateUtil {

    companion object {

        /**
         * 現在の振動をキャンセルする
         */
        fun cancelVibration() {
            // Also stops an endless waveform started with a null count.
            val vibrator = VmApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.cancel()
        }

        /**
         * 触覚フィードバックまたはバイブレーションを実行する
         * - type: 振動パターンの種類（API 30 以上かつ Activity の場合、1, 2 は HapticFeedback を使用）
         * - pause: 波形中の停止時間（ミリ秒）
         * - count: 繰り返し回数。null の場合は無限に繰り返す。
         */
        @JvmStatic
        fun vibrateOrHaptic(c: Context, type: Int, pause: Long, count: Int?) {
            // Android 11 (API 30) 以上では HapticFeedbackConstants を使用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && c is Activity) {
                // If there is no window, the haptic call is skipped but the method still returns
                // without vibrating.
                val dispatcher = c.getWindow()?.getDecorView()?.getRootView()
                when (type) {
                    1 -> {
                        dispatcher?.performHapticFeedback(
                            android.view.HapticFeedbackConstants.CONFIRM
                        )
                        return
                    }
                    2 -> {
                        dispatcher?.performHapticFeedback(
                            android.view.HapticFeedbackConstants.REJECT
                        )
                        return
                    }
                    else -> {
                        // type 3,4,5,6 は従来の VibrationEffect を使用
                    }
                }
            }

            // Android 11 未満、またはcontextがActivityでない場合はVibrationEffectを使用
            val vibrator = VmApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            val nm = VmApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Any do-not-disturb filter other than ALL makes this false.
            val checkNotification =
                if (nm.currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALL) {
                    // 通知モードが「すべて」の場合
                    true
                } else {
                    false
                }
            if (!vibrator.hasVibrator() || !checkNotification) {
                // The same message is logged when the interruption filter blocks playback.
                Log.e("HapticFeedback", "Device does not support vibration")
                return
            }

            // パターン設定
            val vd = when (type) {
                1 -> intArrayOf(0, 130, 0, 0) to longArrayOf(0, 30, pause, 0)
                2 -> intArrayOf(0, 170, 0, 0) to longArrayOf(0, 50, pause, 0)
                3 -> intArrayOf(0, 140, 0, 0) to longArrayOf(0, 30, pause, 0)
                4 -> intArrayOf(0, 100, 0, 0) to longArrayOf(0, 30, pause, 0)
                5 -> intArrayOf(0, 255, 0, 0) to longArrayOf(0, 1000, pause, 0)
                6 -> intArrayOf(0, 255, 0, 0) to longArrayOf(0, 300, pause, 0)
                else -> intArrayOf(0, 100, 0, 0) to longArrayOf(0, 100, pause, 100)
            }
            val amplitudes = vd.first
            val timings = vd.second

            // バイブレーション実行
            CoroutineScope(Dispatchers.IO).launch {
                vibrator.cancel()
                performVibration(vibrator, timings, count, amplitudes)
            }
        }

        @JvmStatic
        fun vibrate(c: Context, type: Int, pause: Long, count: Int?) {
            vibrateOrHaptic(c, type, pause, count)
        }

        // パターン番号に応じて触覚フィードバックまたはバイブレーションを実行
        @JvmStatic
        fun vibrateByPattern(activity: Activity, patternSelector: String) {
            // On API 30 and above, selectors "1" and "2" use haptics that wait for view attachment
            // and then return; below 30 they fall through to the waveform path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val dispatcher = activity.window.decorView.rootView
                when (patternSelector) {
                    "1" -> { dispatcher.performHapticWhenAttached(HapticFeedbackConstants.CONFIRM); return }
                    "2" -> { dispatcher.performHapticWhenAttached(HapticFeedbackConstants.REJECT); return }
                }
            }
            // "5" reuses type 4 with one repeat instead of two, and "6" and unlisted selectors do
            // nothing.
            when (patternSelector) {
                "1" -> vibrateOrHaptic(activity, 1, 0, 0)
                "2" -> vibrateOrHaptic(activity, 2, 0, 0)
                "3" -> vibrateOrHaptic(activity, 3, 0, 0)
                "4" -> vibrateOrHaptic(activity, 4, 100, 2)
                "5" -> vibrateOrHaptic(activity, 4, 100, 1)
                "7" -> vibrateOrHaptic(activity, 5, 0, 0)
                "8" -> vibrateOrHaptic(activity, 6, 100, 1)
                else -> { /* no-op */ }
            }
        }

        /**
         * 波形による振動を count + 1 回繰り返す。
         *
         * - count が null の場合は無限に繰り返す
         * - count が 0 の場合は1回だけ振動する
         * - count が負の場合は何もしない
         */
        suspend fun performVibration(
            vibrator: Vibrator,
            timings: LongArray,
            count: Int?,
            amplitudes: IntArray
        ) {
            // A repeat index of 0 loops the whole waveform until it is cancelled.
            if (count == null) {
                vibrator.vibrate(
                    VibrationEffect.createWaveform(timings, amplitudes, 0)
                )
                return
            }
            val vibrationEffect = VibrationEffect.createWaveform(timings, amplitudes, -1)
            if (count == 0) {
                vibrator.vibrate(vibrationEffect)
                return
            }
            if (count < 0) return
            // For example, selector "4" (type 4, pause 100, count 2) plays three times, with each
            // play followed by a delay of (0+30+100+0)×2 = 260 ms, so each play can finish before
            // the next vibrate call replaces it.
            for (i in 0..count) {
                vibrator.vibrate(vibrationEffect)
                kotlinx.coroutines.delay((timings.sum() * 2).toLong())
            }
        }
    }
}
