/*
 * Keeps a per-permission "already asked" flag in a private preferences file. getMissingPermissions
 * returns permissions that are neither granted nor flagged, and requestPermissions flags each one
 * before showing the system request. The intended flow passes the list from getMissingPermissions
 * to requestPermissions. Below Android 10 the required list is empty, so nothing is returned or
 * requested.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 画面の表示前にまとめて求める実行時権限。
 *
 * 位置情報・付近のデバイス・通知は BaseActivity が説明ダイアログとともに、カメラ・マイク・ストレージは
 * 使う画面がその場で求める。ここで扱うのは、それ以外にアプリが宣言している実行時権限
 * （歩数の計測に使う身体活動の認識、Android 10 以上）。
 * 同じ権限を求めるのは 1 回だけ（拒否されたら次の画面表示で再び求めない）。
 */
public final class PermissionHelper {

    /** onRequestPermissionsResult で受け取る要求コード（BaseActivity は受け取ったあと何もしない）。 */
    public static final int REQUEST_CODE = 5;

    private static final String PREFS = "permission_helper";
    /**
     * Prefixed to the permission name, giving keys such as
     * "requested.android.permission.ACTIVITY_RECOGNITION".
     */
    private static final String KEY_REQUESTED = "requested.";

    private final Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    /** まだ許可されておらず、まだ求めていない権限。 */
    public ArrayList<PermissionItem> getMissingPermissions() {
        ArrayList<PermissionItem> missing = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String permission : requiredPermissions()) {
            // A granted permission is skipped even if never flagged. A flagged permission stays
            // out even after the user later revokes it.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                    && !prefs.getBoolean(KEY_REQUESTED + permission, false)) {
                missing.add(new PermissionItem(permission));
            }
        }
        return missing;
    }

    /** 権限をまとめて求める。求めた権限は記録し、次からは求めない。 */
    public void requestPermissions(Activity activity, List<PermissionItem> items) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        String[] permissions = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            permissions[i] = items.get(i).permission;
            editor.putBoolean(KEY_REQUESTED + permissions[i], true);
        }
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a later check in this process already sees the flags.
        editor.apply();
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    private static List<String> requiredPermissions() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.ACTIVITY_RECOGNITION);
        }
        return permissions;
    }
}
