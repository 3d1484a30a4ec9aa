package jp.co.galrevik.vmapp.notification;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.firebase.jobdispatcher.JobParameters;

import unnamed.HealthConnectManager;
import unnamed.Logger;
import unnamed.StepCountRequest;
import unnamed.StepCountResult;

/**
 * Carries the service, client and job parameters through the asynchronous fetch into
 * UploadResponseListener.
 */
public class UploadCompleteListener implements OnCompleteListener<StepCountResult> {
    public final WalkPushTaskService service;
    public final HealthConnectManager stepSyncClient;
    public final JobParameters jobParameters;

    public UploadCompleteListener(final WalkPushTaskService service, final HealthConnectManager stepSyncClient, final JobParameters jobParameters) {
        this.service = service;
        this.stepSyncClient = stepSyncClient;
        this.jobParameters = jobParameters;
    }

    @Override
    public void onComplete(@NonNull Task<StepCountResult> task) {
        if (task.isSuccessful()) {
            StepCountResult result = task.getResult();
            if (this.stepSyncClient.hasUnsentSteps(result)) {
                StepCountRequest request = new StepCountRequest();
                // No jobFinished call here. UploadResponseListener makes it after the response, error or
                // maintenance callback.
                request.upload(result, new UploadResponseListener(this, result));
            } else {
                Logger.info("バックグラウンドでサーバ連携すべき歩数データが存在しないため終了");
                // Every path that skips the upload must call jobFinished itself, or the job would be left
                // pending.
                this.service.jobFinished(jobParameters, false);
            }
        } else {
            // The fetch error from task.getException() is only logged. No retry is attempted.
            Logger.error("歩数の取得に失敗", task.getException());
            this.service.jobFinished(jobParameters, false);
        }
    }
}
