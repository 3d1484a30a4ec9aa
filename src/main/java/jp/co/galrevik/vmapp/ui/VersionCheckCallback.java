/*
 * Handles the app-version check response. It reads the update type and takeover flag and stores
 * the returned maid on VmApp. Without an access token it shows the update dialog right away with
 * no callback. Otherwise it notifies versionCallback and queues an UpdateDialogTask. Errors go to
 * VmErrorHandler unchanged.
 */
package jp.co.galrevik.vmapp.ui;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;

import unnamed.AsyncRequestTask;
import unnamed.ApiResponse;
import unnamed.Logger2;
import unnamed.PayListener;
import unnamed.VmErrorHandler;

public class VersionCheckCallback extends VmErrorHandler {

    /**
     * This is the owner argument; the separate Activity argument is passed only to the superclass.
     */
    public final BaseActivity                  activity;
    public final BaseActivity.UpdateCallback   updateCallback;
    public final BaseActivity.VersionCheckCallback2 versionCallback;

    /**
     * Constructs version check callback.
     * @param owner
     * @param activity
     * @param listener
     * @param versionCallback
     * @param updateCallback
     */
    public VersionCheckCallback(BaseActivity owner,
                                Activity activity,
                                PayListener listener,
                                BaseActivity.VersionCheckCallback2 versionCallback,
                                BaseActivity.UpdateCallback updateCallback) {
        super(activity, listener);
        this.activity = owner;
        this.versionCallback = versionCallback;
        this.updateCallback = updateCallback;
    }

    @Override
    public void onError(final int api, final int errorCode, final AsyncRequestTask worker) {
        super.onError(api, errorCode, worker);
    }

    @Override
    public void onResponse(final int api, final ApiResponse result) {
        Logger2.debug("checkAppVersion  onResponse");
        Map<String, String> resultList = result.getMap();
        VmApp vmApp = VmApp.getInstance();
        // Integer.parseInt throws NumberFormatException if either key is missing (null) or not
        // numeric.
        int updateTypeId = Integer.parseInt(resultList.get("updateTypesId"));
        int takeoverFlag = Integer.parseInt(resultList.get("takeoverFlg"));
        vmApp.setMaId(resultList.get("maid"));
        String accessToken = VmApp.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            // The null callback means no UpdateCallback is passed in the logged-out case.
            activity.showUpdateDialogIfNecessary(updateTypeId, takeoverFlag, null);
        } else {
            if (versionCallback != null) {
                // onComplete fires before the update dialog task is queued, so it never waits for
                // the dialog.
                versionCallback.onComplete();
            }
            new UpdateDialogTask(this, updateTypeId, takeoverFlag).execute(activity);
        }
    }
}
