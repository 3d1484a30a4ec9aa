/*
 * Singleton that downloads the campaign point JSON from a fixed URL as a string and hands it to a
 * Callback. fetch creates a new download task on each call and maps its success and failure onto
 * the two callback methods.
 */
package jp.co.galrevik.vmapp.ui.cokecard.stamp

import unnamed.StringDownloadListener
import unnamed.StringDownloadTask

/**
 * スタンプ獲得画面で表示するキャンペーンポイント画像の URL を取得します。応答は {"url": "..."} の JSON です。
 */
class CampaignPointUrlApi private constructor() {

    interface Callback {
        fun onSuccess(response: String?)
        fun onFailure()
    }

    fun fetch(callback: Callback) {
        val task = StringDownloadTask()
        task.setDownloadListener(object : StringDownloadListener {
            override fun onDownloaded(result: String) {
                callback.onSuccess(result)
            }

            override fun onDownloadFailed() {
                callback.onFailure()
            }
        })
        // The raw response text is passed to onSuccess without being parsed.
        task.execute(CAMPAIGN_POINT_URL)
    }

    companion object {
        const val CAMPAIGN_POINT_URL = "https://contents.app.example/json/stamp/campaign_point.json"

        /**
         * Created once with the class; the private constructor makes this the only instance.
         */
        private val instance = CampaignPointUrlApi()

        @JvmStatic
        fun getInstance(): CampaignPointUrlApi = instance
    }
}
