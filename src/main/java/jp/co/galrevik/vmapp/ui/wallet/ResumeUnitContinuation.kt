package jp.co.galrevik.vmapp.ui.wallet

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import unnamed.PassExchangeManager

/**
 * Wraps a Unit continuation so that the end of the pass status update resumes the waiting
 * coroutine.
 */
class ResumeUnitContinuation(private val cont: CancellableContinuation<Unit>) :
    PassExchangeManager.ExchangeCallback {
    override fun onComplete() {
        // Run each instance at most once, because a second resume of the same continuation throws.
        cont.resume(Unit)
    }
}
