/*
 * Turns failed API responses and maintenance notices into UI on an Activity. The Activity and the
 * PayListener are both held through weak references, so a callback that outlives its screen does
 * nothing instead of touching a destroyed Activity. onError logs the failure and hands off to
 * showError, which picks one of three dialogs by response code. onMaintenance opens the
 * maintenance screen, and the success path is left to subclasses through ResponseCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.ui.common.MaintenanceInformationActivity;

public abstract class ActivityCallback<T> implements ResponseCallback<T> {

    /**
     * Activityを弱参照に保持する
     */
    protected final WeakReference<Activity> activityReference;

    /**
     * Held weakly; once it has been collected, the foreground check is skipped and dialogs are
     * still shown.
     */
    protected final WeakReference<PayListener> visibleStateListener;

    public ActivityCallback(Activity activity, PayListener visibleStateListener) {
        activityReference = new WeakReference<Activity>(activity);
        this.visibleStateListener = new WeakReference<>(visibleStateListener);
    }

    @Override
    public void onError(int apiResponseCode, HttpAsyncTask task) {
        Logger2.i("エラーが発生しました。 statusCode=" + apiResponseCode + ", asyncRequestTask=" + task);
        showError(apiResponseCode, task);
    }

    /**
     * Shows the dialog for a failed request; task is what the communication error dialog retries.
     */
    public void showError(int apiResponseCode, BaseTask<String, Void, String> task) {
        // Returns early without a dialog when the Activity is gone, and also when a still-live
        // listener reports that the screen is not resumed.
        if(activityReference.get() == null) {
            Logger2.i("Activity がないので処理終了");
            return;
        }

        // フォアグラウンドでない場合はエラーダイアログを表示せずに終了する
        if(visibleStateListener.get() != null && !visibleStateListener.get().isStateResumed()) {
            Logger2.i("フォアグラウンドではないのでエラーダイアログを出さない");
            return;
        }

        Activity activity = activityReference.get();
        // Code 950 gets the communication error dialog, but nothing is shown when createOrQueue
        // returns null.
        if(apiResponseCode == 950) {
            BaseDialogFragment3 communicationErrorDialog = CommunicationErrorDialog.createOrQueue(task);
            if(communicationErrorDialog != null) {
                communicationErrorDialog.show(
                        activity.getFragmentManager(), "VmCommunicationErrorDialogFragment");
            }

        } else if(apiResponseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
                apiResponseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            // タイムアウト・サーバーエラー時は混雑ダイアログを表示させる
            BusyErrorDialogFragment busyErrorDialog = BusyErrorDialogFragment.newInstance();
            // Reached only for 408 (client timeout) and 500 (internal error); every other code
            // falls through to the general dialog below.
            busyErrorDialog.show(activity.getFragmentManager(), "VmConnectionBusyErrorDialogFragment");

        } else {
            // 一般ダイアログを表示させる
            BaseDialogFragment3 generalErrorDialog = ErrorDialogFactory.create();
            generalErrorDialog.show(activity.getFragmentManager(), "VmGeneralErrorDialogFragment");
        }
    }

    @Override
    public void onMaintenance(MaintenanceType maintenanceType) {
        if(activityReference.get() == null) {
            Logger2.i("Activity がないので処理終了");
            return;
        }
        Activity activity = activityReference.get();

        Intent intent = new Intent(activity.getApplicationContext(),
                MaintenanceInformationActivity.class);
        // Request code 900 is what the Activity's onActivityResult receives when the maintenance
        // screen returns.
        activity.startActivityForResult(intent, 900);
    }

}
