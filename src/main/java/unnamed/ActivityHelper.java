/*
 * Small screen actions: opening the system page that shows this app's details, a dialog about the
 * denied microphone permission, and hiding the soft keyboard. The dialog's positive button leads
 * to the same details page, so both dialog methods end in openAppSettings. showUnavailable only
 * delegates to showPermissionDeniedDialog. The dialog methods are instance methods reached through
 * INSTANCE, and keyboard hiding is reached through the static helper object.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaltador.cokeon.R;

/**
 * 画面から使う小さな操作（アプリ設定画面を開く、キーボードを閉じる、マイク権限の案内）。
 */
public final class ActivityHelper {

    public static final ActivityHelper INSTANCE = new ActivityHelper();
    public static final Helper helper = new Helper();

    private ActivityHelper() {
    }

    /** 端末の設定アプリで、このアプリの詳細画面を開く。 */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // The flag starts the settings screen as its own task instead of inside this app's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** マイクが許可されていないため音声操作を使えないことを、設定画面への導線とともに示す。 */
    public void showUnavailable(Activity activity) {
        showPermissionDeniedDialog(activity);
    }

    /** マイクの使用が拒否されていることを、設定画面への導線とともに示す。 */
    public void showPermissionDeniedDialog(Activity activity) {
        // An activity that is already finishing gets no dialog, because its window is going away.
        if (activity.isFinishing()) {
            return;
        }
        // The negative button has a null listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.infraMicPermissionDeniedMessage)
                .setPositiveButton(R.string.infraOpenSettings, (dialog, which) -> openAppSettings(activity))
                .setNegativeButton(R.string.infraClose, null)
                .show();
    }

    public static final class Helper {
        /** 表示中のソフトウェアキーボードを閉じる。 */
        public void hideKeyboard(Activity activity) {
            View focus = activity.getCurrentFocus();
            // When no view has focus, the decor view still supplies the window token that
            // hideSoftInputFromWindow needs.
            View view = focus != null ? focus : activity.getWindow().getDecorView();
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // If the system returns no input method service, the call is skipped rather than
            // failing.
            if (manager != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
