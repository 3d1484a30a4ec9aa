/*
 * Passes the pay card, the number and the maintenance type unchanged to WalletActivity.handlePay
 * and suspends until it returns.
 */
package jp.co.galrevik.vmapp.ui.wallet

import jp.co.galrevik.vmapp.api.model.MaintenanceType
import jp.co.galrevik.vmapp.api.model.pay.PayCardVo

internal suspend fun WalletActivity.getApiDataStep4(payCard: PayCardVo?, paiyNumber: Int?, maintenanceType: MaintenanceType?) {
    handlePay(payCard, paiyNumber, maintenanceType)
}
