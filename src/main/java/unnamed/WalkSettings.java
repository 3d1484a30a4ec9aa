/*
 * Keeps the step notification switch in LocalDataSource under stepsNotification, as 1 for on and 0
 * for off; any other stored value reads as off.
 */
package unnamed;

/**
 * 歩数通知の設定（端末内）。アプリ設定画面の歩数通知スイッチがサーバーの isPermitWalk と合わせて保持する。
 */
public class WalkSettings {

    private final LocalDataSource localDataSource;

    public WalkSettings(LocalDataSource localDataSource) {
        this.localDataSource = localDataSource;
    }

    public boolean isEnabled() {
        return localDataSource.getInt("stepsNotification") == 1;
    }

    public void setEnabled(boolean enabled) {
        localDataSource.putInt("stepsNotification", enabled ? 1 : 0);
    }
}
