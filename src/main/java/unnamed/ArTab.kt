package unnamed

/**
 * Coke ON カメラのタブ（0: ARモード、1: スキャンモード）。
 */
enum class ArTab(val index: Int) {
    AR_MODE(0),
    SCAN_MODE(1);

    companion object {
        /** 知らない番号は ARモードとして扱います。 */
        @JvmStatic
        fun fromIndex(index: Int): ArTab = values().firstOrNull { it.index == index } ?: AR_MODE
    }
}
