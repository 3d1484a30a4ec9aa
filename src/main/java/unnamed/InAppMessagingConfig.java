/*
 * Reads and writes boolean in-app messaging settings from two sources: a private shared
 * preferences file and the app's manifest meta-data. Each method resolves the Application from the
 * provider again on every call. getOrStoreBoolean writes the default back when the key is absent,
 * so later reads find it as a stored preference; getBooleanPreference returns the default without
 * storing it.
 */
package unnamed;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class InAppMessagingConfig {
    public final ApplicationProvider applicationProvider;
    
    public InAppMessagingConfig(final ApplicationProvider applicationProvider) {
        this.applicationProvider = applicationProvider;
    }
    
    public boolean getOrStoreBoolean(final String s, final boolean b) {
        // Mode 0 is MODE_PRIVATE. A first call with (k, true) stores true, so a later call with
        // (k, false) still returns true.
        final SharedPreferences sharedPreferences = ((Application) this.applicationProvider.getApplicationContext()).getSharedPreferences("com.google.firebase.inappmessaging", 0);
        if (sharedPreferences.contains(s)) {
            return sharedPreferences.getBoolean(s, b);
        }
        this.putBoolean(s, b);
        return b;
    }
    
    public boolean getMetaDataBoolean(final String s, final boolean b) {
        final Application application = (Application) this.applicationProvider.getApplicationContext();
        try {
            final PackageManager packageManager = application.getPackageManager();
            if (packageManager != null) {
                // Flag 128 is GET_META_DATA, which is needed for metaData to be filled in.
                final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(application.getPackageName(), 128);
                if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.containsKey(s)) {
                    // Bundle.getBoolean returns false when the key holds a non-boolean value.
                    return applicationInfo.metaData.getBoolean(s);
                }
            }
            return b;
        }
        catch (PackageManager.NameNotFoundException ex) {
            // A missing package falls back to the caller's default instead of throwing.
            return b;
        }
    }
    
    public boolean getBooleanPreference(final String s, final boolean b) {
        final SharedPreferences sharedPreferences = ((Application) this.applicationProvider.getApplicationContext()).getSharedPreferences("com.google.firebase.inappmessaging", 0);
        if (sharedPreferences.contains(s)) {
            return sharedPreferences.getBoolean(s, b);
        }
        return b;
    }
    
    public boolean hasMetaData(final String s) {
        final Application application = (Application) this.applicationProvider.getApplicationContext();
        try {
            final PackageManager packageManager = application.getPackageManager();
            if (packageManager == null) {
                return false;
            }
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(application.getPackageName(), 128);
            return applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.containsKey(s);
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }
    
    public boolean hasPreference(final String s) {
        return ((Application) this.applicationProvider.getApplicationContext()).getSharedPreferences("com.google.firebase.inappmessaging", 0).contains(s);
    }
    
    public void putBoolean(final String s, final boolean b) {
        final SharedPreferences.Editor edit = ((Application) this.applicationProvider.getApplicationContext()).getSharedPreferences("com.google.firebase.inappmessaging", 0).edit();
        edit.putBoolean(s, b);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so an
        // immediate read sees the new value.
        edit.apply();
    }
}
