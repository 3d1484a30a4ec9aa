package unnamed;

/**
 * 歩数機能のデータ窓口。端末内の状態（LocalDataSource）とヘルスコネクトの歩数
 * （HealthConnectDataSource）をまとめる。VmApp が1つだけ生成する。
 */
public class HealthConnectManager {

    public final LocalDataSource localDataSource;
    public final HealthConnectDataSource healthConnectDataSource;

    public HealthConnectManager(LocalDataSource localDataSource, HealthConnectDataSource healthConnectDataSource) {
        this.localDataSource = localDataSource;
        this.healthConnectDataSource = healthConnectDataSource;
    }

    /**
     * 端末内の歩数データをすべて消去する（引き継ぎ・初期化時）。
     */
    public void reset() {
        localDataSource.clear();
    }

    public long getLastUpdateTime() {
        return localDataSource.getLong("lastUpdateTime");
    }

    public void setLastUpdateTime(long time) {
        localDataSource.putLong("lastUpdateTime", time);
    }

    public long getLastStepsFetchedAt() {
        return localDataSource.getLong("lastStepsFetchedAt");
    }

    public void setLastStepsFetchedAt(long time) {
        localDataSource.putLong("lastStepsFetchedAt", time);
    }

    public long getLastCheckTime() {
        return localDataSource.getLong("lastCheckTime");
    }

    public void setLastCheckTime(long time) {
        localDataSource.putLong("lastCheckTime", time);
    }

    public int getStatus() {
        return localDataSource.getInt("status");
    }

    public void setStatus(int status) {
        localDataSource.putInt("status", status);
    }
}
