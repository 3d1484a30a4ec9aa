/*
 * Lets Kotlin code call view.performHapticWhenAttached(constant), with the receiver view passed as
 * the first argument.
 */
package unnamed

import android.view.View

/**
 * [HapticViewKt.performHapticWhenAttached] を View の拡張関数として呼べるようにする。
 */
fun View.performHapticWhenAttached(hapticFeedbackConstant: Int) {
    HapticViewKt.performHapticWhenAttached(this, hapticFeedbackConstant)
}
