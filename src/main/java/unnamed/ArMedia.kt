package unnamed

/**
 * ARキャンペーンのマーカー画像・動画などのメディア1件。
 */
data class ArMedia(val url: String, val fileSize: Long?)
