/*
 * Manages the camera permission for camera screens. checkCameraPermission asks the system for the
 * permission when it is missing. onRequestPermissionsResult sets permissionDenied when the
 * permission is still refused. resumeCameraCheck then either shows ScanCodePermissionDialog once
 * for that refusal or checks again. It registers this activity as VmApp's current activity, and
 * onDestroy clears that.
 */
package jp.co.galrevik.vmapp.ar.internal.ui;

import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import unnamed.ScanCodePermissionDialog;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseCameraActivity extends BaseActivity {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public boolean permissionDenied;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VmApp.getInstance().setCurrentActivity(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1000 is the request code that checkCameraPermission passes, so only the camera request
        // is handled here; other codes go only to super.
        if (requestCode == 1000) {
            // The permission is re-read instead of taken from grantResults, and 0 is
            // PERMISSION_GRANTED. When it is granted, the re-check below returns true without
            // prompting again.
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
                this.permissionDenied = true;
            } else {
                checkCameraPermission();
            }
        }
    }

    public final void resumeCameraCheck() {
        if (this.permissionDenied) {
            // The flag is cleared before the dialog is shown, so each refusal produces one dialog
            // and the next call goes back to checking.
            this.permissionDenied = false;
            ScanCodePermissionDialog scanCodePermissionDialog = new ScanCodePermissionDialog();
            scanCodePermissionDialog.show(getFragmentManager(), scanCodePermissionDialog.getClass().getSimpleName());
        } else {
            checkCameraPermission();
        }
        VmApp.getInstance().setCurrentActivity(this);
    }

    public final boolean isPermissionDenied() {
        return this.permissionDenied;
    }

    /**
     * Returns true only when the camera permission is already granted. Otherwise it starts a
     * system request with code 1000, answered in onRequestPermissionsResult, and returns false. It
     * also returns false when there is no application context.
     */
    public boolean checkCameraPermission() {
        Context applicationContext = getApplicationContext();
        if (applicationContext == null) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(applicationContext, "android.permission.CAMERA") != 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 1000);
            return false;
        }
        return true;
    }
}
