/*
 * Keeps the campaign list as Gson JSON, its save time and a marker URL in the private ar_campaign
 * preferences. saveCampaignList first reads the stored list and adds the media whose URLs are
 * missing from the new list to obsoleteMedia. It then writes the new list and the time in one
 * edit. obsoleteMedia lives only in memory and keeps growing with each save until
 * clearObsoleteMedia.
 */
package unnamed

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import jp.co.galrevik.vmapp.api.model.ar.ARCampaignContent
import jp.co.galrevik.vmapp.common.VmApp
import java.util.Date

/**
 * 取得したARキャンペーンの一覧、最終更新日時、マーカーURLを端末に保存します。一覧を保存し直すと、
 * 新しい一覧にないメディアが不要なメディアとして残り、呼び出し側が削除します。
 */
object ArCampaignStore {
    private const val PREFS = "ar_campaign"
    private const val KEY_LIST = "campaignList"
    private const val KEY_LAST_UPDATED = "lastUpdated"
    private const val KEY_MARKER_URL = "markerUrl"

    /**
     * Not persisted, and the same URL can be added more than once across saves.
     */
    private val obsoleteMedia = mutableListOf<ArMedia>()

    private fun prefs() = VmApp.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun getCampaignList(): List<ARCampaignContent> {
        val json = prefs().getString(KEY_LIST, null) ?: return emptyList()
        return Gson().fromJson(json, object : TypeToken<List<ARCampaignContent>>() {}.type)
    }

    @JvmStatic
    fun saveCampaignList(list: List<ARCampaignContent>, savedAt: Date) {
        val newUrls = mediaOf(list).map { it.url }.toSet()
        // Must run before the write below, because getCampaignList reads the preferences, and
        // those hold the new list as soon as apply is called. Example: stored media a and b, new
        // media b and c, so a is added.
        obsoleteMedia.addAll(mediaOf(getCampaignList()).filter { it.url !in newUrls })
        prefs().edit().putString(KEY_LIST, Gson().toJson(list)).putLong(KEY_LAST_UPDATED, savedAt.time).apply()
    }

    @JvmStatic
    fun saveLastUpdated(date: Date) {
        prefs().edit().putLong(KEY_LAST_UPDATED, date.time).apply()
    }

    @JvmStatic
    fun saveMarkerUrl(url: String) {
        prefs().edit().putString(KEY_MARKER_URL, url).apply()
    }

    @JvmStatic
    fun getMarkerUrl(): String? = prefs().getString(KEY_MARKER_URL, null)

    /** @return 前の一覧にあって新しい一覧にないメディア */
    @JvmStatic
    fun getObsoleteMedia(): List<ArMedia> = obsoleteMedia.toList()

    @JvmStatic
    fun clearObsoleteMedia() {
        obsoleteMedia.clear()
    }

    /** @return キャンペーンのメディア（自動ダウンロード対象かに関わらず全て） */
    @JvmStatic
    fun mediaOf(list: List<ARCampaignContent>): List<ArMedia> {
        val media = mutableListOf<ArMedia>()
        for (campaign in list) {
            // A campaign's own mediaUrl comes before its mediaList items; null URLs are skipped
            // and duplicates are kept.
            campaign.mediaUrl?.let { media.add(ArMedia(it, campaign.mediaFileSize)) }
            campaign.mediaList?.forEach { item -> item.mediaUrl?.let { media.add(ArMedia(it, item.mediaFileSize)) } }
        }
        return media
    }
}
