// Stand-in for the Realm database library that VmApp calls (init, the default configuration, compaction): Realm's
// library needs its native core, which can't run on this host. A store file holding only its schema version.
package unnamed;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's local data store. No screen keeps records in it any more, so its file holds only the
 * schema version it was written with.
 */
public final class LocalDatabase {
    public static File directory;
    public static DatabaseConfig defaultConfiguration;

    private LocalDatabase() {
    }

    public static void init(Context context) {
        directory = context.getFilesDir();
    }

    /**
     * Rewrites the store's file in its smallest form; false when it can't be written.
     */
    public static boolean compact(DatabaseConfig config) {
        File file = new File(config.getPath());
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeLong(config.schemaVersion);
            return true;
        } catch (IOException e) {
            Logger2.warnWithCause("データストアを書き直せません。 path=" + file, e);
            return false;
        }
    }

    public static void setDefaultConfiguration(DatabaseConfig config) {
        defaultConfiguration = config;
    }
}
