/*
 * Bundles one marker URL with the list of campaign entries carried alongside it.
 */
package jp.co.galrevik.vmapp.api.model.ar

data class ARCampaign(
    val markerUrl: String,
    val arCampaignList: List<ARCampaignContent>
)
