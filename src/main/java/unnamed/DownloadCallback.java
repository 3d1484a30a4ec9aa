package unnamed;

/**
 * ファイルのダウンロード（ModelDownloadTask など）の結果を受け取る。
 */
public interface DownloadCallback {

    /** ダウンロードが失敗・中断したとき。 */
    void onDownloadCancelled();

    /** ダウンロードが完了したとき。 */
    void onDownloadFinished();
}
