/*
 * Downloads the media of campaigns marked isAutoDl into filesDir/mediaFiles on an IO coroutine
 * whose parent is job. The list is taken when startDownload is called, and URLs already in
 * downloaded are skipped.
 */
package unnamed

import jp.co.galrevik.vmapp.common.VmApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File
import java.net.URL
import java.util.Collections

/**
 * 自動ダウンロード対象のARキャンペーンのメディアを filesDir/mediaFiles に取得します。取得は [job] の中で
 * 行い、job を取り消すと止まります。
 */
object ArMediaDownloader {
    /**
     * Once this job is cancelled, a new Job must be assigned before startDownload, since a
     * coroutine launched under a cancelled job does not run.
     */
    @JvmStatic
    var job: Job = Job()

    private val downloaded: MutableSet<String> = Collections.synchronizedSet(mutableSetOf<String>())

    @JvmStatic
    fun clear() {
        downloaded.clear()
    }

    @JvmStatic
    fun startDownload() {
        val campaigns = ArCampaignStore.getCampaignList().filter { it.isAutoDl == true }
        val media = ArCampaignStore.mediaOf(campaigns).filter { it.url !in downloaded }
        val dir = File(VmApp.getAppContext().filesDir, "mediaFiles")
        CoroutineScope(Dispatchers.IO + job).launch {
            dir.mkdirs()
            for (item in media) {
                // Cancellation is checked only between files, so a copy already in progress
                // finishes.
                if (!isActive) {
                    return@launch
                }
                // Claims the URL so an overlapping call skips it. On failure the claim is dropped
                // and the partial file deleted, so a later call retries.
                if (!downloaded.add(item.url)) {
                    continue
                }
                val file = File(dir, DateUtils.getFileName(item.url))
                try {
                    URL(item.url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                } catch (e: Exception) {
                    downloaded.remove(item.url)
                    file.delete()
                    AppLogger.logError("メディアを取得できません。 url=" + item.url)
                }
            }
        }
    }
}
