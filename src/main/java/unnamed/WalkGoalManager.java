package unnamed;

/**
 * 歩数機能の目標と連携状態（端末内）。目標歩数、今週の合計歩数、ヘルスコネクト連携の開始済みフラグを持つ。
 */
public class WalkGoalManager {

    private final LocalDataSource localDataSource;

    public WalkGoalManager(LocalDataSource localDataSource) {
        this.localDataSource = localDataSource;
    }

    public int getTargetSteps() {
        return localDataSource.getInt("targetSteps");
    }

    public void setTargetSteps(int targetSteps) {
        localDataSource.putInt("targetSteps", targetSteps);
    }

    /**
     * Keeps the goal the server holds for this user.
     */
    public void saveGoal(int targetSteps) {
        setTargetSteps(targetSteps);
    }

    public void setWeeklyTotal(int weeklyTotalSteps) {
        localDataSource.putInt("weeklyTotalSteps", weeklyTotalSteps);
    }

    /**
     * True once the user has started linking Health Connect from the walk screen (setActivation),
     * whether or not the permission was granted.
     */
    public boolean isGoalSet() {
        return localDataSource.getInt("activation") == 1;
    }

    /**
     * True once this device was offered to count the user's steps (become the primary device).
     */
    public boolean isPrimaryDialogShown() {
        return localDataSource.getInt("primaryDialogShown") == 1;
    }

    public void setPrimaryDialogShown(boolean shown) {
        localDataSource.putInt("primaryDialogShown", shown ? 1 : 0);
    }

    public void setActivation(boolean activated) {
        localDataSource.putInt("activation", activated ? 1 : 0);
    }

    /**
     * Keeps the server's id of the user's walk (walk info, set primary).
     */
    public void setUserId(int userId) {
        localDataSource.putInt("userId", userId);
    }

    /**
     * Keeps the walk user id the tutorial was last shown for (no walk user yet).
     */
    public void setTutorialUserId(int userId) {
        localDataSource.putInt("tutorialUserId", userId);
    }
}
