/*
 * Holds one campaign entry's schedule, image, media and transition fields; as a data class it
 * derives equality and copy from every constructor field.
 */
package jp.co.galrevik.vmapp.api.model.ar

/**
 * Only campaignType, targetName, startDatetime and endDatetime are non-null, and transitionType
 * becomes 1 when the caller omits it.
 */
data class ARCampaignContent(
    val eventId: Long?,
    val eventStartDatetime: String?,
    val eventEndDatetime: String?,
    val campaignId: String?,
    val campaignType: Int,
    val targetName: String,
    val startDatetime: String,
    val endDatetime: String,
    val detailImageUrl: String?,
    val transitionUrl: String?,
    val isAutoDl: Boolean?,
    val guideImageUrl: String?,
    val iconImageUrl: String?,
    val mediaType: Int?,
    val backgroundColor: String?,
    val magnification: Double?,
    val mediaUrl: String?,
    val mediaFileSize: Long?,
    val detailUrl: String?,
    val mediaList: List<ARCampaignMediaContent>?,
    val transitionType: Int? =1
)
