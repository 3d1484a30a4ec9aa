/*
 * Copies the server's step goal into local storage. update builds a one-off instance to reach the
 * inherited requestAuthorized and sends a GET for the walk user. It then converts the response
 * into a WalkUserVO and passes its targetSteps to saveGoal on the goal manager. Errors,
 * maintenance and conversion failures are only logged, so the stored goal keeps its old value.
 */
package unnamed;

import org.json.JSONException;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.walk.WalkUserVO;
import jp.co.galrevik.vmapp.common.VmApp;

/**
 * アプリ起動時に、サーバが持つウォークの利用者情報（walk/walkUser の目標歩数）を端末の目標に反映する。
 * 失敗したときは端末の目標をそのまま使う（画面には何も出さない）。
 */
public final class WalkInfoUpdater extends BaseApiRepository {

    private WalkInfoUpdater() {
    }

    public static void update() {
        new WalkInfoUpdater().requestAuthorized(ApiEndpoints.getWalkUserUrl(), HttpRequest.HttpMethod.GET, null,
                null, null, new ResponseCallback<ApiResponse>() {
                    @Override
                    public void onResponse(int statusCode, ApiResponse response) {
                        WalkUserVO walkUser = new WalkUserVO();
                        try {
                            walkUser.convert(response);
                        } catch (JSONException e) {
                            Logger2.debug("walkUser: " + e);
                            return;
                        }
                        // The (int) cast fits targetSteps to saveGoal's int parameter.
                        VmApp.getInstance().getApiClient().getGoalManager().saveGoal((int) walkUser.targetSteps);
                    }

                    @Override
                    public void onError(int statusCode, HttpAsyncTask task) {
                        Logger2.debug("walkUser: error " + statusCode);
                    }

                    @Override
                    public void onMaintenance(MaintenanceType maintenanceType) {
                        Logger2.debug("walkUser: maintenance " + maintenanceType);
                    }
                });
    }
}
