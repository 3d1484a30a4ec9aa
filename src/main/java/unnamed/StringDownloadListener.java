package unnamed;

/**
 * {@link StringDownloadTask} の結果を受け取るリスナ。
 */
public interface StringDownloadListener {

    /** @param result 取得した本文（空の場合もあります） */
    void onDownloaded(String result);

    /** 取得に失敗した時に呼ばれます。 */
    void onDownloadFailed();
}
