// Stand-in for Google Play services on this host, not part of the app: the phone the tests and the start command run
// has Play services installed and up to date, so GoogleApiAvailability reports them available (ConnectionResult.SUCCESS).
// Registered for every Robolectric run in src/test/resources/robolectric.properties (shadows, instrumentedPackages).
package stubs.gms;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class PlayServicesAvailable {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
