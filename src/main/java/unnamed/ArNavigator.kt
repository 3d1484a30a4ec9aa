/*
 * Opens the code scan screen once camera permission is granted. Otherwise it asks for the
 * permission with CAMERA_PERMISSION_REQUEST, and the answer comes back to the activity's
 * permission result callback.
 */
package unnamed

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import jp.co.galrevik.vmapp.ar.internal.ui.CodeScanActivity
import jp.co.galrevik.vmapp.ui.ar.ArActivity

/**
 * Coke ON カメラの利用確認の後に開く画面を決めます。ARに対応しない端末ではコードスキャン画面を開きます。
 */
object ArNavigator {
    /**
     * Identifies the camera permission answer.
     */
    const val CAMERA_PERMISSION_REQUEST = 1000

    @JvmStatic
    fun start(activity: ArActivity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission(activity)
            return
        }
        val intent = Intent(activity, CodeScanActivity::class.java)
        // The scan tab opens the QR code tab; any other tab passes "0".
        intent.putExtra("tabIndex", if (ArActivity.currentTab == ArTab.SCAN_MODE) CodeScanActivity.TAB_QR_CODE else "0")
        activity.startWithTransition(intent)
    }

    @JvmStatic
    fun requestCameraPermission(activity: ArActivity) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
    }
}
