package jp.co.galrevik.vmapp.api.model.purchase

/**
 * Tracing purchase log data.
 */
data class TracingPurchaseLogInfo(
    var log_type: String?,
    val identifier: String?,
    val output_timestamp: String?,
    val othwid: String?,
    val app_id: String?,
    val timing: String?,
    val notes: HashMap<String, Any>?
)
