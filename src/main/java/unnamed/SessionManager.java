/*
 * Single process-wide object for state kept while the app runs. Its two fields live here. The
 * range, connection and notification queries pass straight through to VendingMachineController and
 * VmApp, so they report those objects' current state on each call rather than a stored copy.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * アプリの起動中だけ保つ状態。自販機の圏内・接続の状態は VendingMachineController、通知の一時停止は VmApp が持つものを返します。
 */
public final class SessionManager {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final SessionManager INSTANCE = new SessionManager();

    /** オリンピック応援マークのスキャン中に読み取った対象の名前（ポイント獲得で消します） */
    private String olympicScanTarget;

    /** チケット枚数の表示を隠す間 true */
    private boolean ticketCountHidden;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** ポイントを獲得したので、オリンピック応援マークのスキャン状態を消します。 */
    public void resetOlympicScan() {
        // Only clears the scanned target name; ticketCountHidden is left as it is.
        olympicScanTarget = null;
    }

    public boolean isTicketCountHidden() {
        return ticketCountHidden;
    }

    /** 自販機のビーコン圏内（ボタン操作できる自販機がある）なら true */
    public boolean isBeaconInRange() {
        // Delegates on every call, so the answer can change between two calls without this class
        // being told.
        return VendingMachineController.getInstance().isButtonAvailable2();
    }

    /** 自販機の通知領域（ジオフェンス）に入っていれば true */
    public boolean isGeofenceInRange() {
        return VendingMachineController.getInstance().checkInRegion();
    }

    /** 自販機との通信中などで通知を止めている間 true */
    public boolean isNotificationSuppressed() {
        return VmApp.getInstance().isNotificationsPaused();
    }

    /** 自販機に接続している間 true */
    public boolean isVendingInProgress() {
        return VendingMachineController.getInstance().isConnected2();
    }
}
