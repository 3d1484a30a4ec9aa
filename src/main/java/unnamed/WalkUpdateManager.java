/*
 * A static registry of Handlers plus one sync run. requestReload checks availability, then fetches
 * steps asynchronously. It uploads only when hasUnsentSteps reports something to send, and it
 * passes the server's answer to updateStepCount together with the step data that was sent. Every
 * path ends in exactly one notifyHandlers call: 44 when the fetch fails, and otherwise 41, even
 * after an upload error, maintenance or an unreadable reply.
 */
package unnamed;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;
import jp.co.galrevik.vmapp.api.model.VmVOFactory;
import jp.co.galrevik.vmapp.api.model.walk.StepCountVO;
import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 歩数の再取得とサーバー連携を行い、結果を登録中のハンドラへ知らせる。
 * 41: 歩数の連携が終わった（歩数が取れない・送る歩数がない場合も含む）。
 * 44: ヘルスコネクトから歩数を取得できなかった（obj はエラーの種類）。
 */
public final class WalkUpdateManager {

    /**
     * Set when the Health Connect permission request should be made on the next walk top load.
     */
    public static boolean permissionPending = false;

    /**
     * notifyHandlers iterates a snapshot, so adding or removing a handler during a notify is
     * allowed, and a handler removed mid-notify may still get that message.
     */
    private static final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private WalkUpdateManager() {
    }

    public static void addHandler(Handler handler) {
        // The contains check keeps one entry per Handler, so registering twice does not deliver
        // each message twice.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * Reads the steps not yet sent from Health Connect and uploads them. Without Health Connect,
     * or with nothing to send, the handlers are told at once that the sync is done.
     */
    public static void requestReload() {
        final HealthConnectManager stepSyncClient = VmApp.getInstance().getApiClient();
        if (!stepSyncClient.isAvailable()) {
            notifyHandlers(41, null);
            return;
        }
        stepSyncClient.fetchSteps(VmApp.getAppContext(), task -> {
            if (!task.isSuccessful()) {
                Logger2.error("歩数の取得に失敗", task.getException());
                // obj is the exception's simple class name, for example IOException, or an empty
                // string when the task carries no exception.
                notifyHandlers(44, task.getException() == null ? "" : task.getException().getClass().getSimpleName());
                return;
            }
            final StepCountResult result = task.getResult();
            if (!stepSyncClient.hasUnsentSteps(result)) {
                notifyHandlers(41, null);
                return;
            }
            new StepCountRequest().upload(result, new ResponseCallback<ApiResponse>() {
                @Override
                public void onResponse(int statusCode, ApiResponse response) {
                    try {
                        StepCountVO stepCountVO = (StepCountVO) VmVOFactory.getInstance().convertDto(response, VmCommonVO.Type.STEP_COUNT);
                        stepSyncClient.updateStepCount(stepCountVO, result.getStepData());
                    } catch (Exception e) {
                        // Any failure while converting the reply or updating the count is logged
                        // here, and 41 is still sent below.
                        Logger2.error("歩数の連携結果を読めません", e);
                    }
                    notifyHandlers(41, null);
                }

                @Override
                public void onError(int statusCode, HttpAsyncTask task) {
                    notifyHandlers(41, null);
                }

                @Override
                public void onMaintenance(MaintenanceType maintenanceType) {
                    notifyHandlers(41, null);
                }
            });
        });
    }

    private static void notifyHandlers(int what, Object obj) {
        for (Handler handler : handlers) {
            // sendToTarget queues the message on each handler's own looper, so handlers run on
            // their own thread, not on the callback's thread.
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
