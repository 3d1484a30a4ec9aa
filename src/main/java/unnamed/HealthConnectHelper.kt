package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import jp.co.galrevik.vmapp.common.VmApp

/**
 * ヘルスコネクトの利用状況の確認、設定画面・権限リクエストの表示。
 */
object HealthConnectHelper {

    private const val PROVIDER_PACKAGE = "com.google.android.apps.healthdata"

    /**
     * HealthConnectClient.SDK_UNAVAILABLE (1), SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED (2) or
     * SDK_AVAILABLE (3).
     */
    fun getSdkStatus(context: Context): Int = HealthConnectClient.getSdkStatus(context, PROVIDER_PACKAGE)

    fun isAvailable(): Boolean = getSdkStatus(VmApp.getAppContext()) == HealthConnectClient.SDK_AVAILABLE

    /** ヘルスコネクトの設定画面。 */
    fun getSettingsIntent(): Intent = Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS)

    /**
     * Opens the Health Connect settings, or its store page while the provider must first be
     * installed or updated. Nothing happens when no app can open it.
     */
    fun openHealthConnectSettings(activity: Activity) {
        val intent = if (getSdkStatus(activity) == HealthConnectClient.SDK_AVAILABLE) {
            getSettingsIntent()
        } else {
            Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$PROVIDER_PACKAGE&url=healthconnect%3A%2F%2Fonboarding"))
        }
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }

    /** 歩数の読み取り権限をリクエストする契約（結果は許可された権限）。 */
    fun createPermissionContract(): ActivityResultContract<Set<String>, Set<String>> =
        PermissionController.createRequestPermissionResultContract()

    fun requestPermissions(launcher: ActivityResultLauncher<Set<String>>) {
        launcher.launch(HealthConnectDataSource.PERMISSIONS)
    }
}
