package unnamed;

import android.net.Uri;
import android.os.AsyncTask;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;

/**
 * 通信タスクの基底クラス。
 * An AsyncTask runs only once, so a failed request is retried through a copy (getAsyncTask), for
 * example by CommunicationErrorDialog once the user confirms.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * メンテナンス応答の種別。502/503 の応答を受けたときに設定される。
     */
    public MaintenanceType response;

    public abstract BaseTask<Params, Progress, Result> copy();

    public abstract String getUrl();

    /**
     * 再実行用の新しいタスクを返す。
     */
    public BaseTask<Params, Progress, Result> getAsyncTask() {
        return copy();
    }

    /**
     * APIの名前（URLのパス）。同じAPIの再送を重複させないために使う。
     */
    public String getApiName() {
        String url = getUrl();
        if (url == null) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        return path == null ? url : path;
    }
}
