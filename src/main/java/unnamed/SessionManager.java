package unnamed;

/**
 * アプリの起動中だけ保つ状態。
 */
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    /** オリンピック応援マークのスキャン中に読み取った対象の名前（ポイント獲得で消します） */
    private String olympicScanTarget;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public String getOlympicScanTarget() {
        return olympicScanTarget;
    }

    public void setOlympicScanTarget(String target) {
        olympicScanTarget = target;
    }

    /** ポイントを獲得したので、オリンピック応援マークのスキャン状態を消します。 */
    public void resetOlympicScan() {
        olympicScanTarget = null;
    }
}
