package jp.co.galrevik.vmapp.notification;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

public class VmInstanceIDListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // A new token is handed to RegistrationIntentService, which fetches and registers it.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
