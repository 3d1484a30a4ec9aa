/*
 * Both methods synchronize on the object, and the weak keys let a discarded WebView drop out of
 * the map. onReceivedError removes the entry, so a second error for the same load logs nothing.
 */
package unnamed

import android.os.SystemClock
import android.webkit.WebView
import java.util.WeakHashMap

/**
 * WebView の読み込みを見守る。読み込み中の URL と開始時刻を WebView ごとに覚え、
 * エラーのときに失敗した URL と経過時間をログに残す。
 */
object WebViewLoadMonitor {

    private class Load(val url: String?, val startedAt: Long)

    private val loads = WeakHashMap<WebView, Load>()

    @Synchronized
    fun onPageStarted(webView: WebView?, url: String?) {
        if (webView != null) {
            loads[webView] = Load(url, SystemClock.elapsedRealtime())
        }
    }

    @Synchronized
    fun onReceivedError(webView: WebView?) {
        val load = loads.remove(webView ?: return) ?: return
        // elapsedRealtime is not affected by wall-clock changes; a start at 1000 and an error at
        // 3500 log elapsed=2500ms.
        Logger2.warn("WebViewの読み込みに失敗 url=" + load.url + ", elapsed=" +
                (SystemClock.elapsedRealtime() - load.startedAt) + "ms")
    }
}
