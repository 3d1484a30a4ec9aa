/*
 * Opens WebViewActivity on the transition URL once the campaign-key request answers. It adds the
 * campaignKey from the reply, a setCode value cut out of the URL, and the tracking id to the
 * intent. It then records the visit with updateSecureData and an analytics event, and starts the
 * screen. CodeScanActivity creates it with the transition URL, its request id and the raw scanned
 * code.
 */
package jp.co.galrevik.vmapp.ar.internal.ui

import android.content.Intent

import com.zaltador.cokeon.R

import unnamed.TrackingEvent
import unnamed.TrackingKey
import jp.co.galrevik.vmapp.common.AnalyticsTracker
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.WebViewActivity

import unnamed.ApiResponse
import unnamed.ApiCallback
import unnamed.Logger

class CampaignRedirectCallback(
    private val activity: CodeScanActivity,
    private val transitionUrl: String?,
    private val trackingId: String?,
    private val scannedCode: String
) : ApiCallback(activity, activity) {
    /**
     * This runs for any status code, because statusCode is never read.
     */
    override fun onResponse(statusCode: Int, response: ApiResponse) {
        //WebView画面へ遷移する
        val intent = Intent(VmApp.getAppContext(), WebViewActivity::class.java)
        // url
        intent.putExtra("url", transitionUrl)
        intent.putExtra("title", R.string.titleNewsDetail)

        val dataMap: Map<String, String> = response.map
        // The campaign extra is added only when the reply has that key, so the web view otherwise
        // gets no campaign code.
        if (dataMap.containsKey("campaignKey")) {
            intent.putExtra("campaingnCode", dataMap["campaignKey"])
        }

        val url = transitionUrl!!
        val targetWord = "setCode"
        // Only the first occurrence of setCode is used, and a URL without it adds no setCode
        // extra.
        if (url.indexOf(targetWord) != -1) {
            // Adding 8 skips the 7 letters of "setCode" plus one more character, and the value
            // runs up to the next "&". For example, "?setCode=A12&x=1" gives "A12".
            val setCode = url.substring(
                minOf(url.indexOf(targetWord) + 8, url.length),
                url.length
            ).substringBefore("&")

            // A URL ending in "setCode=" gives an empty value here, so no extra is added.
            if (setCode != "") {
                Logger.info("transitionUrl : $targetWord=$setCode")
                intent.putExtra("setCode", setCode)
            }
        }

        if (trackingId != null) {
            intent.putExtra("trackingId", trackingId)
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The visit is recorded with the URL and the raw scanned code before the screen starts.
        VmApp.getInstance()
            .updateSecureData("code-reader-scan-webview", transitionUrl, scannedCode)
        val params = mapOf(
            Pair(
                TrackingKey.CODE_CAMPAIGN_URL,
                transitionUrl
            ),
        )
        AnalyticsTracker.trackEvent(
            activity,
            TrackingEvent.CODE_READER_SCAN,
            params
        )
        activity.startActivity(intent)
    }
}
