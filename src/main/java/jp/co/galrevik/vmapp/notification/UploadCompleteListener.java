package jp.co.galrevik.vmapp.notification;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import unnamed.Logger;
import unnamed.StepCountRequest;
import unnamed.StepCountResult;
import unnamed.StepSyncClient;
import unnamed.ws0;

/**
 * Carries the service, client and job parameters through the asynchronous fetch into
 * UploadResponseListener.
 */
public class UploadCompleteListener implements OnCompleteListener<StepCountResult> {
    public final WalkPushTaskService service;
    public final StepSyncClient stepSyncClient;
    public final ws0 jobParameters;

    public UploadCompleteListener(final WalkPushTaskService service, final StepSyncClient stepSyncClient, final ws0 jobParameters) {
        this.service = service;
        this.stepSyncClient = stepSyncClient;
        this.jobParameters = jobParameters;
    }

    @Override
    public void onComplete(@NonNull Task<StepCountResult> task) {
        if (task.p()) {
            StepCountResult result = task.l();
            if (this.stepSyncClient.hasUnsentSteps(result)) {
                StepCountRequest request = new StepCountRequest();
                // No q call here. UploadResponseListener makes it after the response, error or
                // maintenance callback.
                request.upload(result, new UploadResponseListener(this, result));
            } else {
                Logger.info("バックグラウンドでサーバ連携すべき歩数データが存在しないため終了");
                // Every path that skips the upload must call q itself, or the job would be left
                // pending.
                this.service.q(jobParameters, false);
            }
        } else {
            // The fetch error from task.k() is only logged. No retry is attempted.
            Logger.error("歩数の取得に失敗", task.k());
            this.service.q(jobParameters, false);
        }
    }
}
