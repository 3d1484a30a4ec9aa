package jp.co.galrevik.vmapp.api.model.challenge

/**
 * Line information
 */
data class LineStatus(
    val lineNumber: Int,
    val status: Int,
    val encryptedAchievedMemberId: String?
)
