/*
 * Loads the wallet screen's data: it shows progress, fetches the pay cards once when logged in,
 * runs five data steps concurrently in the caller's scope, waits for all of them, then refreshes
 * the bindings and hides progress. Step 2 gets the card result, and step 4 gets the cards plus any
 * recorded error code or maintenance type.
 */
package jp.co.galrevik.vmapp.ui.wallet

import jp.co.galrevik.vmapp.api.model.MaintenanceType
import jp.co.galrevik.vmapp.api.model.pay.PayCardVo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.ApiException
import unnamed.Logger
import unnamed.MaintenanceException

suspend fun CoroutineScope.apiDataCoroutine(walletActivity: WalletActivity) = run {
    Logger.debug("showProgress")
    walletActivity.showProgress()
    walletActivity.handleUserInfo()
    var payCardVo: PayCardVo? = null
    var userError: Int? = null
    var deviceError: MaintenanceType? = null
    if (WalletActivity.isLoggedIn()) {
        try {
            payCardVo = WalletActivity.fetchPayCards()
        } catch (e: Exception) {
            // Only these two exception types are recorded for step 4; any other exception leaves
            // all three values null.
            when (e) {
                is ApiException -> userError = e.code
                is MaintenanceException -> deviceError = e.maintenanceType
            }
        }
    }

    val jobList: MutableList<Job> = ArrayList()
    jobList.add(launch { walletActivity.getApiDataStep1() }) //0
    jobList.add(launch { walletActivity.getApiDataStep2(payCardVo) }) //1
    jobList.add(launch { walletActivity.getApiDataStep3() }) //2
    jobList.add(launch { walletActivity.getApiDataStep4(payCardVo, userError, deviceError) }) //3
    jobList.add(launch { walletActivity.getApiDataStep5() }) //4

    // Joining every job keeps the card type check and finishProgress from running before all the
    // steps have finished.
    jobList.forEach { it.join() }

    // Falls back to text for the first registered card whose current pay method is 1.
    if (walletActivity.walletError && !walletActivity.payError) {
        val cardType = payCardVo?.cardList
            ?.firstOrNull { it?.registCard == 1 && it.deviceInfo?.currentPayMethod == 1 }
            ?.cardInfo?.cardType
        walletActivity.showCardTypeText(cardType)
    }
    walletActivity.binding.invalidateAll()
    walletActivity.finishProgress()
    Logger.debug("finishProgress")
}
