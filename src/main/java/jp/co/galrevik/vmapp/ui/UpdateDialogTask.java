/*
 * Defers the update-dialog check: when doTask runs, it passes the stored update type and takeover
 * flag to the owner's activity along with the owner's updateCallback.
 */
package jp.co.galrevik.vmapp.ui;

import unnamed.AsyncTask2;

/**
 * バージョンチェックダイアログ表示タスク.
 */
public class UpdateDialogTask extends AsyncTask2 {
    /**
     * Both the activity and the callback are read from owner when doTask runs, not when the task
     * is constructed.
     */
    public final VersionCheckCallback    owner;
    public final int                     updateTypeId;
    public final int                     takeoverFlag;

    /**
     * コンストラクタ.
     * @param owner owner
     * @param updateTypeId updateTypeId
     * @param takeoverFlag takeoverFlag
     */
    public UpdateDialogTask(VersionCheckCallback owner, int updateTypeId, int takeoverFlag) {
        this.owner = owner;
        this.updateTypeId = updateTypeId;
        this.takeoverFlag = takeoverFlag;
    }

    @Override
    public void doTask() {
        owner.activity.showUpdateDialogIfNecessary(updateTypeId, takeoverFlag, owner.updateCallback);
    }
}
