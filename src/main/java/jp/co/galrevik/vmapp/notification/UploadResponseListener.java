/*
 * Handles the server's reply to the background step upload. It converts the reply to a
 * StepCountVO, stores it with the sent step data and may post walk notifications. Each of its
 * three callbacks ends the job with jobFinished and needsReschedule false.
 */
package jp.co.galrevik.vmapp.notification;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;
import jp.co.galrevik.vmapp.api.model.VmVOFactory;
import jp.co.galrevik.vmapp.api.model.walk.StepCountVO;
import jp.co.galrevik.vmapp.common.VmApp;

import unnamed.ApiResponse;
import unnamed.HttpAsyncTask;
import unnamed.Logger;
import unnamed.ResponseCallback;
import unnamed.StepCountResult;
import unnamed.HttpAsyncTask;

public class UploadResponseListener implements ResponseCallback<ApiResponse> {

    public final UploadCompleteListener listener;
    /**
     * The fetched steps this reply answers. getStepData is stored alongside the server's result.
     */
    public final StepCountResult result;

    public UploadResponseListener(UploadCompleteListener listener, StepCountResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void onResponse(final int statusCode, ApiResponse data) {
        Logger.debug("onResponse");
        try {
            // A failed conversion or cast lands in the catch below. Nothing is stored or posted,
            // but the job still ends.
            StepCountVO stepCountVO = (StepCountVO) VmVOFactory.getInstance().convertDto(data, VmCommonVO.Type.STEP_COUNT);
            listener.stepSyncClient.updateStepCount(stepCountVO, result.getStepData());

            // Posts only when status is 0, no activity is visible and walk settings are enabled,
            // so a user already in the app gets none.
            if (stepCountVO.status == 0 && !VmApp.isActivityVisible() && listener.stepSyncClient.getWalkSettings().isEnabled()) {
                WalkPushTaskService.postNotificationsFor(listener.service, stepCountVO.notification);
            }
        } catch (Exception ex) {
            Logger.error("Error:Upload Step count by Silent Push", ex);
        } finally {
            Logger.info( "Finish:Upload Step count by Silent Push");
            // The finally block ensures jobFinished runs exactly once on success or exception. onError and
            // onMaintenance end the same way.
            listener.service.jobFinished(listener.jobParameters, false);
        }
    }

    @Override
    public void onError(int statusCode, HttpAsyncTask apiError) {
        // The error is dropped. False means the dispatcher will not retry the job.
        listener.service.jobFinished(listener.jobParameters, false);
    }

    @Override
    public void onMaintenance(MaintenanceType maintenance) {
        listener.service.jobFinished(listener.jobParameters, false);
    }
}
