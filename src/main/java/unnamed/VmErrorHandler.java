/*
 * Sends API failures and maintenance notices to the UI of a screen that may already be gone. The
 * activity and fragment are held weakly, so each callback first checks that the activity still
 * exists. onError also returns early when the fragment is present but not resumed. It then shows
 * the communication-error dialog for codes 950 and 0, or the general error dialog otherwise.
 * onMaintenance opens the maintenance screen with request code 900.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.ui.common.MaintenanceInformationActivity;

/**
 * VMアプリ共通のエラー処理基底クラス
 */
public abstract class VmErrorHandler implements ApiCallback4<ApiResponse> {

    /**
     * Weak references keep this callback from holding the screen in memory once it closes, so
     * every use reads get() again and checks for null.
     */
    public final WeakReference<Activity> activityRef;

    public final WeakReference<PayListener> fragmentRef;

    public VmErrorHandler(Activity activity, PayListener fragment) {
        activityRef = new WeakReference<>(activity);
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onError(int key, int result, AsyncRequestTask requestTask) {
        Logger2.info("エラーが発生しました。 statusCode=" + key + ", result=" + result
                + ", asyncRequestTask=" + requestTask);

        // 画面が無い or Fragmentがバックグラウンドの場合はエラーダイアログを出さずに処理を終了
        if (activityRef == null || activityRef.get() == null) {
            Logger2.info("Activity がないので処理終了");
            return;
        }

        // A cleared fragment reference does not block the dialog; only a live fragment that is not
        // resumed does.
        if (fragmentRef.get() != null && fragmentRef.get().isStateResumed() == false) {
            Logger2.info("フォアグラウンドではないのでエラーダイアログを出さない");
            return;
        }

        Activity activity = activityRef.get();
        // For example key 950 or 0 takes the communication-error path, while 500 shows the general
        // error dialog.
        if (key == 950 || key == 0) {
            // 通信エラー
            BaseDialogFragment3 f = CommunicationErrorDialog.createOrQueue(requestTask);
            // createOrQueue can return null, and in that case nothing is shown here.
            if (f != null) {
                f.show(activity.getFragmentManager(), "VmCommunicationErrorDialogFragment");
            }
        } else {
            // システムエラーその他
            ErrorDialogFactory.create().show(activity.getFragmentManager(), "VmGeneralErrorDialogFragment");

        }
    }

    @Override
    public void onMaintenance(MaintenanceType maintainceType) {
        if (activityRef == null || activityRef.get() == null) {
            Logger2.info("Activity がないので処理終了");
            return;
        }
        Activity act = activityRef.get();

        Intent intent = new Intent(act.getApplicationContext(), MaintenanceInformationActivity.class);
        // Request code 900 identifies this launch when the maintenance screen's result comes back
        // to the activity.
        act.startActivityForResult(intent, 900);
    }
}
