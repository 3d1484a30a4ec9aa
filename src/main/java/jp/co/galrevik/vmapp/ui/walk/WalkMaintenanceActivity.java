/*
 * Shows the walk maintenance page and leaves for WalkTopActivity when maintenance is over or, on
 * return from background, when the user is outside notification range. A touch outside a shown
 * closing popup hides it, and Back sends the task to the background.
 */
package jp.co.galrevik.vmapp.ui.walk;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.AppLogger;
import unnamed.SessionManager;
import unnamed.ViewTouchUtils;

public class WalkMaintenanceActivity extends WebViewActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_walk_maintenance;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // WebViewActivity.onCreate sets up the web view and loads the page after the base activity's setup.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRestart() {
        AppLogger.info("onRestart called.");
        super.onRestart();

        // Checked on every restart, so coming back to the app after maintenance has ended goes
        // straight to the walk top.
        if (!VmApp.instance.isMaintenance()) {
            navigateToWalkTop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VmApp.getInstance().attachDataStore(this, "ウォーク - メンテナンス");

        // ヘッダー表示設定
        String title = getResources().getString(R.string.strWalkTopTitle);
        setupHeaderMenu(
                VmHeaderLayout.LeftButton.MENU,
                title,
                VmHeaderLayout.RightButton.VM);
    }

    @Override
    public void showVendingGuideActivityOnReturnFromBackground() {
        AppLogger.debug("showVendingGuideActivityOnRestart.");

        SessionManager sessionManager = SessionManager.getInstance();

        // 通知圏内の場合は近接案内、圏外の場合、ウォークトップに遷移
        if ((sessionManager.isBeaconInRange() || sessionManager.isGeofenceInRange())
                && !(sessionManager.isNotificationSuppressed()
                || sessionManager.isVendingInProgress())) {
            AppLogger.debug("通知圏内のため、近接案内を表示。");
            showVendingClosingPopup();
        } else {
            AppLogger.debug("通知圏外のため、WalkTopをリロード");
            navigateToWalkTop();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity stays alive in the background instead of finishing.
        moveTaskToBack(true);
    }

    /**
     * WalkTopActivityに遷移
     */
    public final void navigateToWalkTop() {
        Intent intent = new Intent(getApplicationContext(), WalkTopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing removes the maintenance screen, so Back cannot return to it.
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        View view = findViewById(R.id.closing_popup);
        if (view != null) {
            if (view.isShown()) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only a press outside the shown popup hides it; the event is still passed on
                    // below, so the same touch also reaches the views under the popup.
                    if (!ViewTouchUtils.isTouchInside(ev, view)) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }
}
