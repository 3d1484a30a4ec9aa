package jp.co.galrevik.vmapp.ui.wallet

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import unnamed.AsyncTask

/**
 * Wraps a Unit continuation so that running this task resumes the waiting coroutine.
 */
class ResumeUnitContinuation(private val cont: CancellableContinuation<Unit>) :
    AsyncTask() {
    override fun run() {
        // Run each instance at most once, because a second resume of the same continuation throws.
        cont.resume(Unit)
    }
}
