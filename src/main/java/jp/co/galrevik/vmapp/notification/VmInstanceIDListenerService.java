package jp.co.galrevik.vmapp.notification;

import com.google.firebase.messaging.FirebaseMessagingService;

public class VmInstanceIDListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // The new token is registered here, on the messaging service's worker thread: Android 8.0
        // and later refuse to start a background service while the app is in the background.
        new RegistrationIntentService().handleToken(token);
    }
}
