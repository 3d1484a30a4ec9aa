/*
 * Holds one media item's nullable URL, file size and detail URL, the element type of
 * ARCampaignContent.mediaList.
 */
package jp.co.galrevik.vmapp.api.model.ar

data class ARCampaignMediaContent(
    val mediaUrl: String?,
    val mediaFileSize: Long?,
    val detailUrl: String?
)
