/*
 * Turns a messaging token into a Base64 device token and sends it to the backend when it is new or
 * was not yet sent successfully. The token comes from the intent extra or, when that is absent, is
 * fetched asynchronously from Firebase Instance ID. Both paths end in handleToken(String), which
 * encodes the token and passes it to updateDeviceToken. The stored token and an "updated" flag
 * live on the app object. The flag is cleared before sending and set only by a successful
 * response, so a failed or skipped send lets the same token go out on the next call.
 */
package jp.co.galrevik.vmapp.notification;

import android.app.IntentService;
import android.content.Intent;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;

import java.nio.charset.StandardCharsets;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.common.VmApp;

import unnamed.ApiCallback4;
import unnamed.ApiResponse;
import unnamed.AsyncRequestTask;
import unnamed.Logger2;
import unnamed.MustBuyRequest;
import com.google.firebase.iid.InstanceIdResult;

/**
 * デバイストークンを取得・更新するためのサービスです。<br />
 */
public class RegistrationIntentService extends IntentService {

    /** The token a refresh hands over; without it the token is fetched. */
    public static final String EXTRA_TOKEN = "token";

    /**
     * デフォルトコンストラクタ
     */
    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger2.info("RegistrationIntentService Start ");
        // A null intent is handled like one without the token extra, and leads to a fetch.
        String token = intent == null ? null : intent.getStringExtra(EXTRA_TOKEN);
        if (token != null) {
            handleToken(token);
            return;
        }
        try {
            // The result arrives later through the listeners. The try only catches errors thrown
            // while starting the request; asynchronous failures go to logRefreshFailure.
            Task task = FirebaseInstanceId.getInstance().getInstanceId();
            task.addOnSuccessListener((OnSuccessListener<InstanceIdResult>) this::handleToken);
            task.addOnFailureListener(RegistrationIntentService::logRefreshFailure);
        } catch (Exception e) {
            Logger2.warn("Failed to complete token refresh.Error is ", e);
        }
    }

    public static void logRefreshFailure(Exception e) {
        Logger2.warn("Failed to complete token refresh.Error is ", e);
    }

    public final void handleToken(InstanceIdResult instanceIdResult) {
        handleToken(instanceIdResult.getToken());
    }

    /**
     * NO_WRAP keeps the Base64 text on one line, with UTF-8 bytes as input. For example, the token
     * "abc" is stored as "YWJj".
     */
    public final void handleToken(String firebaseToken) {
        Logger2.info("firebaseToken received.");
        // Base64にしてから保存する
        String encodedFirebaseToken = Base64.encodeToString(firebaseToken.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Logger2.debug("base64 firebaseToken encoded.");
        updateDeviceToken(encodedFirebaseToken);
    }

    /**
     * デバイストークンを更新します。
     *
     * @param deviceToken デバイストークン
     */
    public final void updateDeviceToken(@NonNull String deviceToken) {
        VmApp vmApp = VmApp.getInstance();
        String savedDeviceToken = vmApp.getRegistrationId();
        Logger2.debug("savedDeviceToken exists=" + (savedDeviceToken != null));
        // The send is skipped only when the last send succeeded for this exact token. If the flag
        // is false, even an unchanged token is sent again.
        if (vmApp.isRegistrationIdUpdated() && deviceToken.equals(savedDeviceToken)) {
            Logger2.debug("isDeviceTokenUpdated=true, and deviceToken equals savedDeviceToken.");
            // トークンを保存 済みの場合は処理を終了する
            return;
        }
        // 処理前に更新済みフラグを False にする
        vmApp.setRegistrationIdUpdated(false);
        // トークンを保存
        vmApp.setRegistrationId(deviceToken);

        // Without an access token, no request is made. The new token stays saved with the flag
        // false, so a later call with the same token still sends it.
        String accessToken = vmApp.getAccessToken();
        if (accessToken == null) {
            Logger2.debug("accessToken is null.");
            return;
        }

        MustBuyRequest request = new MustBuyRequest();
        request.updateDeviceToken(deviceToken, new ApiCallback4<ApiResponse>() {

            @Override
            public void onError(int statusCode, int errorCode, AsyncRequestTask task) {
                Logger2.error("エラーが発生しました。"
                        + " statusCode=" + statusCode
                        + ", result=" + errorCode
                        + ", asyncRequestTask=" + task);
            }

            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                // Only a response sets the flag. Errors and maintenance leave it false, so the
                // next identical token is resent.
                VmApp.getInstance().setRegistrationIdUpdated(true);
            }

            @Override
            public void onMaintenance(MaintenanceType type) {
                Logger2.info("onMaintenance.");
            }
        });
    }
}
