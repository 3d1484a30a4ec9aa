package unnamed;

/**
 * アプリが背面へ移ることを前もって知らせる（カメラやファイル選択など、外部アプリの画面を開くとき）。
 * 次の背面移行は、戻ったときに「アプリ外からの復帰」として扱われない（{@link ActivityStack} が参照する）。
 */
public final class BackgroundStateHelper {

    private static boolean ignoreNextBackground;

    private BackgroundStateHelper() {
    }

    public static synchronized void ignoreNextBackground() {
        ignoreNextBackground = true;
    }

    /**
     * Called when the app goes to the background: true, once, when that move was announced.
     */
    static synchronized boolean consumeIgnoreNextBackground() {
        boolean ignore = ignoreNextBackground;
        ignoreNextBackground = false;
        return ignore;
    }
}
