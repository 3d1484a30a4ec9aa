package jp.co.galrevik.vmapp.api.model.challenge

/**
 * お知らせ
 */
data class Notice(
    val identifier: String
)
